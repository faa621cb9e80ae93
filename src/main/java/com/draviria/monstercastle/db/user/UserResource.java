/*
 * Keeps one total per resource type in an array indexed by ResourceType ordinal, with one shared
 * instance for the player and one for a visited neighbour. The static helpers act on the player's
 * instance. addResource updates a total, refreshes the HUD, runs level-up or popularity-tier
 * handling, and then notifies quest tasks. A snapshot of the totals lets getDiffResources report
 * the change since the last report plus any pendingDiff. The snapshot is retaken by
 * getDiffResources, getResources and setLastResources, and init must run before the first
 * getDiffResources because the snapshot map is null until then.
 */
package com.draviria.monstercastle.db.user;

import com.draviria.backend.ServerAction;
import com.draviria.general.AdNetworkConfig;
import com.draviria.general.Config;
import com.draviria.general.GamePreference;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.actors.VisitorGroup;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.backend.ServerConfig;
import com.draviria.monstercastle.backend.Utility;
import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.AssetStateReward;
import com.draviria.monstercastle.db.Level;
import com.draviria.monstercastle.db.LevelReward;
import com.draviria.monstercastle.db.PopularityCap;
import com.draviria.monstercastle.db.UserDataWrapper;
import com.draviria.monstercastle.db.quests.ActivityTaskType;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.quests.ResourceActivityTaskType;
import com.draviria.monstercastle.gamecircle.GameAchievement;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.UiHelper;
import com.draviria.monstercastle.user.User;
import com.draviria.monsterpark.GameActivity;
import com.draviria.util.CrossPromoGame;

import java.util.HashMap;
import java.util.Map;

/*
 * This class stores all the resource associated with user
 * 
 * 
 */
public class UserResource {

	/**
	 * Extra per-type amounts added into the next getDiffResources result, after which this is set
	 * back to null; a type missing from the map adds nothing.
	 */
	public static HashMap<ResourceType, Long> pendingDiff = null;
	/**
	 * Snapshot of the player's totals, subtracted from current totals by getDiffResources.
	 */
	private static HashMap<ResourceType, Long> lastUserResources;
	private static UserResource userResource = null; // current user resources
	private Long[] array;
	/**
	 * Set while onXpChange grants a level's rewards, so an XP reward added then does not re-enter
	 * onXpChange through postAddResource.
	 */
	private boolean grantingLevelRewards = false;
	private static UserResource neighborResource = null; // current neighbor
															// resources

	private UserResource() {
		// Every type starts at 0, so getResource does not return null for a type never set.
		array = new Long[ResourceType.values().length];
		for (ResourceType r : ResourceType.values()) {
			array[r.ordinal()] = 0L;
		}
	}

	public static UserResource getInstance() {
		if (userResource == null)
			userResource = new UserResource();

		return userResource;
	}

	public static UserResource getNeighborInstance() {
		if (neighborResource == null)
			neighborResource = new UserResource();

		return neighborResource;
	}

	/**
	 * Records the current popularity tier so the next onPopularityChange compares against loaded
	 * totals, then takes the first snapshot.
	 */
	public static void init() {
		PopularityType.setLastPopularityType(getCurrentPopularityType());
		setLastResources();
	}

	public static Long get(ResourceType type) {
		return getInstance().getResource(type);
	}

	public static Integer getInt(ResourceType type) {
		return UiHelper.safeLongToInt(getInstance().getResource(type));
	}

	public static Long getNeighbor(ResourceType type) {
		return getNeighborInstance().getResource(type);
	}

	public static void consume(ResourceType type, int units) {
		getInstance().addResource(type, -units);
	}

	public static void add(ResourceType type, int units) {
		getInstance().addResource(type, units);
	}

	/**
	 * Writes the total directly, skipping the HUD refresh, level and popularity handling and quest
	 * notices that add triggers.
	 */
	public static void set(ResourceType type, long units) {
		getInstance().array[type.ordinal()] = units;
	}
	
	public static void setNeighbor(ResourceType type, long units) {
		getNeighborInstance().array[type.ordinal()] = units;
	}

	public Long getResource(ResourceType type) {
		return array[type.ordinal()];
	}

