/*
 * Represents one quest row mapped by ORMLite and drives its lifecycle through static registries
 * that every quest shares. A quest goes from NONINITIALIZED to INITIALIZED as its prerequisite
 * quests finish. It becomes ACTIVATED when the last prerequisite reports in, and later COMPLETED
 * or EXPIRED. Task progress arrives through notifyQuestTaskCompletion; completion pays rewards,
 * advances dependent quests through initializeDependentQuest and sends QUEST_UPDATE to the server.
 * activeQuests and initializedQuests hold state across all instances and are emptied by
 * initialize(). Start and end times are parsed lazily from strings and compared with server time
 * to decide visibility and expiry.
 */
package com.draviria.monstercastle.db.quests;

import com.badlogic.gdx.Gdx;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.backend.ServerAction;
import com.draviria.general.Alignment;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.ImageResolver;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager.TextureAsset;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.backend.Utility;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.DbObjectCache;
import com.draviria.monstercastle.db.StarterPack;
import com.draviria.monstercastle.db.UserDataWrapper;
import com.draviria.monstercastle.db.UserStarterPack;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.FuePopup;
import com.draviria.monstercastle.user.User;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@DatabaseTable(tableName = "quests")
public class Quest extends BaseDaoEnabled<Quest, String> {

    /**
     * Put before the icon name after spaces are removed and it is lower-cased; for example,
     * questicon "Fire Quest" resolves to mcquestfirequest.png under quests/quest_icons/.
     */
    public static String QUEST_ICON_PREFIX = "mcquest";
    public static final int INITIAL_QUESTS = 3;
    /**
     * Used here only as the starting capacity of activeQuests; addToActiveQuest does not limit the
     * list to this size.
     */
    public static final int MAX_QUEST = 10;
    public static final String SEEN_QUESTS = "seenQuests";
    /**
     * Quests currently in progress, shared by all instances; equality is by id, so two instances
     * with the same id count as one entry.
     */
    public static List<Quest> activeQuests = new ArrayList<Quest>(MAX_QUEST);
    /**
     * Quests keyed by id whose prerequisites have started to complete; activate removes the entry.
     */
    public static Map<String, Quest> initializedQuests = new HashMap<String, Quest>();
    public static List<Quest> completedQuests = new ArrayList<Quest>();
    private static final String TAG = Quest.class.getSimpleName();
    /**
     * Runtime state only, not a column, so every freshly loaded instance starts as NONINITIALIZED.
     */
    private QuestStatus status = QuestStatus.NONINITIALIZED;
    /**
     * Raised by notifyQuestTaskCompletion and compared with questTasks.size() to decide
     * completion.
     */
    private int numberOfQuestTasksCompleted = 0;
    /**
     * dependsOnQuestCompleted activates the quest only when this equals the prerequisite count
     * exactly.
     */
    private int numberOfDependsOnQuestCompleted = 0;
    @DatabaseField(columnName = "quest_id", id = true)
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField(dataType = DataType.LONG_STRING)
    public String description;
    @DatabaseField(columnName = "finished_description", dataType = DataType.LONG_STRING)
    public String finishedDescription;
    @DatabaseField(columnName = "visible")
    boolean visible;
    @DatabaseField
    private int priority;
    /**
     * Stored as text and parsed on demand by getStartTime; a parsed value of 0 is treated as
     * having no start time.
     */
    @DatabaseField(columnName = "start_time")
    private String startTime = null;
    @DatabaseField(columnName = "end_time")
    private String endTime = null;
    /**
     * 1 marks a limited-edition quest, but isLimitedEdition also requires both times to be set.
     */
    @DatabaseField(columnName = "is_limited_edition")
    private int isLimitedEdition = 0;
    /**
     * 0 also means "not parsed yet", so a time that parses to 0 is parsed again on each call.
     */
    private int startTimeInt = 0, endTimeInt = 0;
    @DatabaseField(columnName = "questIcon")
    public String questicon;
    @DatabaseField(columnName = "questAnnouncer")
    public String questannouncer;
    /**
     * Created on first request by the matching getters and then reused.
     */
    private TextureAsset iconAsset, announcerIconAsset, specialIconAsset;
    private TextureAsset announcerAsset;
    /**
     * Loaded eagerly with the quest, so activate, questCompleted and forceComplete can iterate
     * over the tasks without another query.
     */
    @ForeignCollectionField(eager = true)
    public Collection<QuestTask> questTasks;
    @ForeignCollectionField(eager = true)
    public Collection<QuestReward> rewards;
    /**
     * Not a column, so instances built by ORMLite start with null here; the getter fills it from
     * AssetHelper.
     */
    private List<String> dependsOnQuestIdList;
    /**
     * Ids of quests whose activation also reports a WIDGET_ACTIVITY click for a named target in
     * activate.
     */
    private static final String COLLECTION_DEP_QUEST = "120_collection_dep";
    private static final String SOCIALGUE_DEP_QUEST = "new_social_dep";
    private static final String EXCEPTIONALS_DEP_QUEST = "337_exceptionals_dep";
    private static final String FIRE_DEP_QUEST = "210_firemonster_dep";
    private static final String BABYNATOR_DEP_QUEST = "222_babynator_dep";
    private static final String SLOTS_DEP_QUEST = "284_slot_dep";
    private static final String SLOTS_DEP2_QUEST = "284_slot_dep";
    private static final String THEME_DEP_QUEST = "262_theme_dep";
    /**
     * Id prefix that isCollectionQuest tests for.
     */
    private static final String COLLECTION = "collection";

