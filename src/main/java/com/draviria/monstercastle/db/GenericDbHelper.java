/*
 * Keeps one shared ORMLite ConnectionSource and a fixed list of persisted entity classes, and uses
 * that list to create, update or drop the whole schema one table at a time. The schema methods
 * work only on the source passed to them, not on the stored one. createSchema and dropSchema stop
 * at the first SQLException. updateSchema and the single-table helpers print each failure and
 * carry on.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.draviria.db.MiscDownload;
import com.draviria.db.PendingDownload;
import com.draviria.db.PlanPurchaseTransaction;
import com.draviria.monstercastle.db.quests.AssetActivityTask;
import com.draviria.monstercastle.db.quests.AssetStateTask;
import com.draviria.monstercastle.db.quests.CategoryActivityTask;
import com.draviria.monstercastle.db.quests.CategoryStateTask;
import com.draviria.monstercastle.db.quests.GameEventTask;
import com.draviria.monstercastle.db.quests.GuidedTask;
import com.draviria.monstercastle.db.quests.LevelUpTask;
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
import com.draviria.monstercastle.gala.GalaTheme;
import com.draviria.monstercastle.slots.SlotRoomParameter;
import com.draviria.monstercastle.slots.SpinnerParameter;
import com.draviria.monstercastle.social.SocialGift;
import com.draviria.monstercastle.themes.Theme;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GenericDbHelper {
	
	/**
	 * Null until setConnectionSource is called. Callers read it through getConnectionSource.
	 */
	protected static ConnectionSource connectionSource = null;
	/**
	 * Built on the first call to getDbClasses, then reused by every later call.
	 */
	private static List<Class> dbClasses = null;

	public static void setConnectionSource(ConnectionSource connSource) {
		connectionSource = connSource;
	}
	
	public static ConnectionSource getConnectionSource() {
		return connectionSource;
	}
	/**
	 * Tables are created in list order. An exception from one class aborts the loop and leaves the
	 * tables before it in place, so an existing table stops the schema build partway.
	 */
	public static void createSchema(ConnectionSource _connectionSource) throws SQLException {
			for (Class clazz : getDbClasses())
				TableUtils.createTable(_connectionSource, clazz);
	}
	
	/**
	 * Unlike createSchema, a failure on one class is printed and the loop moves on to the next
	 * class. This lets a schema that already exists gain only its new tables.
	 */
	public static void updateSchema(ConnectionSource _connectionSource) throws SQLException {
		for (Class clazz : getDbClasses())
			try {
				TableUtils.createTableIfNotExists(_connectionSource, clazz);
			} catch (SQLException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Returns the same list instance on every call after the first.
	 */
	private static List<Class> getDbClasses() {
		if(null == dbClasses){
			dbClasses = new ArrayList<Class>();
			
			 // The order of this array sets the order in which tables are created, updated and
			 // dropped. A persisted class that is missing here gets no table from the schema
			 // methods.
			 Class[] tmpClassList = new Class[]{Resource.class, Asset.class, AssetCategory.class, AssetState.class,
											AssetCost.class, AssetStateCost.class, AssetStateReward.class, AssetProperty.class, Level.class, 
											LevelReward.class, GameParameter.class, Plan.class, PlanItem.class, AssetSpeedupCost.class, MonsterAnimation.class, 
											MarketVersion.class, BreedingParameter.class, BreedingParameterValue.class, Activity.class,
											 QuestDependency.class, Quest.class, AssetActivityTask.class, AssetStateTask.class, 
											 ResourceActivityTask.class, LevelUpTask.class, GameEventTask.class, QuestTask.class, 
											 QuestReward.class, DailyBonus.class, DailyNewsItem.class, CategoryStateTask.class,
											 CategoryActivityTask.class, GuidedTask.class, GameplayNotification.class, 
											 ReminderNotification.class, WidgetActivityTask.class, NotificationTask.class,
											 VisitorAnimation.class, RoomAnimation.class, PropertyStateTask.class, 
											 CharacterAnimation.class, QuestImage.class, PropertyActivityTask.class, PopularityCap.class,
											 UserPreference.class, SaleItem.class, Collection.class, LpProbability.class, LpCost.class,
											 SocialGift.class, SocialActivityTask.class, GameRoomProbability.class, GameRoomEvent.class,
											 FeatureProperty.class,GameroomPrize.class, PlanPurchaseTransaction.class, MiscDownload.class,
											 PendingDownload.class, StarterPack.class, GenericPopupItem.class, FaqItem.class,
											 BabynatorProbability.class,DiscountedPlan.class, Theme.class, BundleSale.class, 
											 LeActive.class, SlotRoomParameter.class, SpinnerParameter.class, GalaTheme.class};	
			 
			 for(Class clazz : tmpClassList){
				 dbClasses.add(clazz);
			 }

		}

		return dbClasses;
	}

	/**
	 * The third argument tells ORMLite to ignore errors from the drop statements, so a table that
	 * does not exist does not stop the loop.
	 */
	public static void dropSchema(ConnectionSource connectionSource) throws SQLException {
		for (Class clazz : getDbClasses())
			TableUtils.dropTable(connectionSource, clazz, true);
	}

	/**
	 * Creates a single table outside the class list. An SQLException is printed rather than
	 * thrown.
	 */
	public static void createTableIfNotExists(ConnectionSource source, Class clazz){
		try {
			TableUtils.createTableIfNotExists(source, clazz);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Deletes every row of the table but keeps the table itself. Errors are printed and swallowed.
	 */
	public static void clearTable(ConnectionSource connectionSource, Class clazz) {
		try {
			TableUtils.clearTable(connectionSource, clazz);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

}