	/**
	 * This method will add particular resource to the user resource
	 * 
	 * @param type
	 *            Resource type
	 * @param units
	 *            units to be added
	 */
	public void addResource(ResourceType type, int units) {
		// No lower bound here: consuming 8 from 5 leaves -3; getResources later reports such a
		// total as 0.
		array[type.ordinal()] = array[type.ordinal()] + units;
		UiStage.getInstance().hud.updateScore();
		postAddResource(type, units);
		
		// A positive change counts as EARN and goes to achievements, a negative one counts as
		// SPEND with the negative units passed, and the POSSESS notice fires on every call,
		// including a zero change.
		if(units > 0)
		{
			QuestTask.notifyAction(ActivityTaskType.RESOURCE_ACTIVITY, type, ResourceActivityTaskType.EARN, units);
			GameAchievement.notify(type, ResourceActivityTaskType.EARN, units);
		}
		else if(units < 0)
		{
			QuestTask.notifyAction(ActivityTaskType.RESOURCE_ACTIVITY, type, ResourceActivityTaskType.SPEND, units);
		}
		
		QuestTask.notifyAction(ActivityTaskType.RESOURCE_ACTIVITY, type, ResourceActivityTaskType.POSSESS, units);		
	}

	/**
	 * This method will give user reward that an asset gives on the current
	 * level
	 * 
	 * @param assetState
	 *            the state given by asset on current level
	 */
	public static void giveReward(AssetState assetState) {
		giveReward(assetState, false);
	}

	public static void giveReward(AssetState assetState,boolean onlyAdd) {
		for (AssetStateReward assetStateReward : assetState.getRewards()) {
			// With onlyAdd, rewards of 0 or less are skipped; without it, a negative quantity is
			// added too, which subtracts.
			if(!onlyAdd || assetStateReward.quantity>0)
				add(assetStateReward.resource.getResourceType(), assetStateReward.quantity);
		}
	}

	private void postAddResource(ResourceType type, int units) {
		// While level rewards are being granted, XP changes do not start another level-up check.
		if (type.equals(ResourceType.XP)) {
			if (!grantingLevelRewards)
				onXpChange();			
		} else if (type.equals(ResourceType.POPULARITY)) {
			onPopularityChange();
		}
	}

	private void onXpChange() {

		// Example: at level 3 with XP reaching the minimum for level 5, the loop handles level 4
		// and then level 5, each time showing the popup, granting non-negative rewards and adding
		// 1 to LEVEL. It stops at a missing next level, at XP below the next minimum, or after the
		// max level id.
		if (get(ResourceType.LEVEL) <= Level.getMaxLevelId()) {

			int nextLevelId = getInt(ResourceType.LEVEL) + 1;
			Level nextLevel = Level.getLevelById(nextLevelId);

			while (nextLevel != null
					&& get(ResourceType.XP) >= nextLevel.getMinXp()) {
				UiStage.showLevelUpPopup(nextLevelId);
				Game.tapjoyInstance.notifyOnLevelChange(nextLevelId);
				ServerApi.takeAction(ServerAction.LEVEL_UPDATE, nextLevelId, true);
				if (Game.analyticsTracker != null && AdNetworkConfig.ANALYTICS_LEVEL_TRACKED.contains(nextLevelId))
				{
					Game.analyticsTracker.trackLevelUpgrade(nextLevelId);
				}
				// The flag covers only the rewards; LEVEL is raised after it is cleared.
				grantingLevelRewards = true;
				for (LevelReward levelReward : nextLevel.getRewards()) {
					int units = levelReward.getQuantity();
					ResourceType type = levelReward.getResource()
							.getResourceType();
					if (units >= 0)
						add(type, units);
				}
				grantingLevelRewards = false;
				add(ResourceType.LEVEL, 1);
				if(UiStage.marketTable!=null)
					UiStage.marketTable.refresh();
				UserDataWrapper.handlePacks();
				if(!Utility.boolify(User.getUser().getAppRated())){
					Game.app.showFiveStarPopup(getInt(ResourceType.LEVEL));
				}
				// Leaving here skips the next-level lookup and the download steps for the final
				// level reached.
				if(nextLevelId == Level.getMaxLevelId()){
					break;
				}
				nextLevelId++;
				nextLevel = Level.getLevelById(nextLevelId);
				
				if(!ServerConfig.REPLACE_LOCAL_DB)
					UserDownloads.downloadLevelUpAssets();
				
				UserDownloads.initPendingDownloads();
			}
		}// if max level is not reached by the current user
		// Runs even when no level was gained, so the stored level matches the current total after
		// any XP change.
		GamePreference.getPreferences().putLong(User.LEVEL,get(ResourceType.LEVEL));
		UiStage.hud.updateLevelProgressBar();
	}

	public static void processXPromoCampaign(int level) {
		// check for promotion
		Game.xPromoTask = CrossPromoGame.checkAndgetXPromoGame(level,Game.app.getContextObject(),true);
	}

