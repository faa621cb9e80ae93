/*
 * Static data-access layer over ORMLite for the game's content tables: assets and their states,
 * plans, quests, notifications, animations and game parameters. The DAO fields stay null until the
 * synchronized init creates them all against the inherited connectionSource. Each getXDao accessor
 * backed by a field calls init when its field is null, and dispose clears the fields, the
 * name-to-state cache and DaoManager's cache so that the next accessor call rebuilds them. The
 * query helpers build QueryBuilder and Where clauses and print any SQLException instead of
 * rethrowing it, returning either an empty list or null depending on the method, so callers must
 * handle both. Some lookups go through DbObjectCache or getDao instead of these fields.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.draviria.db.MiscDownload;
import com.draviria.db.PendingDownload;
import com.draviria.db.PlanPurchaseTransaction;
import com.draviria.general.Config;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.backend.ServerConfig;
import com.draviria.monstercastle.db.quests.AssetActivityTask;
import com.draviria.monstercastle.db.quests.AssetStateTask;
import com.draviria.monstercastle.db.quests.GameEventTask;
import com.draviria.monstercastle.db.quests.LevelUpTask;
import com.draviria.monstercastle.db.quests.PropertyActivityTask;
import com.draviria.monstercastle.db.quests.PropertyStateTask;
import com.draviria.monstercastle.db.quests.Quest;
import com.draviria.monstercastle.db.quests.QuestDependency;
import com.draviria.monstercastle.db.quests.QuestImage;
import com.draviria.monstercastle.db.quests.QuestReward;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.quests.ResourceActivityTask;
import com.draviria.monstercastle.social.SocialGift;
import com.draviria.monstercastle.themes.Theme;
import com.draviria.monstercastle.user.User;
import com.draviria.util.CrossPromoGame;
import com.kiwiup.promotion.XpromoUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * connectionSource comes from GenericDbHelper, and every member here is static, so all callers
 * share one set of DAOs and one state cache.
 */
public class AssetHelper extends GenericDbHelper 
{
    /**
     * Column holding a purchase transaction's processed flag; getUnprocessedPurchaseTransactions
     * matches it against false to find rows not yet handled.
     */
    private static final String UNPROCESSED_PLAN_PURCHASE_COLUMN = "is_processed";

	/**
	 * Each DAO field is null until init runs and is set back to null by dispose. Read them through
	 * their getXDao accessors; methods that read a field directly, such as getAllPlans and
	 * getQuestFromId, need init to have run first.
	 */
	private static Dao<Asset, String> assetDao = null;
	private static Dao<AssetCost, Integer> assetCostDao = null;
	private static Dao<Activity, String> activityDao=null;
	private static Dao<AssetSpeedupCost, Integer> assetSpeedupCostDao=null;
	private static Dao<AssetState, Integer> assetStateDao=null;
	private static Dao<AssetCategory, String> assetCategoriesDao = null;
	private static Dao<Resource, String> resourceDao = null;
	private static Dao<AssetStateReward, Integer> assetStateRewardDao = null;
	private static Dao<AssetProperty, Integer> assetPropertyDao = null;
	private static Dao<Plan, Integer> planDao = null;
	private static Dao<PlanItem, Integer> planItemDao = null;
	private static Dao<AssetStateCost, Integer> assetStateCostDao=null;
	private static Dao<MonsterAnimation, Integer> monsterAnimationDao=null;
	private static Dao<VisitorAnimation, Integer> visitorAnimationDao=null;
	private static Dao<CharacterAnimation, Integer> characterAnimationDao=null;
	private static Dao<BreedingParameter,Integer> breedingParameterDao=null;
	private static Dao<PopularityCap,Integer> popularityCapDao=null;
	private static Dao<Quest,Integer> questDao=null;
	private static Dao<QuestReward,Integer> questRewardDao=null;
	private static Dao<QuestTask,Integer> questTaskDao=null;
	private static Dao<QuestImage,Integer> questImageDao = null;
	private static Dao<AssetActivityTask,Integer> assetActivityTaskDao = null;
	private static Dao<AssetStateTask,Integer> assetStateTaskDao = null;
	private static Dao<ResourceActivityTask,Integer> resourceActivityTaskDao = null;
	private static Dao<GameEventTask,Integer> gameEventTaskDao = null;
	private static Dao<LevelUpTask,Integer> levelUpTaskDao = null;
	private static Dao<QuestDependency,Integer> questDependencyDao=null;
	private static Dao<Level,Integer> levelDao=null;
	private static Dao<DailyBonus, Integer> dailyBonusDao = null;
	private static Dao<DailyNewsItem, Integer> dailyNewsItemsDao = null;
	private static Dao<GameplayNotification, Integer> gameplayNotificationsDao = null;
	private static Dao<ReminderNotification, Integer> reminderNotificationsDao = null;
	private static Dao<NotificationTask, Integer> notificationTasksDao = null;
	private static Dao<GameParameter, String> gameParametersDao = null;
	/**
	 * Public, unlike the other DAO fields, and also passed to PendingDownload.initialize during
	 * init.
	 */
	public static Dao<PendingDownload, Integer> downloadDao = null;
	private static Dao<UserPreference, String> preferenceDao= null;
	private static Dao<LeActive, String> leActive = null;
	/**
	 * Holds the PropertyStateTask DAO, returned by getPropertyStateTaskDao.
	 */
	private static Dao<PropertyStateTask,Integer> propertyDao = null;
	private static Dao<RoomAnimation, String> roomAnimationDao=null;
    private static Dao<PropertyActivityTask,Integer> propertyActivityDao = null;

