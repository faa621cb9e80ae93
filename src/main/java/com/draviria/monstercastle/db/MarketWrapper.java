/*
 * Holds one downloaded batch of market data as arrays of ORM entities and copies it into the local
 * database one array at a time. update counts the entity-array fields by reflection into
 * totalFields, then hands each array to updateAll. updateAll writes every element through the DAO
 * for its runtime class and adds one to status, and getProgress turns that pair into a percentage.
 * The write order is fixed: migrating data first, image checks before the rows that use them, and
 * quest dependencies deleted before they are reinserted. A failed row is logged and skipped rather
 * than ending the batch.
 */
package com.draviria.monstercastle.db;

import com.badlogic.gdx.Gdx;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.draviria.db.MiscDownload;
import com.draviria.monstercastle.db.quests.AssetActivityTask;
import com.draviria.monstercastle.db.quests.AssetStateTask;
import com.draviria.monstercastle.db.quests.CategoryActivityTask;
import com.draviria.monstercastle.db.quests.CategoryStateTask;
import com.draviria.monstercastle.db.quests.GameEventTask;
import com.draviria.monstercastle.db.quests.GuidedTask;
import com.draviria.monstercastle.db.quests.PropertyActivityTask;
import com.draviria.monstercastle.db.quests.PropertyStateTask;
import com.draviria.monstercastle.db.quests.Quest;
import com.draviria.monstercastle.db.quests.QuestDependency;
import com.draviria.monstercastle.db.quests.QuestImage;
import com.draviria.monstercastle.db.quests.QuestReward;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.quests.ResourceActivityTask;
import com.draviria.monstercastle.db.quests.SocialActivityTask;
import com.draviria.monstercastle.db.quests.WidgetActivityTask;
import com.draviria.monstercastle.db.user.CollectorEdition;
import com.draviria.monstercastle.db.user.UserDownloads;
import com.draviria.monstercastle.gala.GalaTheme;
import com.draviria.monstercastle.slots.SlotRoomParameter;
import com.draviria.monstercastle.slots.SpinnerParameter;
import com.draviria.monstercastle.social.SocialGift;
import com.draviria.monstercastle.themes.Theme;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.List;

public class MarketWrapper {
    private static final String TAG = MarketWrapper.class.getSimpleName();

    public Collection[] collections;
    /**
     * Denominator for getProgress, taken from the number of declared entity-array fields.
     */
    private int totalFields = 0;
    /**
     * Numerator for getProgress: one per updateAll call, reset to 0 at the start of update.
     */
    public int status = 0;
    public Integer version;
    public CategoryStateTask[] categoryStateTasks;
    public CategoryActivityTask[] categoryActivityTasks;
    public GameEventTask[] gameEventTasks;
    public GuidedTask[] guidedTasks;
    public PopularityCap[] popularityCaps;
    public LpProbability[] lpProbabilities;
    public LpCost[] lpCosts;
    public DailyNewsItem[] dailyNewsItems;
    public GameParameter[] gameParams;
    private StarterPack[] starterPacks;
    public BreedingParameter[] breedingParameters;
    public DailyBonus[] dailyBonuses;
    public BreedingParameterValue[] breedingParameterValues;
    public LeActive[] leActives;
    public GenericPopupItem[] genericPopupItems;
    public CharacterAnimation[] characterAnimations;
    public SocialGift[] socialGifts;
    public SocialActivityTask[] socialActivityTasks;
    public PropertyActivityTask[] propertyActivityTasks;
    public MonsterAnimation[] monsterAnimations;
    public Theme[] themes;
    public Quest[] quests;
    public QuestImage[] questImages;
    public QuestDependency[] questDependencies;
    public AssetCost[] assetCosts;
    public AssetStateCost[] assetStateCosts;
    public AssetSpeedupCost[] assetSpeedupCosts;
    public AssetActivityTask[] assetActivityTasks;
    public AssetState[] assetStates;
    public AssetStateReward[] assetStateRewards;
    public AssetStateTask[] assetStateTasks;
    public Asset[] assets;
    public QuestReward[] questRewards;
    public QuestTask[] questTasks;
    public VisitorAnimation[] visitorAnimations;
    private GameroomPrize[] gameroomPrizes;
    public Activity[] activities;
    public Plan[] plans;
    public WidgetActivityTask[] widgetActivityTasks;
    public PropertyStateTask[] propertyStateTasks;
    private BundleSale[] bundleSales;
    public ReminderNotification[] reminderNotifications;
    public PlanItem[] planItems;
    public Level[] levels;
    public CollectorEdition[] collectorEditions;
    public FeatureProperty[] featureProperties;
    public RoomAnimation[] roomAnimations;
    public FaqItem[] faqItems;
    public BabynatorProbability[] babynatorProbabilities;
    public Resource[] resources;
    public DiscountedPlan[] discountedPlans;
    public SlotRoomParameter[] slotRoomParameters;
    public SpinnerParameter[] spinnerParameters;
    public GalaTheme[] galaThemes;
    public AssetProperty[] assetProperties;
    public AssetCategory[] assetCategories;
    public SaleItem[] saleItems;
    public LevelReward[] levelRewards;
    public GameplayNotification[] gameplayNotifications;
    private GameRoomEvent[] gameRoomEvents;
    private GameRoomProbability[] gameRoomProbabilities;
    public ResourceActivityTask[] resourceActivityTasks;
    public MiscDownload[] miscDownloads;


