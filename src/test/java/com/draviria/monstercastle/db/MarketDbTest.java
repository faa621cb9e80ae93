package com.draviria.monstercastle.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.draviria.db.PendingDownload;
import com.draviria.general.Config;
import com.draviria.monstercastle.db.market.RoomItem;
import com.draviria.monstercastle.db.user.CollectorEdition;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monsterpark.db.DynamicAssetsDbHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;

/**
 * The bundled market (src/main/assets/data/market_db.json) applied the way DatabaseLoader applies
 * a MarketWrapper piece of /diff, over the game's own ORMLite helper, and the lookups the jobs use.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketDbTest {

	private String market;

	@Before
	public void setUp() throws Exception {
		// The market code logs through Gdx.app; a silent one is enough here.
		Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(),
				new Class<?>[] { Application.class }, (proxy, method, args) -> null);
		reset();
		ConnectionSource source = DynamicAssetsDbHelper.getHelper(RuntimeEnvironment.getApplication()).getConnectionSource();
		AssetHelper.setConnectionSource(source);
		// Not in the schema list: DatabaseLoader.runMigrations creates it.
		TableUtils.createTableIfNotExists(source, CollectorEdition.class);
		market = new String(Files.readAllBytes(new File("src/main/assets/data/market_db.json").toPath()), "UTF-8");
	}

	@After
	public void tearDown() {
		reset();
	}

	private static void reset() {
		AssetHelper.dispose();
		DbObjectCache.clear();
		Activity.clear();
		DynamicAssetsDbHelper.checkAndCloseHelper();
	}

	/** One MarketWrapper piece through DatabaseLoader.updateMarketData, as updateMarket does. */
	private DatabaseLoader load() throws Exception {
		DatabaseLoader loader = new DatabaseLoader();
		DatabaseLoader.marketversion = MarketVersion.getVersion();
		Method update = DatabaseLoader.class.getDeclaredMethod("updateMarketData", String.class);
		update.setAccessible(true);
		update.invoke(loader, market);
		DbObjectCache.clear();
		return loader;
	}

	@Test
	public void marketLoadFillsTheTablesAndSetsTheVersion() throws Exception {
		assertEquals(0, MarketVersion.getVersion());

		DatabaseLoader loader = load();

		MarketWrapper wrapper = loader.mWrapper;
		assertNotNull("the file did not read as a MarketWrapper", wrapper);
		assertTrue(wrapper.version > 0);
		assertEquals((long) wrapper.version, MarketVersion.getVersion());
		assertEquals((long) wrapper.version, DatabaseLoader.marketversion);
		assertEquals(wrapper.assets.length, AssetHelper.getAssetDao().countOf());
		assertEquals(wrapper.assetCategories.length, AssetHelper.getAssetCategoriesDao().countOf());
		assertEquals(wrapper.assetStates.length, AssetHelper.getAssetStateDao().countOf());
		assertEquals(wrapper.assetCosts.length, AssetHelper.getAssetCostDao().countOf());
		assertEquals(wrapper.assetSpeedupCosts.length, AssetHelper.getAssetSpeedupCostDao().countOf());
		assertEquals(wrapper.assetProperties.length, AssetHelper.getAssetPropertyDao().countOf());
		assertEquals(wrapper.activities.length, AssetHelper.getActivityDao().countOf());
		assertEquals(wrapper.levels.length, AssetHelper.getLevelDao().countOf());
		assertEquals(wrapper.resources.length, AssetHelper.getResourceDao().countOf());
		assertEquals(wrapper.quests.length, AssetHelper.getQuestDao().countOf());
		assertEquals(wrapper.questTasks.length, AssetHelper.getQuestTaskDao().countOf());
		assertEquals(wrapper.gameParams.length, AssetHelper.getGameParameterDao().countOf());
		assertEquals(wrapper.dailyBonuses.length, AssetHelper.getDailyBonusDao().countOf());
	}

	@Test
	public void secondLoadWithTheSameVersionChangesNothing() throws Exception {
		long version = load().mWrapper.version;
		GameParameter cap = AssetHelper.getGameParameterDao().queryForId("speedup_cap");
		cap.value = "7";
		AssetHelper.getGameParameterDao().update(cap);
		AssetHelper.getAssetDao().deleteById("statue");

		DatabaseLoader second = load();

		assertNull(second.mWrapper);
		assertEquals(version, MarketVersion.getVersion());
		assertEquals("7", AssetHelper.getGameParameterDao().queryForId("speedup_cap").value);
		assertNull(AssetHelper.getAssetDao().queryForId("statue"));
	}

	@Test
	public void buildingsHaveCostsPropertiesAndAStateChain() throws Exception {
		load();
		assertEquals("other_rooms", AssetHelper.getAsset("lobby").getAssetCategory().id);

		Asset room = AssetHelper.getAsset("forestkingdom");
		assertEquals(500, room.getCost(ResourceType.SILVER).quantity);
		assertNull(room.getCost(ResourceType.GOLD));
		assertEquals("4", room.getProperty(RoomItem.MONSTER_CAPACITY_KEY));
		assertNull(room.getProperty("no_such_property"));

		AssetState construction = AssetHelper.getFirstStateForAsset(room);
		assertEquals(Integer.valueOf(60), construction.maturityPeriod);
		assertEquals(room, construction.getAsset());
		assertEquals(10, construction.getRewardQuantity(ResourceType.XP));
		assertEquals(0, construction.getRewardQuantity(ResourceType.GOLD));
		assertNotNull(construction.getSpeedupCost(ResourceType.GOLD));
		AssetState finished = construction.getNextAssetState();
		assertEquals(AssetState.LAST_STATE_NAME, finished.name);
		assertEquals(finished, AssetHelper.getLastStateForAsset(room));
		assertNull(finished.getNextAssetState());

		// The market tab lists a category's assets unlocked at the level.
		List<Asset> rooms = AssetHelper.getAllAssetsForCategory(AssetHelper.getAssetCategory("rooms"), 1);
		assertEquals(1, rooms.size());
		assertEquals("forestkingdom", rooms.get(0).id);
		assertEquals(3, AssetHelper.getAllAssetsForCategory(AssetHelper.getAssetCategory("rooms"), 3).size());
	}

	@Test
	public void monstersGrowThroughLevelsAndBreed() throws Exception {
		load();
		Asset cyclos = AssetHelper.getAsset("Cyclos");
		assertEquals(16, cyclos.getStates().size());
		AssetState level1 = AssetHelper.getStateForAsset(cyclos, "incubation").getNextAssetState();
		assertEquals("1", level1.name);
		assertEquals(3, level1.getCost(ResourceType.CRYSTAL).quantity);
		assertEquals(5, level1.getReward(ResourceType.SILVER).quantity);
		assertEquals(3, level1.getSpeedupCost(ResourceType.CRYSTAL).quantity);

		int monsters = 0;
		for (Asset monster : AssetHelper.getAssetCategory("monsters").assets) {
			assertEquals("monsters", monster.assetCategory.id);
			monsters++;
		}
		assertEquals(5, monsters);
		assertEquals(3, AssetHelper.getBreedingParameter("base1", "base2").values.size());

		Asset limited = AssetHelper.getAsset("Snowgleam");
		assertTrue(AssetHelper.getLimitedEditionMonsters().contains(limited));
		assertTrue(limited.isLimitedEdition());
		assertTrue(limited.getEndTime() > limited.getStartTime());
		assertFalse(cyclos.isLimitedEdition());
		assertEquals(0, cyclos.getEndTime());
		assertTrue(AssetHelper.getAsset("Goldhorn").isCollectorEdition());
		assertEquals("Goldhorn", AssetHelper.getAllDbEntries(CollectorEdition.class, 1).get(0).assetid);
		assertFalse(cyclos.isCollectorEdition());
	}

	@Test
	public void activitiesLevelsAndPlansAreFound() throws Exception {
		load();
		Activity harvest = Activity.findActivity(Config.ActivityName.HARVEST);
		assertEquals("harvest", harvest.getAction());
		assertSame(harvest, Activity.findActivity(Config.ActivityName.HARVEST));
		assertEquals(harvest, AssetHelper.getActivityDao().queryForId("harvest"));

		assertEquals(10, AssetHelper.getMaxLevel());
		assertFalse(AssetHelper.getLevel(2).getRewards().isEmpty());
		assertEquals(500, AssetHelper.getDailyBonus(5).resourceSilver);
		assertEquals("goldpile", AssetHelper.getPlanByMarketId("goldpile").marketid);
	}

	@Test
	public void aPendingDownloadIsQueuedOnceAndRemoved() {
		AssetHelper.init();
		PendingDownload.pushDownloadIntoDb(new PendingDownload("rooms", "shopx.png", "rooms/shopx.png", 3));
		PendingDownload.pushDownloadIntoDb(new PendingDownload("rooms", "shopx.png", "rooms/shopx.png", 1));

		List<PendingDownload> queued = AssetHelper.getAllPendingDownloads(0, 30);
		assertEquals(1, queued.size());
		assertEquals(1, queued.get(0).minLevel);

		PendingDownload.removeDownloadFromDb(queued.get(0).id);
		assertTrue(AssetHelper.getAllPendingDownloads(0, 30).isEmpty());
	}
}
