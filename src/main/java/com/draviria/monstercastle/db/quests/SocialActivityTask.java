/*
 * Quest activity whose target is a social network name or a neighbor id and whose action is a
 * SocialActivity, loaded from social_activity_tasks. Besides serving as a TaskMap key, it seeds
 * NEIGHBOR progress from the current neighbor list. It also sets the global visit-recording flag
 * when a VISIT task activates and clears it on completion, and picks an icon for the task.
 */
package com.draviria.monstercastle.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.general.Config;
import com.draviria.general.GamePreference;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.db.AssetCategory;
import com.draviria.monstercastle.db.IActivityTask;
import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.social.data.SocialNeighbor;

import java.util.Locale;

@DatabaseTable(tableName = "social_activity_tasks")
public class SocialActivityTask extends BaseDaoEnabled<SocialActivityTask, Integer> implements IActivityTask<String, SocialActivity>
{
    @DatabaseField(columnName = "social_activity_task_id", id = true)
    private int id;

    @DatabaseField(columnName = "social_name")
    private String socialName;

    @DatabaseField(columnName = "social_activity")
    private String socialActivity;

    /**
     * Nullable; only a positive value enables the neighbor count in getInitialQuantity.
     */
    @DatabaseField(columnName = "count_all")
    private Integer countAll;

    private SocialActivity activity;

    private QuestTask questTask;

    @Override
    public String getTarget()
    {
        return socialName;
    }

    public SocialActivity getSocialActivity()
    {
        if (activity == null)
            activity = SocialActivity.valueOf(socialActivity.toLowerCase(Locale.ENGLISH).toUpperCase(Locale.ENGLISH));
        return activity;
    }

    @Override
    public SocialActivity getAction()
    {
        return getSocialActivity();
    }

    @Override
    public int getInitialQuantity()
    {
        // Only NEIGHBOR tasks with a positive countAll start with progress; every other case
        // starts at 0.
        if (countAll != null && countAll > 0 && SocialActivity.NEIGHBOR.equals(getAction()))
        {
            String target = getTarget();

            // Target 'social' counts every neighbor, e.g. 3 neighbors give 3; any other target is
            // a network user id and counts 1 if that neighbor exists.
            if(target.equals("social")) return SocialNeighbor.getAllNeighbors().size();

            for(SocialNeighbor neighbor : SocialNeighbor.getAllNeighbors())
            {
                if(neighbor.networkUserId.equals(target)) return 1;
            }
            return 0;
        }

        return 0;
    }

    @Override
    public QuestTask.TaskMap<String, SocialActivity> getNewTaskMap()
    {
        return new QuestTask.TaskMap<String, SocialActivity>();
    }

    @Override
    public void activate(ActivityTaskType activityTaskType, int requiredQuantity)
    {
        // Sets a shared Config flag that the onComplete of any VISIT task clears again.
        if (SocialActivity.VISIT.equals(getAction()))
            Config.START_RECORDING_VISITS = true;
    }

    @Override
    public void onFinish(int addedQuantity)
    {

    }

    @Override
    public ActivityTaskType getBaseActivityTaskType()
    {
        return ActivityTaskType.SOCIAL_ACTIVITY;
    }

    @Override
    public MarketItem getMarketItem()
    {
        AssetCategory ac = new AssetCategory();
        ac.id = "monsters";
        return MarketItem.getDefaultCategoryItem(ac);
    }

    @Override
    public void onComplete(ActivityTaskType activityTaskType)
    {
        if (SocialActivity.VISIT.equals(getAction()))
        {
            // Stored neighbor details are removed along with the flag once a visit task completes.
            GamePreference.removeNeigborDetails();
            Config.START_RECORDING_VISITS = false;
        }
    }

    @Override
    public QuestTask getQuestTask()
    {
        return this.questTask;
    }

    @Override
    public void setQuestTask(QuestTask questTask)
    {
        this.questTask = questTask;
    }

    public String getImagePath()
    {
        // The quest id check comes before the action checks, so that quest shows the facebook icon
        // whatever its action.
        if ((getQuestTask() != null && getQuestTask().getQuest().id.equals("160_fb_login")) || getAction().equals(SocialActivity.INVITE))
        {
            return Game.storagePath + "widgets/facebook.png";
        } else if (getAction().equals(SocialActivity.GIFT) || getAction().equals(SocialActivity.VISIT))
        {
            // Uses the lowercase toString, giving paths like social/gift.png; other actions return
            // null.
            return Game.storagePath + "social/" + getAction().toString() + ".png";
        }

        return null;
    }
}