	/**
	 * Caches AssetState rows under the key assetId + "$" + stateName; getStateForAsset fills it
	 * and dispose empties it.
	 */
	private static Map<String, AssetState> nameStateMap = new HashMap<String, AssetState>();

	public static Asset getAsset( String asset_id )
	{
		// Primary-key lookup is delegated to DbObjectCache rather than assetDao.
		return DbObjectCache.getInstance( Asset.class, asset_id );
	}

	public static DailyBonus getDailyBonus(Integer dayId) {
		return DbObjectCache.getInstance(DailyBonus.class, dayId);
	}

	/**
	 * The builder has no where clause, so every row is returned; a failed query gives an empty
	 * list rather than null. The reminder and notification-task readers below follow the same
	 * pattern.
	 */
	public static List<GameplayNotification> getAllGameplayNotifications() {
        try {
        	List<GameplayNotification> results;
        	QueryBuilder<GameplayNotification, Integer> queryBuilder = getGameplayNotificationsDao().queryBuilder();
			PreparedQuery<GameplayNotification> preparedQuery = queryBuilder.prepare();
			results = getGameplayNotificationsDao().query(preparedQuery);
			return results;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return new ArrayList<GameplayNotification>();
		}
    }

	public static List<ReminderNotification> getAllReminderNotifications() {
        try {
        	List<ReminderNotification> results;
        	QueryBuilder<ReminderNotification, Integer> queryBuilder = getReminderNotificationsDao().queryBuilder();
			PreparedQuery<ReminderNotification> preparedQuery = queryBuilder.prepare();
			results = getReminderNotificationsDao().query(preparedQuery);
			return results;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return new ArrayList<ReminderNotification>();
		}
    }

	public static List<NotificationTask> getAllNotificationTasks() {
        try {
        	List<NotificationTask> results;
        	QueryBuilder<NotificationTask, Integer> queryBuilder = getNotificationTasksDao().queryBuilder();
			PreparedQuery<NotificationTask> preparedQuery = queryBuilder.prepare();
			results = getNotificationTasksDao().query(preparedQuery);
			return results;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return new ArrayList<NotificationTask>();
		}
    }