    /**
     * Each of these 24 calls advances status, even when its array is null.
     */
    public void updateMigratingData() {
            updateAll(this.saleItems);
            updateAll(this.collections);
            updateAll(this.dailyNewsItems);
            updateAll(this.lpCosts);
            updateAll(this.lpProbabilities);
            updateAll(this.socialGifts);
            updateAll(this.socialActivityTasks);
            updateAll(this.propertyActivityTasks);
            updateAll(this.gameRoomEvents);
            updateAll(this.gameRoomProbabilities);
            updateAll(this.gameroomPrizes);
            updateAll(this.featureProperties);
            updateAll(this.starterPacks);
            updateAll(this.bundleSales);
            updateAll(this.leActives);
            updateAll(this.genericPopupItems);
            updateAll(this.faqItems);
            updateAll(this.babynatorProbabilities);
            updateAll(this.discountedPlans);
            updateAll(this.themes);
            updateAll(this.slotRoomParameters);
            updateAll(this.spinnerParameters);
            updateAll(this.galaThemes);
            updateAll(this.collectorEditions);
    }

    /**
     * Writes plans before plan items; each call still adds one to status.
     */
    public void updatePlans() {
        updateAll(this.plans);
        updateAll(this.planItems);
    }


    /**
     * Call once the arrays are filled: a null array is skipped without error but still counted as
     * done.
     */
    public void update() {
        setTotalFieldsCount();

        // AssetHelper is initialised before the first updateAll, which looks up every DAO through
        // it.
        AssetHelper.init();
        // Download records are checked before any array is written, including miscDownloads itself
        // at the head of the main list.
        UserDownloads.checkAndInitMiscDownloads(miscDownloads);

        // Migrating data is written first.
        updateMigratingData();

        updateAll(miscDownloads);
        updateAll(resources);
        updateAll(plans);
        updateAll(planItems);
        updateAll(levels);
        updateAll(levelRewards);
        updateAll(assetCategories);
        UserDownloads.checkAndGetNewImages(assets);         //Asset images are checked before assets are updated.
        updateAll(assets);
        updateAll(assetCosts);
        updateAll(assetProperties);
        updateAll(assetStates);
        updateAll(assetStateCosts);
        updateAll(activities);
        updateAll(assetStateRewards);
        updateAll(assetSpeedupCosts);
        updateAll(monsterAnimations);
        updateAll(visitorAnimations);
        updateAll(characterAnimations);
        updateAll(breedingParameters);
        updateAll(breedingParameterValues);
        updateAll(dailyBonuses);
        updateAll(gameplayNotifications);
        updateAll(reminderNotifications);
        updateAll(quests);
        updateAll(questTasks);

        // Quest dependencies are updated as a delete-insert operation.
        deleteQuestDependencies(questDependencies);
        // Runs after the old rows for each listed quest are gone, so each such quest ends with
        // exactly the downloaded set.
        updateAll(questDependencies);
        // As with assets, quest images and room animations have their images checked before their
        // rows are written.
        UserDownloads.checkAndGetNewImages(questImages);
        updateAll(questImages);
        updateAll(assetActivityTasks);
        updateAll(questRewards);
        updateAll(resourceActivityTasks);
        updateAll(widgetActivityTasks);
        updateAll(assetStateTasks);
        updateAll(gameEventTasks);
        updateAll(categoryStateTasks);
        updateAll(categoryActivityTasks);
        UserDownloads.checkAndGetNewImages(roomAnimations);
        updateAll(roomAnimations);
        updateAll(gameParams);
        updateAll(popularityCaps);
        updateAll(guidedTasks);
        updateAll(propertyStateTasks);

    }