    /**
     * No-argument constructor that ORMLite needs to build instances before it sets the annotated
     * fields.
     */
    public Quest() {

    }

    public Quest(String id, String name, String description, boolean visible, int priority, String questicon,
            String questAnnouncer) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.visible = visible;
        this.priority = priority;
        this.questicon = questicon;
        this.questannouncer = questAnnouncer;
        this.dependsOnQuestIdList = AssetHelper.getDependsOnQuests(this.id);
    }

    public int getPriority() {
        return priority;
    }

    public QuestStatus getStatus() {
        return status;
    }

    public void setNumberOfDependsOnQuestCompleted(int count) {
        this.numberOfDependsOnQuestCompleted = count;
    }

    public int getNumDependsOnQuestCompleted() {
        return this.numberOfDependsOnQuestCompleted;
    }

    /**
     * Returns the first reward of the given resource type, or null if none matches or rewards is
     * unset.
     */
    public QuestReward getReward(ResourceType resource) {
        if (rewards != null) {
            for (QuestReward reward : rewards) {
                if (reward.getResourceType() == resource) {
                    return reward;
                }
            }
        }
        return null;
    }

    /**
     * Queries AssetHelper again whenever the cached list is null or empty, so a quest with no
     * prerequisites repeats the lookup on every call.
     */
    public List<String> getDependsOnQuestIdList() {
        if (dependsOnQuestIdList == null || dependsOnQuestIdList.size() == 0) {
            dependsOnQuestIdList = AssetHelper.getDependsOnQuests(id);
        }
        return dependsOnQuestIdList;
    }

    public int getDependsOnQuestCount() {
        return getDependsOnQuestIdList() != null ? getDependsOnQuestIdList().size() : 0;
    }

    public Collection<QuestTask> getQuestTasks() {
        return questTasks;
    }

    public Collection<QuestReward> getAllRewards() {
        return rewards;
    }

    /**
     * Falls back to the generic quest icon; only the branch for images bundled in the APK passes
     * an explicit 90 by 90 size.
     */
    public TextureAsset getIconAsset() {
        if (iconAsset == null) {
            String path = Game.storagePath + "quests/quest_icons/" + QUEST_ICON_PREFIX + this.getDownCase(questicon)
                    + ".png";
            if (ImageResolver.isNotApkImage(path)) {
                iconAsset = TextureAsset.get(path, "quests/quest_icons/quest_icon.png");
            } else {
                iconAsset = TextureAsset.get(path, "quests/quest_icons/quest_icon.png", 90, 90);
            }
        }

        return iconAsset;
    }

    /**
     * Removes every space and lower-cases with the English locale, so file names do not change
     * with the device language.
     */
    private String getDownCase(String str) {
        return str != null ? str.replaceAll(" ", "").toLowerCase(Locale.ENGLISH) : null;
    }

    /**
     * A quest that LeActiveQuest treats as activated forever is never limited; otherwise both
     * times must be set and the flag must be 1.
     */
    public boolean isLimitedEdition() {
        if (LeActiveQuest.isLeActivatedQuestAndForever(this))
            return false;

        return getStartTime() != 0 && getEndTime() != 0 ? isLimitedEdition == 1 ? true : false : false;
    }

    public TextureAsset getAnnouncerIconAsset() {

        if (this.announcerIconAsset == null) {

            String path = Game.storagePath + "quests/quest_icons/" + QUEST_ICON_PREFIX
                    + this.getDownCase(questannouncer) + ".png";
            if (ImageResolver.isNotApkImage(path)) {
                this.announcerIconAsset = TextureAsset.get(path, "quests/quest_icons/quest_icon.png");
            } else {
                this.announcerIconAsset = TextureAsset.get(path, "quests/quest_icons/quest_icon.png", 90, 90);
            }
        }

        return this.announcerIconAsset;
    }

    /**
     * Unlike the icons, announcer artwork is looked up under a relative path without storagePath.
     */
    public TextureAsset getAnnouncerAsset() {

        if (this.announcerAsset == null) {
            this.announcerAsset = TextureAsset.get("quests/quest_announcers/" + this.getDownCase(questannouncer)
                    + ".png", "quests/quest_announcers/quest_icon.png");
        }

        return this.announcerAsset;
    }

    /**
     * Counts finished tasks only and skips the seen check that isQuestCompleted applies.
     */
    public boolean isQuestCompletedonSkippingTasks() {
        return numberOfQuestTasksCompleted >= questTasks.size();
    }

    // a visible quest only counts as completed once the user has seen it
    public boolean isQuestCompleted() {
        return numberOfQuestTasksCompleted >= questTasks.size() && (!this.isVisible() || this.isAlreadySeen());
    }

    /**
     * Needs both times set, server time past the end, and LeActiveQuest agreeing that the quest
     * has expired for this user; a quest without an end time never expires.
     */
    public boolean isExpired() {
        return getStartTime() > 0 && getEndTime() > 0 && GameStage.getServerTime() > getEndTime()
                && LeActiveQuest.isExpiredForUser(this) ? true : false;
    }

    /**
     * Only an expired limited-edition quest is retired. It leaves activeQuests, advances its
     * dependents the same way completion does, and the change is sent to the server.
     */
    public void expire() {
        if (isExpired() && isLimitedEdition()) {
            status = QuestStatus.EXPIRED;
            removeFromActiveQuests(this);
            List<Quest> modifiedQuests = initializeDependentQuest();
            ServerApi.takeAction(ServerAction.QUEST_UPDATE, this, modifiedQuests, true);
        }
    }

    private int getStartTime() {
        if (startTimeInt == 0) {
            startTimeInt = Utility.getTimeFromString(startTime);
        }
        return startTimeInt;
    }

    public int getEndTime() {
        if (endTimeInt == 0) {
            endTimeInt = Utility.getTimeFromString(endTime);
        }
        return endTimeInt;
    }

    /**
     * Ignored once the quest has expired. Each call counts one finished task; for example, with 3
     * tasks the third call completes the quest if isQuestCompleted also holds. Calls that do not
     * complete it animate HUD progress, unless forceSkipPopup is set or there is no HUD.
     */
    public void notifyQuestTaskCompletion(boolean forceSkipPopup) {

        if (!isExpired()) {
            ++numberOfQuestTasksCompleted;

            if (isQuestCompleted()) {
                questCompleted();
            } else if (!forceSkipPopup && UiStage.hud != null) {
                UiStage.hud.showProgressAnimation(this, true);
            }
        }
    }

    /**
     * Called once for each finished prerequisite; with 2 prerequisites the second call activates
     * the quest. Because the test is an equality, a call past that count does not activate the
     * quest again.
     */
    public void dependsOnQuestCompleted() {
        Gdx.app.log(TAG, "got in dependsOn");
        if (dependsOnQuestIdList == null || dependsOnQuestIdList.size() == 0) {
            dependsOnQuestIdList = AssetHelper.getDependsOnQuests(id);
        }
        ++numberOfDependsOnQuestCompleted;
        status = QuestStatus.INITIALIZED;
        if (numberOfDependsOnQuestCompleted == dependsOnQuestIdList.size()) {
            activate();
        }
    }

    public void activate() {
        activate(true);
    }

    /**
     * With activation false the expiry check is skipped, so even an expired quest becomes active;
     * the flag is passed on to every task. The quest then leaves initializedQuests, and for the
     * listed dependency ids a WIDGET_ACTIVITY click is reported for the matching target.
     */
    public void activate(boolean activation) {
        if (!activation || !isExpired()) {
            Gdx.app.log(TAG, "Quest: New quest is activated : " + id);
            this.addToActiveQuest(this);
            status = QuestStatus.ACTIVATED;
            for (QuestTask questTask : questTasks) {
                questTask.activate(activation);
            }
            if (id.equals("fue_forced_tutorial_01")) {
                FuePopup introPopup = new FuePopup(UiStage.uiStage, "layouts/popups/fueQuestIntro",
                        FixedGameAsset.FUE_INTRO_POPUP);
                introPopup.show();
            }
            Gdx.app.log(TAG, "got in activate");
            removeFromInitializedQuest(this.id);
            if (COLLECTION_DEP_QUEST.equals(this.id)) {
                Gdx.app.log("Quest", "completing collection quest");
                QuestTask.notifyAction(ActivityTaskType.WIDGET_ACTIVITY, "le_collection", WidgetActivity.CLICK);
            } else if (SOCIALGUE_DEP_QUEST.equals(this.id)) {
                Gdx.app.log("Quest", "completing social quest");
                QuestTask.notifyAction(ActivityTaskType.WIDGET_ACTIVITY, "social_gue", WidgetActivity.CLICK);
            } else if (FIRE_DEP_QUEST.equals(id)) {
                Gdx.app.log("Quest", "completing fire monster quest");
                QuestTask.notifyAction(ActivityTaskType.WIDGET_ACTIVITY, "fire_monster_target", WidgetActivity.CLICK);
            } else if (BABYNATOR_DEP_QUEST.equals(id)) {
                Gdx.app.log("Quest", "completing baby nator quest");
                QuestTask.notifyAction(ActivityTaskType.WIDGET_ACTIVITY, "babynator_target", WidgetActivity.CLICK);
            } else if (THEME_DEP_QUEST.equals(id)) {
                QuestTask.notifyAction(ActivityTaskType.WIDGET_ACTIVITY, "theme_dep", WidgetActivity.CLICK);
            } else if (SLOTS_DEP_QUEST.equals(id)) {
                QuestTask.notifyAction(ActivityTaskType.WIDGET_ACTIVITY, "slots_dep", WidgetActivity.CLICK);
            } else if (EXCEPTIONALS_DEP_QUEST.equals(id)) {
                QuestTask.notifyAction(ActivityTaskType.WIDGET_ACTIVITY, "exceptionals_dep", WidgetActivity.CLICK);
            }
        }
    }

    // Propogate to dependent quests of mine
    private List<Quest> initializeDependentQuest() {
        // Each dependent that has not expired is read back from initializedQuests, and is added
        // first if absent. This way, prerequisite progress builds up on the instance already
        // registered for that id.
        List<Quest> modifiedQuests = AssetHelper.getDependentQuests(this.id);
        List<Quest> updatequests = new ArrayList<Quest>();
        for (Quest quest : modifiedQuests) {
            if (!quest.isExpired()) {
                if (Quest.initializedQuests.get(quest.id) == null) {
                    // add it to initialized quest map
                    Quest.addToInitializedQuest(quest);
                }
                quest = Quest.initializedQuests.get(quest.id);
                quest.dependsOnQuestCompleted();
                updatequests.add(quest);
            }
        }
        // Refreshes the HUD icons and replays progress for all active quests, since the
        // activations above may have changed the list.
        if (UiStage.hud != null) {
            UiStage.hud.populateQuestIcons();
            for (Quest quest : Quest.activeQuests) {
                UiStage.hud.showProgressAnimation(quest, false);
            }
        }
        // Only dependents that were updated are returned, and callers send them with QUEST_UPDATE.
        return updatequests;
    }

    /**
     * Synchronized and guarded by status, so a second call on the same instance only logs and pays
     * no reward.
     */
    public synchronized void questCompleted() {

        if (QuestStatus.COMPLETED == status) {
            Gdx.app.debug(TAG, "Quest was already completed !!!!!. Being called two times");
        } else {
            // Removed before dependents are processed, so the HUD refresh inside
            // initializeDependentQuest no longer shows this quest.
            removeFromActiveQuests(this);
            status = QuestStatus.COMPLETED;
            Gdx.app.log(TAG, "got in quest completed " + id);
            boolean rewardThere = false;
            // Reward the user
            for (QuestReward reward : getAllRewards()) {
                int quantity = reward.getQuantity();
                ResourceType rewardtype = reward.getResourceType();
                // A zero quantity is still passed to UserResource.add but does not trigger the
                // reward popup; a negative quantity is skipped.
                if (quantity >= 0) {
                    UserResource.add(rewardtype, quantity);
                }
                if (quantity > 0) {
                    rewardThere = true;
                }
            }

            List<Quest> modifiedQuests = initializeDependentQuest();
            ServerApi.takeAction(ServerAction.QUEST_UPDATE, this, modifiedQuests, true);
            // Finishing each of these three tutorials also force-finishes the matching quest-icon
            // click quest if it is active, and closes both tutorials.
            if (id.equals("gue_popularity_tutorial")) {
                Quest quest = null;
                for (Quest activeQuest : activeQuests) {
                    if (activeQuest.id.equals("gue_click_quest_icon")) {
                        quest = activeQuest;
                        break;
                    }
                }
                if (quest != null) {
                    for (QuestTask task : quest.questTasks) {
                        task.forceFinish(task.requiredQuantity);
                    }
                    GuidedTask.closeTutorial(quest);
                    GuidedTask.closeTutorial(this);
                }
            }
            if ("gue_romanicing_tutorial".equals(id)) {
                Quest quest = null;
                for (Quest activeQuest : activeQuests) {
                    if ("gue_click_quest_icon_2".equals(activeQuest.id)) {
                        quest = activeQuest;
                        break;
                    }
                }
                if (quest != null) {
                    for (QuestTask task : quest.questTasks) {
                        task.forceFinish(task.requiredQuantity);
                    }
                    GuidedTask.closeTutorial(quest);
                    GuidedTask.closeTutorial(this);
                }
            }
            if ("gue_social_tutorial".equals(id)) {
                Quest quest = null;
                for (Quest activeQuest : activeQuests) {
                    if ("gue_click_quest_icon_3".equals(activeQuest.id)) {
                        quest = activeQuest;
                        break;
                    }
                }
                if (quest != null) {
                    for (QuestTask task : quest.questTasks) {
                        task.forceFinish(task.requiredQuantity);
                    }
                    GuidedTask.closeTutorial(quest);
                    GuidedTask.closeTutorial(this);
                }
            }
            // These tutorial ids get their own popup instead of the generic completion popup,
            // which otherwise appears only when some reward was positive.
            if (id.equals("fue_forced_tutorial_01")) {
                FuePopup introPopup = new FuePopup(UiStage.uiStage, "layouts/popups/fueQuestIntro",
                        FixedGameAsset.FUE_TASKCOMPLETE1_POPUP);
                introPopup.show();
            } else if (id.equals("fue_forced_tutorial_03")) {
                FuePopup introPopup = new FuePopup(UiStage.uiStage, "layouts/popups/fueTaskComplete",
                        FixedGameAsset.FUE_TASKCOMPLETE2_POPUP, Alignment.CENTER_BOTTOM);
                introPopup.show();
            } else if (id.equals("fue_forced_tutorial_06")) {
                FuePopup introPopup = new FuePopup(UiStage.uiStage, "layouts/popups/fueTaskComplete",
                        FixedGameAsset.FUE_TASKCOMPLETE_MOVE_POPUP, Alignment.CENTER_BOTTOM);
                introPopup.show();
            } else if (id.equals("fue_feeding_tutorial_06")) {
                FuePopup introPopup = new FuePopup(UiStage.uiStage, "layouts/popups/fueQuestIntro",
                        FixedGameAsset.FUE_TASKCOMPLETE3_POPUP);
                introPopup.show();
            } else if (rewardThere) {
                UiStage.showQuestCompletePopup(this);
            }
            User.getUser().questComplete(id);
            handleStarterPackPopup();
        }
    }

    /**
     * Every starter pack whose quest dependency is unmet and whose dependency text contains this
     * id gets a new user record with zero values and a creation request to the server. A query
     * failure is only printed, and handlePacks runs either way.
     */
    private void handleStarterPackPopup() {
        Dao<StarterPack, Integer> dao = DbObjectCache.getDao(StarterPack.class, 1);
        try {
            List<StarterPack> queryForAll = dao.queryForAll();
            for (StarterPack starterPack : queryForAll) {
                if (!starterPack.isQuestDependencyMet() && starterPack.questDependency.contains(id)) {
                    UserDataWrapper.userStarterPackMap.put((long) starterPack.id, new UserStarterPack(starterPack.id,
                            0L, 0L));
                    ServerApi.takeAction(ServerAction.CREATE_USER_STARTER_PACK, starterPack, true);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        UserDataWrapper.handlePacks();
    }

    // force-finishes all tasks of this quest
    public void forceComplete() {
        for (QuestTask task : questTasks) {
            task.forceFinishQuestTask(true);
        }
    }

    public boolean isActive() {
        return false;
    }

    /**
     * Requires the visible flag, plus either no start time, server time past the start, or LE
     * pre-activation.
     */
    public boolean isVisible() {
        return visible && (getStartTime() == 0 || GameStage.getServerTime() > getStartTime() || LeActiveQuest
                .isLePreActivatedQuest(this));
    }

    /**
     * UiStage.hud must already exist, since it is used here without a null check.
     */
    public static void activateInitialQuests() {
        UiStage.hud.populateQuestIcons();
        for (Quest quest : activeQuests) {
            // skip animation for quests the user has already seen
            if (!quest.isAlreadySeen()) {
                UiStage.hud.showProgressAnimation(quest, false);
            }
        }
    }

    public static void removeFromActiveQuests(Quest quest) {
        activeQuests.remove(quest);
    }

    /**
     * The contains check keeps duplicate ids out of the list.
     */
    public static void addToActiveQuest(Quest quest) {
        if (!activeQuests.contains(quest)) {
            activeQuests.add(quest);
        }
    }

    /**
     * Replaces any existing entry with the same id.
     */
    public static void addToInitializedQuest(Quest quest) {
        initializedQuests.put(quest.id, quest);
    }

    public static void removeFromInitializedQuest(String id) {
        initializedQuests.remove(id);
    }

    /**
     * Resets all shared quest state and the task registry together.
     */
    public static void initialize() {
        initializedQuests.clear();
        activeQuests.clear();
        completedQuests.clear();
        QuestTask.clear();
    }

    @Override
    public String toString() {
        return id;
    }

    // seen quest ids are stored as "#id#" entries
    public boolean isAlreadySeen() {
        User user = User.getUser();
        if (user != null) {
            String seenQuests = user.getSeenQuests();
            return seenQuests.contains("#" + id + "#");
        }
        return false;
    }

    /**
     * Hash and equality use only id, the primary key, so contains and remove on activeQuests match
     * separately loaded instances.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Quest other = (Quest) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }
    
    public boolean isCollectionQuest() {
        return id.startsWith(COLLECTION);
    }
    
    /**
     * "special" is appended before normalizing, so questicon "Fire" becomes
     * mcquestfirespecial.png; it is always requested at 90 by 90.
     */
    public TextureAsset getSpecialQuestIconAsset() {
        if (specialIconAsset == null) {
            specialIconAsset = TextureAsset.get(
                    Game.storagePath + "quests/quest_icons/" + QUEST_ICON_PREFIX + this.getDownCase(questicon + "special") + ".png"
                    , "quests/quest_icons/quest_icon.png", 90, 90);

        }
        return specialIconAsset;
    
    }
}