	public static void onPopularityChange() {
		PopularityType lastPopularityType = PopularityType
				.getLastPopularityType();
		PopularityType currentPopularityType = getCurrentPopularityType();

		// Only a tier change does anything. The new tier is stored before VisitorGroup is told,
		// and quest tasks receive the new tier and every lower one, so HIGH sends MID, LOW and
		// HIGH.
		if (!lastPopularityType.equals(currentPopularityType)) {
			if(UiStage.hud!=null) {
				// Without a HUD, the meter and popup are skipped, but the tier is still stored and
				// notices still sent.
				UiStage.hud.setPopularityMeterImage(currentPopularityType.getImage());
				// Only the player's own park, once loaded, shows the change: a neighbour's park and a park
				// being loaded count their rooms and popularity anew.
				if (!Config.VISITING_NEIGHBOR && GameActivity.isUserDataInitialized())
					UiStage.showPopularityTypeChangePopup(lastPopularityType, currentPopularityType);
			}
			PopularityType.setLastPopularityType(currentPopularityType);
			onPopularityTypeChange();

			if (currentPopularityType.equals(PopularityType.LOW)) {
				QuestTask.notifyAction(ActivityTaskType.RESOURCE_ACTIVITY, ResourceType.POPULARITY, ResourceActivityTaskType.LOW);
			}
			
			if (currentPopularityType.equals(PopularityType.MID)) {
				QuestTask.notifyAction(ActivityTaskType.RESOURCE_ACTIVITY, ResourceType.POPULARITY, ResourceActivityTaskType.MID);
				QuestTask.notifyAction(ActivityTaskType.RESOURCE_ACTIVITY, ResourceType.POPULARITY, ResourceActivityTaskType.LOW);
			}

			if (currentPopularityType.equals(PopularityType.HIGH)) {
				QuestTask.notifyAction(ActivityTaskType.RESOURCE_ACTIVITY, ResourceType.POPULARITY, ResourceActivityTaskType.MID);
				QuestTask.notifyAction(ActivityTaskType.RESOURCE_ACTIVITY, ResourceType.POPULARITY, ResourceActivityTaskType.LOW);
				QuestTask.notifyAction(ActivityTaskType.RESOURCE_ACTIVITY, ResourceType.POPULARITY, ResourceActivityTaskType.HIGH);
			}
			
		}
	}

	public static PopularityType getCurrentPopularityType() {
		int popularity = getInt(ResourceType.POPULARITY);
		// Caps are exclusive upper bounds: with caps 100 and 300, a total of 99 is LOW, 100 is MID
		// and 300 is HIGH.
		return popularity < PopularityCap.getLowPopularityCap() ? PopularityType.LOW
				: popularity < PopularityCap.getMidPopularityCap() ? PopularityType.MID
						: PopularityType.HIGH;
	}

	public static void onPopularityTypeChange() {
		VisitorGroup.onPopularityTypeChange();
	}

	/**
	 * 
	 * @return HashMap containing difference b/w current and previous resources
	 */
	public static HashMap<ResourceType, Long> getDiffResources() {
		HashMap<ResourceType, Long> map = new HashMap<ResourceType, Long>();
		for (ResourceType r : ResourceType.values()) {
			// Needs lastUserResources set by init or setLastResources; e.g. current 50 minus
			// snapshot 30 gives 20.
			map.put(r, get(r) - lastUserResources.get(r));
			
			//If there is any pending diff then add that to report as well.
			if(pendingDiff!=null){
				Long pending = pendingDiff.get(r);
				if(pending!=null){
					// With a pending 5, the 20 above becomes 25.
					long sum=map.get(r) + pending;
					map.put(r, sum);
				}
			}
		}
		// Clearing pending and retaking the snapshot makes each change reported once.
		pendingDiff=null;
		
		setLastResources();
		return map;
	}

	/**
	 * This method stores all last resources values.
	 */
	public static void setLastResources() {
		if (lastUserResources == null)
			lastUserResources = new HashMap<ResourceType, Long>();
		for (ResourceType r : ResourceType.values()) {
			lastUserResources.put(r, get(r));
		}
	}
	
	/**
	 * Sets the snapshot to the current totals in the same way as setLastResources.
	 */
	public static void clearLastResources() {
		if (lastUserResources == null)
			lastUserResources = new HashMap<ResourceType, Long>();
		for (ResourceType r : ResourceType.values()) {
			lastUserResources.put(r, get(r));
		}
	}

	public static Map<ResourceType, Long> getResources() {
		Map<ResourceType, Long> map = new HashMap<ResourceType, Long>();
		for (ResourceType r : ResourceType.values()) 
		{
			// Negative totals are reported as 0, and the snapshot is then retaken, so a later
			// getDiffResources counts only changes made after this call.
			map.put(r, Math.max(get(r),0L));
		}
		
		setLastResources();
		return map;
	}
}