    /**
     * Counts every field declared in this class whose type is an array of a BaseDaoEnabled
     * subtype. getDeclaredFields includes private arrays such as starterPacks, and array
     * covariance lets Resource[] match BaseDaoEnabled[]. Resetting status here restarts progress
     * from 0.
     */
    private void setTotalFieldsCount() {
        this.status  = 0;
        for(Field f : this.getClass().getDeclaredFields()){
            try {
                if(BaseDaoEnabled[].class.isAssignableFrom(f.getType())) {
                    totalFields++;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes each element with createOrUpdate through the DAO for its runtime class, so one array
     * may mix entity classes. A SQLException is logged and the loop goes on to the next element. A
     * null array writes nothing, but status still rises by one, so progress counts arrays, not
     * rows.
     */
    public void updateAll(BaseDaoEnabled[] list) {
        if(list != null) {
            for (BaseDaoEnabled e : list) {
                Gdx.app.log("QuestTask", "trying to update" + e.getClass());
                Dao dao = AssetHelper.getDao(e.getClass());
                try {
                    dao.createOrUpdate(e);
                } catch (SQLException sqle) {
                    Gdx.app.log(TAG, "Update All failed for class" + e.getClass().toString());
                    sqle.printStackTrace();
                }
            }
        }

        this.status +=1;

    }

    /**
     * For each downloaded QuestDependency, deletes every stored row with the same quest_id, so
     * updateAll can then insert the new set. Quests absent from the download keep their old rows.
     * A quest listed twice is queried again and finds nothing left to delete. Other classes are
     * ignored, and this call does not advance status.
     */
    public void deleteQuestDependencies(BaseDaoEnabled[] list) {
        if(list != null) {
            for (BaseDaoEnabled e : list) {
                try {
                    Dao dao = AssetHelper.getDao(e.getClass());
                    if(e.getClass().equals(QuestDependency.class)){
                        List<QuestDependency> questDependencies = dao.queryForEq("quest_id", ((QuestDependency)e).quest);
                        dao.delete(questDependencies);
                    }
                } catch (SQLException sqle) {
                    sqle.printStackTrace();
                }
            }
        }
    }

    /**
     * Integer percentage of arrays written: with 20 of 56 done, 20*100/56 gives 35. Returns 0
     * while the field count is still 0, so it never divides by zero.
     */
    public int getProgress() {
        return totalFields == 0 ? 0 : (status*100)/totalFields;
    }

    public Resource[] getResources() {
        return resources;
    }

    public void setResources(Resource[] resources) {
        this.resources = resources;
    }

    public AssetCategory[] getAssetCategories() {
        return assetCategories;
    }

    public void setAssetCategories(AssetCategory[] assetCategories) {
        this.assetCategories = assetCategories;
    }

}