    /**
     * A DeleteBuilder with no where clause removes every NotificationTask row. A failure is only
     * printed, so callers cannot tell whether the table was cleared.
     */
    public static void deleteNotificationTasks(){
    	try {
			DeleteBuilder<NotificationTask, Integer> deleteBuilder = getNotificationTasksDao().deleteBuilder();

			PreparedDelete<NotificationTask> prepare = deleteBuilder.prepare();
			getNotificationTasksDao().delete(prepare);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }

   public static List<DailyNewsItem> getAllDailyNewsItems() {
        try {
        	List<DailyNewsItem> results;
        	QueryBuilder<DailyNewsItem, Integer> queryBuilder = getDailyNewsItemsDao().queryBuilder();
        	// Ascending display_order gives the order in which the items are shown.
        	queryBuilder.orderBy("display_order", true);
			PreparedQuery<DailyNewsItem> preparedQuery = queryBuilder.prepare();

			results = getDailyNewsItemsDao().query(preparedQuery);
			return results;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return new ArrayList<DailyNewsItem>();
		}
    }
    
	public static List<SaleItem> getAllSaleItems() {
        try {
        	List<SaleItem> results;
        	// The DAO comes from DbObjectCache instead of a field, so this table needs no entry in
        	// init; rows are sorted by ascending priority, and a failure gives an empty list.
        	QueryBuilder<SaleItem, String> queryBuilder = (QueryBuilder<SaleItem, String>) DbObjectCache.getDao(SaleItem.class, "1").queryBuilder();
        	queryBuilder.orderBy("priority", true);

			results = queryBuilder.query();

			return results;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return new ArrayList<SaleItem>();
		}
    }

    public static List<Theme> getAllThemes() {
        try {
            List<Theme> results;
            QueryBuilder<Theme, String> queryBuilder = (QueryBuilder<Theme, String>) DbObjectCache.getDao(Theme.class, "1").queryBuilder();
            queryBuilder.orderBy("display_order", true);

            results = queryBuilder.query();

            return results;
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            return new ArrayList<Theme>();
        }
    }

    public static List<DiscountedPlan> getAllDiscountedPlans() {
        try {
            List<DiscountedPlan> results;
            QueryBuilder<DiscountedPlan, Integer> queryBuilder = (QueryBuilder<DiscountedPlan, Integer>) DbObjectCache.getDao(DiscountedPlan.class, 1).queryBuilder();

            results = queryBuilder.query();

            return results;
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            return new ArrayList<DiscountedPlan>();
        }
    }

	public static List<Collection> getAllCollections() {
        try {
        	List<Collection> results;
        	QueryBuilder<Collection, String> queryBuilder = (QueryBuilder<Collection, String>) DbObjectCache.getDao(Collection.class, "1").queryBuilder();

			results = queryBuilder.query();

			return results;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return new ArrayList<Collection>();
		}
    }

	/**
	 * Generic form of the readers above: fetches every row of clazz through the DAO that
	 * DbObjectCache returns for that class and id, or an empty list on failure.
	 */
	public static <T, R> List<T> getAllDbEntries(Class<T> clazz, R id) {
		try {
			List<T> results;
			QueryBuilder<T, R> queryBuilder = (QueryBuilder<T, R>) DbObjectCache.getDao(clazz, id).queryBuilder();

			results = queryBuilder.query();

			return results;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return new ArrayList<T>();
		}
	}

	public static Level getLevel(Integer levelId) {
		return DbObjectCache.getInstance(Level.class, levelId);
	}
	
	/**
	 * Treats the row count of the Level table as the highest level, which holds only while there
	 * is exactly one row per level; -1 means the count failed.
	 */
	public static int getMaxLevel() {
		try {
			return (int)getLevelDao().countOf();
		} catch(SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 * Both monster types must match in the order given, so (a, b) and (b, a) are separate rows.
	 * get(0) needs at least one match: an empty result raises IndexOutOfBoundsException to the
	 * caller, while a SQLException yields null.
	 */
	public static BreedingParameter getBreedingParameter(String asset_id1, String asset_id2) throws SQLException
	{
		BreedingParameter parameter = null;
		try {
			QueryBuilder<BreedingParameter, Integer> queryBuilder = getBreedingParameterDao().queryBuilder();
			Where<BreedingParameter, Integer> where = queryBuilder.where();
			where.eq( BreedingParameter.MONSTER1_TYPE, asset_id1 );
			where.and();
			where.eq( BreedingParameter.MONSTER2_TYPE, asset_id2);
			List<BreedingParameter> parameters =  queryBuilder.query();
			parameter = parameters.get(0);
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
		return parameter;
	}

	/**
	 * Exact match on roomCount. With several matches the first returned row wins; with none, or on
	 * failure, the result is null.
	 */
	public static PopularityCap getPopularityCapByRoomCount(int roomCount) {
		PopularityCap cap = null;

		try {
			QueryBuilder<PopularityCap, Integer> queryBuilder = getPopularityCapDao().queryBuilder();
			Where<PopularityCap, Integer> where = queryBuilder.where();
			where.eq( "roomCount", roomCount );
			List<PopularityCap> caps = queryBuilder.query();
			if (!caps.isEmpty()) {
				cap = caps.get(0);
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}

		return cap;
	}
	
	public static GameParameter getGameParameter(String id)
	{	
		
		GameParameter parameter = DbObjectCache.getInstance(GameParameter.class, id);
	
		return parameter;
	}

	public static AssetCategory getAssetCategory( String categoryName )
	{
		return DbObjectCache.getInstance( AssetCategory.class, categoryName );
	}

	public static AssetState getStateForAsset(Asset asset, String stateName) {
		return getStateForAsset(asset.id, stateName);
	}
	
	/**
	 * Example: assetId "a1" and stateName "idle" form the key "a1$idle". The first call queries by
	 * state name and asset id and stores the first row. Later calls return the map entry without
	 * touching the database.
	 */
	public static AssetState getStateForAsset(String assetId, String stateName) {
		String name = assetId + "$" + stateName;
		AssetState state = nameStateMap.get(name);
		
		if( state == null )
		{
			try {
				QueryBuilder<AssetState, Integer> queryBuilder = getAssetStateDao().queryBuilder();
				Where<AssetState, Integer> where = queryBuilder.where();
				where.eq( AssetState.NAME_COLUMN_NAME, stateName );
				where.and();
				where.eq( AssetState.ASSET_COLUMN_NAME, assetId );
				List<AssetState> states =  queryBuilder.query();
				// A missing state makes get(0) throw IndexOutOfBoundsException. A SQLException
				// instead returns null and leaves the map unchanged, so the next call queries
				// again.
				state = states.get(0);
				nameStateMap.put(name, state);
			} catch (SQLException sqle) {
				sqle.printStackTrace();
				state = null;
			}
		}

		return state;
	}
	
	public static AssetState getFirstStateForAsset( Asset asset )
	{
		return getStateForAsset(asset, AssetState.FIRST_STATE_NAME );
	}
	
	public static AssetState getLastStateForAsset( Asset asset )
	{
		return getStateForAsset(asset, AssetState.LAST_STATE_NAME );
	}

	public static List<AssetCategory> getAllAssetCategories() {
        try {
        	List<AssetCategory> results;
        	// The accessor runs init if needed, which is why the query line below can use the
        	// field directly.
        	QueryBuilder<AssetCategory, String> queryBuilder = getAssetCategoriesDao().queryBuilder();
        	queryBuilder.orderBy("display_order", true);
			PreparedQuery<AssetCategory> preparedQuery = queryBuilder.prepare();

			results = assetCategoriesDao.query(preparedQuery);

			return results;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return new ArrayList<AssetCategory>();
		}
    }

	/**
	 * Unlike the list readers above, a failure here returns null rather than an empty list;
	 * getAllAssets behaves the same way.
	 */
	public static List<Resource> getAllResources() {
		List<Resource> resourceList = null;
		try {
			resourceList = getResourceDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return resourceList;
	}
	
	public static Quest getQuest(String questId) {
		Quest quest = DbObjectCache.getInstance( Quest.class, questId );
		return quest;
	}
	
	/**
	 * Gets the initial quests
	 */
	public static List<Quest> getInitialQuests(int quantity)
	{
		List<Quest> resultsList = null;
		try {
			QueryBuilder<Quest, Integer> queryBuilder = getQuestDao().queryBuilder();
			// Selects every quest whose quest_id is at most 1; null on failure.
			Where<Quest, Integer> where = queryBuilder.where();
			where.le("quest_id", 1);
			resultsList = queryBuilder.query();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
		return resultsList;
	}

	/**
	 * Reads questDao directly, so init must already have run; queryForId gives null for an unknown
	 * id, and a failure also gives null.
	 */
	public static Quest getQuestFromId(int questId) {
		Quest quest = null;
		try {
			quest = questDao.queryForId(questId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return quest;
	}

	/**
	 * Returns the quests that depend on the given quest
	 */
	public static List<Quest> getDependentQuests(String questId) {
		List<Quest> questList = null;
		try {
			// Runs as one SQL statement: this inner builder selects quest_id from the dependency
			// rows whose dependson_quest_id equals questId, and the outer query keeps the quests
			// whose quest_id is IN that set. Both DAO fields are read directly, so init must
			// already have run.
			QueryBuilder<QuestDependency, Integer> queryBuilder = questDependencyDao.queryBuilder();
			queryBuilder.selectColumns("quest_id");
			queryBuilder.where().eq("dependson_quest_id", questId);
			QueryBuilder<Quest, Integer> questQb = questDao.queryBuilder();
			questQb.where().in("quest_id", queryBuilder);
			PreparedQuery<Quest> questPrepared = questQb.prepare();
			questList = questDao.query(questPrepared);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return questList;
	}
	
	/**
	 * Returns the ids of the quests the given quest depends on
	 */
	public static List<String> getDependsOnQuests(String questId) {
		List<String> questIdList = null;
		try {
			QueryBuilder<QuestDependency, Integer> queryBuilder = getQuestDependencyDao().queryBuilder();
			// Only dependson_quest_id is selected, so each returned QuestDependency carries just
			// that field. Null rows and null values are skipped; no dependencies gives an empty
			// list, and a failure gives null.
			queryBuilder.selectColumns("dependson_quest_id");
			queryBuilder.where().eq("quest_id", questId);
			List<QuestDependency> resultsList = queryBuilder.query();
			if(resultsList != null){
				questIdList = new ArrayList<String>();
				for (QuestDependency questDependency : resultsList) {
					if(questDependency != null){
						if(questDependency.dependsonQuest != null){
							questIdList.add(questDependency.dependsonQuest);
						}
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return questIdList;
	}
	
	/**
	 * Returns the QuestImage object given the questImageId
	 */
	public static QuestImage getQuestImage(int questImageId) {
		QuestImage questImage = null;
		questImage = DbObjectCache.getInstance(QuestImage.class, questImageId);
		return questImage;
	}
    
	public static MiscDownload getMiscDownload(int downloadId) {
		MiscDownload miscDownload = null;
		miscDownload = DbObjectCache.getInstance(MiscDownload.class, downloadId);
		return miscDownload;
	}
	
	/**
	 * Synchronized so that concurrent first callers create the DAOs only once. Once assetDao is
	 * set, later calls do nothing, even for fields that are still null, until dispose resets them.
	 */
	public synchronized static void init()
	{
		if( assetDao == null )
		{
			try {
				// assetDao is created first because it is the field init tests to decide whether
				// creation has already happened.
				assetDao = DaoManager.createDao( connectionSource, Asset.class );
				assetCostDao = DaoManager.createDao(connectionSource, AssetCost.class);
				activityDao = DaoManager.createDao(connectionSource, Activity.class);
				assetSpeedupCostDao = DaoManager.createDao(connectionSource, AssetSpeedupCost.class);
				assetStateDao = DaoManager.createDao(connectionSource, AssetState.class);
				assetStateCostDao = DaoManager.createDao(connectionSource, AssetStateCost.class);
				assetCategoriesDao = DaoManager.createDao( connectionSource, AssetCategory.class);
				resourceDao = DaoManager.createDao( connectionSource, Resource.class);
				assetStateRewardDao = DaoManager.createDao(connectionSource, AssetStateReward.class);
				assetPropertyDao = DaoManager.createDao( connectionSource, AssetProperty.class);
				planDao = DaoManager.createDao( connectionSource, Plan.class);
				planItemDao = DaoManager.createDao( connectionSource, PlanItem.class);
				monsterAnimationDao =  DaoManager.createDao(connectionSource, MonsterAnimation.class);
                visitorAnimationDao =  DaoManager.createDao(connectionSource, VisitorAnimation.class);
                characterAnimationDao =  DaoManager.createDao(connectionSource, CharacterAnimation.class);
                roomAnimationDao = DaoManager.createDao(connectionSource, RoomAnimation.class);
                propertyDao = DaoManager.createDao(connectionSource, PropertyStateTask.class);
                propertyActivityDao =  DaoManager.createDao(connectionSource, PropertyActivityTask.class);
				questDao =  DaoManager.createDao(connectionSource, Quest.class);
				questRewardDao =  DaoManager.createDao(connectionSource, QuestReward.class);
				questTaskDao = DaoManager.createDao(connectionSource, QuestTask.class);
				questImageDao =  DaoManager.createDao(connectionSource, QuestImage.class);
				assetActivityTaskDao= DaoManager.createDao(connectionSource,AssetActivityTask.class);
				assetStateTaskDao= DaoManager.createDao(connectionSource,AssetStateTask.class);
				resourceActivityTaskDao= DaoManager.createDao(connectionSource,ResourceActivityTask.class);
				gameEventTaskDao = DaoManager.createDao(connectionSource, GameEventTask.class);
				levelUpTaskDao = DaoManager.createDao(connectionSource, LevelUpTask.class);
				questDependencyDao =  DaoManager.createDao(connectionSource, QuestDependency.class);
				dailyBonusDao =  DaoManager.createDao(connectionSource, DailyBonus.class);
				dailyNewsItemsDao =  DaoManager.createDao(connectionSource, DailyNewsItem.class);
				gameplayNotificationsDao =  DaoManager.createDao(connectionSource, GameplayNotification.class);
				reminderNotificationsDao =  DaoManager.createDao(connectionSource, ReminderNotification.class);
				notificationTasksDao =  DaoManager.createDao(connectionSource, NotificationTask.class);
				breedingParameterDao=DaoManager.createDao(connectionSource, BreedingParameter.class);
				popularityCapDao=DaoManager.createDao(connectionSource, PopularityCap.class);
				levelDao =  DaoManager.createDao(connectionSource, Level.class);
				gameParametersDao =  DaoManager.createDao(connectionSource, GameParameter.class);
				downloadDao =  DaoManager.createDao(connectionSource, PendingDownload.class);
				// The download DAO is handed to PendingDownload as soon as it exists, before the
				// remaining DAOs are created.
				PendingDownload.initialize(downloadDao);
				preferenceDao = DaoManager.createDao(connectionSource, UserPreference.class);
				leActive = DaoManager.createDao(connectionSource, LeActive.class);
			} catch (SQLException sqle) {
				sqle.printStackTrace();
			}
		}
	}

	/**
	 * Lazy accessor: a null field triggers init, which creates every DAO at once. The other
	 * field-backed accessors below follow the same pattern.
	 */
	public static Dao<Asset, String> getAssetDao()
	{
		if( assetDao == null )
			init();
		
		return assetDao;
	}
	
	public static Dao<Level,Integer> getLevelDao()
	{
		if( levelDao == null )
			init();
		
		return levelDao;
	}
	
	public static Dao<DailyBonus, Integer> getDailyBonusDao()
	{
		if( dailyBonusDao == null )
			init();
		
		return dailyBonusDao;
	}
	
	public static Dao<DailyNewsItem, Integer> getDailyNewsItemsDao()
	{
		if( dailyNewsItemsDao == null )
			init();
		
		return dailyNewsItemsDao;
	}
	
	public static Dao<GameplayNotification, Integer> getGameplayNotificationsDao()
	{
		if( gameplayNotificationsDao == null )
			init();
		
		return gameplayNotificationsDao;
	}
	
	public static Dao<ReminderNotification, Integer> getReminderNotificationsDao()
	{
		if( reminderNotificationsDao == null )
			init();
		
		return reminderNotificationsDao;
	}
	
	public static Dao<NotificationTask, Integer> getNotificationTasksDao()
	{
		if( notificationTasksDao == null )
			init();
		
		return notificationTasksDao;
	}

	public static Dao<BreedingParameter, Integer> getBreedingParameterDao() {
		if(breedingParameterDao==null)
			init();
		return breedingParameterDao;
	}

	public static Dao<PopularityCap, Integer> getPopularityCapDao() {
		if(popularityCapDao==null)
			init();
		return popularityCapDao;
	}

	public static Dao<GameParameter, String> getGameParameterDao() {
		if(gameParametersDao==null)
			init();
		return gameParametersDao;
	}

	public static Dao<AssetCost, Integer> getAssetCostDao()
	{
		if(assetCostDao==null)
			init();
		return assetCostDao;
	}

	public static Dao<AssetSpeedupCost, Integer> getAssetSpeedupCostDao() {
		if(assetSpeedupCostDao==null)
			init();
		return assetSpeedupCostDao;
	}
	
	public static Dao<AssetState,  Integer> getAssetStateDao() {
		if(assetStateDao==null)
			init();
		return assetStateDao;
	}
	
	public static Dao<AssetCategory, String> getAssetCategoriesDao() {
		if(assetCategoriesDao==null)
			init();
		return assetCategoriesDao;
	}
	
	public static Dao<Resource, String> getResourceDao() {
		if(resourceDao==null)
			init();
		return resourceDao;
	}
	
	public static Dao<Plan, Integer> getPlanDao() {
		if(planDao==null)
			init();
		return planDao;
	}
	
	public static Dao<PlanItem, Integer> getPlanItemDao() {
		if(planItemDao==null)
			init();
		return planItemDao;
	}
	
	public static Dao<Quest, Integer> getQuestDao() {
		if(questDao==null)
			init();
		return questDao;
	}
	
	public static Dao<QuestTask, Integer> getQuestTaskDao() {
		if(questTaskDao==null)
			init();
		return questTaskDao;
	}
	
	public static Dao<QuestImage, Integer> getQuestImageDao() {
		if(questImageDao == null)
			init();
		return questImageDao;
	}
	
	public static Dao<Activity,String> getActivityDao()
	{
		if(activityDao==null)
			init();
		return activityDao;
	}
	
	public static Dao<AssetActivityTask,Integer> getAssetActivityTaskDao(){
		if(assetActivityTaskDao==null)
			init();
		return assetActivityTaskDao;
	}
	
	public static Dao<AssetStateTask,Integer> getAssetStateTaskDao(){
		if(assetStateTaskDao==null)
			init();
		return assetStateTaskDao;
	}

	public static Dao<ResourceActivityTask,Integer> getResourceActivityTaskDao(){
		if(resourceActivityTaskDao==null)
			init();
		return resourceActivityTaskDao;
	}
	
	public static Dao<QuestReward,Integer> getQuestRewardDao() {
		if(questRewardDao==null)
			init();
		return questRewardDao;
	}
	
	
	public static Dao<QuestDependency,Integer> getQuestDependencyDao() {
		if(questDependencyDao==null)
			init();
		return questDependencyDao;
	}
	
	public static Dao<GameEventTask,Integer> getGameEventTaskDao() {
		if(gameEventTaskDao==null)
			init();
		return gameEventTaskDao;
	}
	
	public static Dao<LevelUpTask,Integer> getLevelUpTaskDao() {
		if(levelUpTaskDao==null)
			init();
		return levelUpTaskDao;
	}
	
	public static Dao<AssetStateReward, Integer> getAssetStateRewardDao() {
		if(assetStateRewardDao==null)
			init();
		return assetStateRewardDao;
	}
	
	public static Dao<AssetProperty, Integer> getAssetPropertyDao() {
		if(assetPropertyDao == null)
			init();
		return assetPropertyDao;
	}
	
	/**
	 * Reads planDao directly, so init must already have run; plans come back in ascending
	 * display_order, or as an empty list on failure.
	 */
	public static List<Plan> getAllPlans()
	{
        try {
        	List<Plan> results;
        	QueryBuilder<Plan, Integer> queryBuilder = planDao.queryBuilder();
        	queryBuilder.orderBy("display_order", true);
			PreparedQuery<Plan> preparedQuery = queryBuilder.prepare();

			results = planDao.query(preparedQuery);

			return results;
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<Plan>();
		}		
	}
	
	/**
	 * Reads the plan items for resourceId in descending quantity, maps each to its plan, and skips
	 * plans that List.contains reports as already present, so each plan keeps the position of its
	 * largest item. Example: items of quantity 50 (A), 20 (B) and 10 (A) give [A, B] when both A
	 * objects compare equal.
	 */
	public static List<Plan> getPlans( String resourceId )
	{
        try 
        {
        	QueryBuilder<PlanItem, Integer> queryBuilder = getPlanItemDao().queryBuilder();
        	queryBuilder.orderBy("quantity", false);
			Where<PlanItem, Integer> where = queryBuilder.where();
			where.eq( "resource_id", resourceId );
			List<PlanItem> planItems = queryBuilder.query();
			List<Plan> plans = new ArrayList<Plan>(); 

			for (PlanItem p : planItems) {
				Plan plan = p.getPlan();
				if( !plans.contains(plan) )
					plans.add( plan );
			}
			
			return plans;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return new ArrayList<Plan>();
		}		
	}	
	
	/**
	 * The id arrives as a string and is parsed, so a non-numeric value throws
	 * NumberFormatException. planItemDao is read directly, so init must already have run.
	 */
	public static PlanItem getPlanItemById( String planItemId)
	{
		PlanItem item = null;
		
		try
		{
			item = planItemDao.queryForId( Integer.parseInt(planItemId) );
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return item;
	}
	
	public static List<PlanItem> getPlanItemsByPlanId(String planId){
		return null;
		
	}
	

	public static Plan getPlanById(int id)
	{
		return DbObjectCache.getInstance( Plan.class, id );
	}
	
	/**
	 * Searches by marketid in four places in turn: Plan, then StarterPack (returning its plan),
	 * then DiscountedPlan, whose originalid is resolved by calling this method again, then
	 * BundleSale (returning its plan). The first hit wins, and the result is null when nothing
	 * matches or a query fails.
	 */
	public static Plan getPlanByMarketId( String marketId ) {
		try {
			QueryBuilder<Plan, Integer> queryBuilder = getPlanDao().queryBuilder();
			Where<Plan, Integer> where = queryBuilder.where();
	
			where.eq( "marketid", marketId );
			List<Plan> resultsList = queryBuilder.query();

			if( !resultsList.isEmpty() )
				return resultsList.get(0);

			Dao<StarterPack, Integer> dao = DbObjectCache.getDao(StarterPack.class, new Integer(1));
			List<StarterPack> packs = dao.queryBuilder().where().eq("marketid", marketId).query();
			if (!packs.isEmpty())
				return packs.get(0).getPlan();

			Dao<DiscountedPlan, Integer> discountDao = DbObjectCache.getDao(DiscountedPlan.class, 1);
			List<DiscountedPlan> dPlans = discountDao.queryBuilder().where().eq("marketid", marketId).query();
			if (!dPlans.isEmpty())
				return getPlanByMarketId(dPlans.get(0).originalid);

			Dao<BundleSale, Integer> bundleSaleDao = DbObjectCache.getDao(BundleSale.class, new Integer(1));
			List<BundleSale> dBundleSale = bundleSaleDao.queryBuilder().where().eq("marketid", marketId).query();
			if (!dBundleSale.isEmpty())
				return dBundleSale.get(0).getPlan();

		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
		return null;
	}

	public static Dao<AssetStateCost, Integer> getAssetStateCostDao() 
	{
		if(assetStateCostDao==null)
			init();
		return assetStateCostDao;
	}


    /**
     * Not kept in a field or created by init; getDao finds the DAO registered in DaoManager or
     * creates it on each request.
     */
    public static Dao<PlanPurchaseTransaction, String> getPlanPurchaseTransacionDao()
    {
        return (Dao<PlanPurchaseTransaction, String>)getDao( PlanPurchaseTransaction.class );
    }
    
    /**
     * Returns the rows whose processed flag is false, or null both when there are none and when
     * the query fails, so callers must check for null rather than emptiness.
     */
    public static List<PlanPurchaseTransaction> getUnprocessedPurchaseTransactions() {
        try {
        	QueryBuilder<PlanPurchaseTransaction, String> queryBuilder = getPlanPurchaseTransacionDao().queryBuilder();
        	Where<PlanPurchaseTransaction, String> where = queryBuilder.where();
    		where.eq( UNPROCESSED_PLAN_PURCHASE_COLUMN, false );
			List<PlanPurchaseTransaction> resultsList = queryBuilder.query();

			if( !resultsList.isEmpty() )
				return resultsList;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
		return null;
    }

	public static Dao<MonsterAnimation, Integer> getMonsterAnimationDao() {
		if(monsterAnimationDao==null)
			init();
		return monsterAnimationDao;
	}
	
	public static Dao<VisitorAnimation, Integer> getVisitorAnimationDao() {
		if(visitorAnimationDao==null)
			init();
		return visitorAnimationDao;
	}

	public static List<VisitorAnimation> getAllVisitorAnimations() {
		try {
			List<VisitorAnimation> results;
			QueryBuilder<VisitorAnimation, Integer> queryBuilder = getVisitorAnimationDao().queryBuilder();
			PreparedQuery<VisitorAnimation> preparedQuery = queryBuilder.prepare();

			results = getVisitorAnimationDao().query(preparedQuery);
			return results;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return new ArrayList<VisitorAnimation>();
		}
	}

	public static Dao<CharacterAnimation, Integer> getCharacterAnimationDao() {
		if(characterAnimationDao==null)
			init();
		return characterAnimationDao;
	}
	
	public static Dao<RoomAnimation, String> getRoomAnimationDao() {
		if(roomAnimationDao==null)
			init();
		return roomAnimationDao;
	}
	
	public static Dao<PropertyStateTask, Integer> getPropertyStateTaskDao() {
		if(propertyDao==null)
			init();
		return propertyDao;
	}
	
	public static Dao<PropertyActivityTask, Integer> getPropertyActivityTaskDao() {
		if(propertyActivityDao==null)
			init();
		return propertyActivityDao;
	}
	
	public static List<CharacterAnimation> getAllCharacterAnimations() {
		try {
			List<CharacterAnimation> results;
			QueryBuilder<CharacterAnimation, Integer> queryBuilder = getCharacterAnimationDao().queryBuilder();
			PreparedQuery<CharacterAnimation> preparedQuery = queryBuilder.prepare();

			results = getCharacterAnimationDao().query(preparedQuery);
			return results;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return new ArrayList<CharacterAnimation>();
		}
	}

	/**
	 * Uses the connectionSource inherited from GenericDbHelper.
	 */
	public static Dao getDao(Class<? extends BaseDaoEnabled> clazz) {
		return getDao(connectionSource, clazz);
	}

	/**
	 * DaoManager.lookupDao returns a DAO already registered for this class and source, and a new
	 * one is created only when none exists. The raw Dao type is returned, so callers cast; a
	 * SQLException gives null.
	 */
	public static Dao getDao(ConnectionSource connectionSource, Class<? extends BaseDaoEnabled> clazz) {
		try {
			Dao dao = DaoManager.lookupDao(connectionSource, clazz);
			if (dao == null) dao = DaoManager.createDao(connectionSource, clazz);
			return dao;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static List<Asset> getAllAssets() {
		List<Asset> assetsList = null;
		try {
			assetsList = getAssetDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return assetsList;
	}

	public static List<PendingDownload> getAllPendingDownloads(long lastModificationTime,long maxRowsToFetch) {
		List<PendingDownload> downloads = null;
		try {
			// Rows come back in ascending minLevel, capped at maxRowsToFetch; a failure gives
			// null.
			downloads = getDownloadDao().queryBuilder().orderBy("minLevel", true).limit(maxRowsToFetch).query();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} 
		return downloads;
	}

   /**
    * Exact match on the minimum-level column named by Config. An empty result is returned as null,
    * the same as a failure.
    */
   public static List<Asset> getUnlockedAssetsForLevel(int level) {
        try {
        	QueryBuilder<Asset, String> queryBuilder = getAssetDao().queryBuilder();
        	Where<Asset, String> where = queryBuilder.where();
        	where.eq( Config.MIN_LEVEL_COLUMN, level );
        	List<Asset> resultsList = queryBuilder.query();

			if( !resultsList.isEmpty() )
				return resultsList;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
		return null;
    }

   /**
    * Keeps assets whose minimum level is strictly greater than level, grouped by ascending
    * asset_category_id; null when the result is empty or the query fails.
    */
   public static List<Asset> getUnlockedAssetsAboveLevel(int level) {
       try {
           QueryBuilder<Asset, String> queryBuilder = getAssetDao().queryBuilder();
           Where<Asset, String> where = queryBuilder.where();
           where.gt( Config.MIN_LEVEL_COLUMN, level);
           queryBuilder.orderBy("asset_category_id", true);
           List<Asset> resultsList = queryBuilder.query();

           if( !resultsList.isEmpty() )
               return resultsList;
       } catch (SQLException sqle) {
           sqle.printStackTrace();
       }
       return null;
   }

	public static Dao<UserPreference, String> getPreferenceDao() {
		if (preferenceDao == null) {
			init();
		}
		return preferenceDao;
	}

	public static Dao<PendingDownload, Integer> getDownloadDao() {
		if (downloadDao == null) {
			init();
		}
		return downloadDao;
	}

	/**
	 * Returns up to maxItemCount assets unlocked exactly at the given level, excluding gift categories.
	 */
	public static List<Asset> getUnlockedAssets(int level, int maxItemCount) {
		
		List<Asset> list=null;
		QueryBuilder<Asset, String> queryBuilder = getAssetDao().queryBuilder();
    	Where<Asset, String> where = queryBuilder.where();
    	// The conditions are min_level equal to level AND a category other than gifts AND other
    	// than neighbor_gifts, with at most maxItemCount rows returned; a SQLException gives null.
    	try {
			where.eq( "min_level", level );
			where.and();
			where.ne("asset_category_id", "gifts");
			where.and();
			where.ne("asset_category_id", "neighbor_gifts");
			queryBuilder.limit(maxItemCount);
			list = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
		return list;
	}

	public static int getUnlockedAssetsCount(Integer item) {
		return 0;
	}
	
	  public static List<Asset> getAllAssetsForCategory (AssetCategory category, int minLevel) {
		  	List<Asset> list = null;
	    	QueryBuilder<Asset, String> queryBuilder = getAssetDao().queryBuilder();
	    	Where<Asset, String> where = queryBuilder.where();
	    	// The where clause reads category = category.id AND (min_level <= minLevel OR end_time
	    	// != "0"), so an asset with a nonzero end_time is listed even above minLevel. Example:
	    	// with minLevel 5, a level-8 asset appears only if its end_time is not "0". category
	    	// must be non-null; rows are in display_order, or null on failure.
	    	try {
	    		 where.and (
	    			    where.eq( "asset_category_id", category.id ),
	    			    where.or(where.le( "min_level", minLevel ),where.ne("end_time", "0")));
	    		queryBuilder.orderBy("display_order", true );
	    	    list =queryBuilder.query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return list;
		  }

	/**
	 * Resets all shared state: empties the state cache, clears DaoManager's cache so that new DAOs
	 * are built rather than reused, and nulls every DAO field, so the next getXDao call runs init
	 * again.
	 */
	public static void dispose() {
		nameStateMap.clear();
		DaoManager.clearCache();
		assetDao = null;
		assetCostDao = null;
		activityDao = null;
		assetSpeedupCostDao = null;
		assetStateDao = null;
		assetCategoriesDao = null;
		resourceDao = null;
		assetStateRewardDao = null;
		assetPropertyDao = null;
		planDao = null;
		planItemDao = null;
		assetStateCostDao = null;
		monsterAnimationDao = null;
		visitorAnimationDao = null;
		characterAnimationDao = null;
		breedingParameterDao = null;
		popularityCapDao = null;
		questDao = null;
		questRewardDao = null;
		questTaskDao = null;
		questImageDao = null;
		assetActivityTaskDao = null;
		assetStateTaskDao = null;
		resourceActivityTaskDao = null;
		gameEventTaskDao = null;
		levelUpTaskDao = null;
		questDependencyDao = null;
		levelDao = null;
		dailyBonusDao = null;
		dailyNewsItemsDao = null;
		gameplayNotificationsDao = null;
		reminderNotificationsDao = null;
		notificationTasksDao = null;
		gameParametersDao = null;
		downloadDao = null;
		preferenceDao = null;
		leActive = null;
		propertyDao = null;
		roomAnimationDao = null;
		propertyActivityDao = null;
	}

	/**
	 * The parameter is stored in seconds and returned in milliseconds: a stored "300" gives
	 * 300000. Without a connectionSource or the parameter, the default of 120000 is kept; a
	 * non-numeric value throws NumberFormatException.
	 */
	public static int getResumeSessionThreshold() {
		int value = 120 * 1000; // 2 minutes
		if (connectionSource != null) {
			String strValue = GameParameter.getParameterValue("resume_session_threshold");
			if (strValue != null) {
				value = Integer.parseInt(strValue) * 1000;
			}
		}
		return value;
	}
	
	/**
	 * Parses the parameter as an int, with 0 when it is absent; unlike the method above, it does
	 * not check connectionSource first.
	 */
	public static int getTapjoyPpaLevel() {
		int value = 0;
			String strValue = GameParameter.getParameterValue("tapjoy_ppa_level");
			if (strValue != null) {
				value = Integer.parseInt(strValue);
			}
		return value;
	}

	/**
	 * Collects the current user's id, email and device id under the keys XpromoUtil defines, then
	 * passes them to CrossPromoGame.initialize together with the user preferences, the
	 * application, the QA flag and the server base URL. User.getUser() must return a user before
	 * this runs.
	 */
	public static void initializeCrossPromo() {
    	HashMap<String, String> userDetailsMap = new HashMap<String, String>();
    	userDetailsMap.put(XpromoUtil.getXpromoUserIdKey(), User.getUserId());
		userDetailsMap.put(XpromoUtil.getXpromoEmailIdKey(), User.getUser().email);
		userDetailsMap.put(XpromoUtil.getXpromoDeviceIdKey(), User.getUser().deviceId);
		CrossPromoGame.initialize(User.userPreferences, Game.app, "4", "en", ServerConfig.isQa(),userDetailsMap,ServerConfig.SERVER_BASE_URL);
	}

	/**
	 * Returns monsters that have a start_time, ordered by end_time in SQL and then sorted again in
	 * memory by getEndTime; a failure gives an empty list.
	 */
	public static List<Asset> getLimitedEditionMonsters() {
		List<Asset> assets = null;
		QueryBuilder<Asset, String> queryBuilder = getAssetDao().queryBuilder();
		Where<Asset, String> where = queryBuilder.where();
		try {
			where.eq("asset_category_id", "monsters");
			where.and();
			where.isNotNull("start_time");
			queryBuilder.orderBy("end_time", true);
			assets = queryBuilder.query();
			Collections.sort(assets, new Comparator<Asset>() {

				@Override
				public int compare(Asset o1, Asset o2) {
					// Returns -1, 0 or 1 for ascending end time. Collections.sort is stable, so
					// assets with equal end times keep their SQL order.
					return (o1.getEndTime() < o2.getEndTime() ? -1 : (o1.getEndTime() == o2.getEndTime() ? 0 : 1));
				}

			});
		} catch (SQLException e) {
			e.printStackTrace();
			assets = new ArrayList<Asset>();
		}

		return assets;
	}

	public static List<SocialGift> getAllSocialGifts() {
			try {
				List<SocialGift> results;
				// Same pattern as getAllSaleItems, but without ordering.
				QueryBuilder<SocialGift, String> queryBuilder = (QueryBuilder<SocialGift, String>) DbObjectCache.getDao(SocialGift.class, "1").queryBuilder();

				results = queryBuilder.query();

				return results;
			} catch (SQLException sqle) {
				sqle.printStackTrace();
				return new ArrayList<SocialGift>();
			}
		}

	/**
	 * Falls back to the built-in default name when the parameter row or its value is missing.
	 */
	public static String getAdSupplierName() {
	    String adSupplierName = "adlooper_all";
	    GameParameter adSupplier = AssetHelper.getGameParameter("adlooper_supplier");
	    if(adSupplier != null && adSupplier.value != null){
	        adSupplierName = adSupplier.value;
	    }
	    return adSupplierName;
	}

}
