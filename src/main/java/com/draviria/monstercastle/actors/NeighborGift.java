/*
 * Places harvestable gift rooms in a neighbour's castle while the player visits and tracks them in
 * shared static state. showNeighborGifts runs once per visit through getGiftsForNeighbor. That
 * method moves existing gifts onto free rooms and creates more, up to maxGiftsPerNeighbor, with
 * assets picked by weighted chance. Tapping a finished gift gives its reward and switches it to
 * the construction state, and stopLoading later makes it finished again with a new asset. Each
 * change is sent through ServerApi. dispose or clearGiftsFromGameStage must reset the static sets
 * before another visit can show gifts.
 */
package com.draviria.monstercastle.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.db.Activity;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.GameParameter;
import com.draviria.monstercastle.db.market.RoomItem;
import com.draviria.monstercastle.db.quests.PropertyActivityTask;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.social.SocialBanner;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.user.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class NeighborGift extends Room{
	public static final String LAST_NeighborGift_TIME = "lastNeighborGiftTime";
	public static final String LEVEL_PROPERTY = "level";
	public static final String PROBABILITY_PROPERTY = "probability";
	/**
	 * Scales the user id to seed the gift id range when the user has no gifts yet, so user 42
	 * starts at 4200000.
	 */
	private static final long MULTIPLIER = 100000;
	private static final String TAG = NeighborGift.class.getSimpleName();
	public static final String NEIGHBOR_GIFTS = "neighbor_gifts";
	
	/**
	 * Every constructed gift adds itself here, so the set holds both restored gifts and freshly
	 * generated ones.
	 */
	public static Set<NeighborGift> giftsForNeighbor = new HashSet<NeighborGift>();
	/**
	 * Only the gifts actually added to the stage; hasFinishedGifts and getRegeneratingTime scan
	 * this set.
	 */
	public static Set<NeighborGift> giftsInGameStage = new HashSet<NeighborGift>();
	private static String FINISHED_STATE = "finished";
	private static String CONSTRUCTION_STATE = "construction";
	
	public static List<Asset> validNeighborGiftAssets = null;
	public static SortedSet<Long> giftRegeneratingTimes = new TreeSet<Long>();
	private static int maxGiftsPerNeighbor = GameParameter.getmaxGiftsPerNeighbor();
	
	/**
	 * Rooms already holding a gift during this visit, so the placement helpers avoid putting two
	 * gifts in one room.
	 */
	private static Set<Room> currentOccupiedRooms = new HashSet<Room>();
	/**
	 * Normalised weights parallel to validNeighborGiftAssets; set to null whenever that list is
	 * rebuilt so the weights are recomputed.
	 */
	private static float probabilityArray[] = null;
	private static boolean equiprobable = false;
	public static Vector2 tmp = new Vector2();
	private static boolean testGiftAdded = false;
	/**
	 * Guards showNeighborGifts so gifts are added to the stage once until a clear or dispose
	 * resets it.
	 */
	public static boolean alreadyShown = false;
	private static Random rand = new Random(System.currentTimeMillis());
	private static long maxGiftId = 0;
	private static int currentLevel = 0;
	private static GameAssetManager.TextureAsset giftTexture = null;
	
	private List<ParticleEffectAnimator> splashAnimators = new ArrayList<ParticleEffectAnimator>();
	
	public NeighborGift(String id, RoomItem marketObj, AssetState state, int x, int y, long stateStartTime) {
		super(id, marketObj, state, x, y, stateStartTime);
		giftsForNeighbor.add(this);
	}
	
	/**
	 * Resets all static gift state and drops the cached texture so the next use rebuilds
	 * everything.
	 */
	public static void dispose() {
		giftsForNeighbor.clear();
		if (validNeighborGiftAssets != null) {
			validNeighborGiftAssets.clear();
		}
		validNeighborGiftAssets = null;
		currentOccupiedRooms.clear();
		giftsInGameStage.clear();
		giftRegeneratingTimes.clear();
		alreadyShown = false;
		SocialBanner.dispose();
		giftTexture = null;
	}

	/**
	 * Takes gifts off the stage and resets placement state, so a later showNeighborGifts places
	 * gifts from scratch.
	 */
	public static void clearGiftsFromGameStage(String userId) {
		for (NeighborGift nGift : giftsForNeighbor) {
				GameStage.gameStage.removeActor(nGift);
		}
		giftsForNeighbor.clear();
		currentOccupiedRooms.clear();
		alreadyShown = false;
		giftsInGameStage.clear();
		giftRegeneratingTimes.clear();
	}
	
	public static List<Asset> getAllNeighborGiftAssets() {
		// Rebuilds the list when none is cached or currentLevel differs from the user's level,
		// keeping only assets whose level property is at or below the user's level; assets without
		// a level property are skipped.
		if (validNeighborGiftAssets == null || currentLevel != UserResource.get(ResourceType.LEVEL)) {
			validNeighborGiftAssets = new ArrayList<Asset>();
			int maxAssets = 10000;
			List<Asset> temp = AssetHelper.getAllAssetsForCategory(AssetHelper.getAssetCategory(NEIGHBOR_GIFTS), maxAssets);
			for (Asset giftAsset : temp) {
				String levelProperty = giftAsset.getProperty(LEVEL_PROPERTY);
				if (levelProperty != null) {
					int unlockLevel = Integer.parseInt(levelProperty);
					if ((unlockLevel <= UserResource.get(ResourceType.LEVEL))) {
						validNeighborGiftAssets.add(giftAsset);
					}
				}
			}
			probabilityArray = null;
		}	
		int currUserLevel = UserResource.getInt(ResourceType.LEVEL);
		return validNeighborGiftAssets;
	}
	
	@Override
	protected GameAssetManager.TextureAsset getTextureAsset() {
		// The finished texture is created once and shared by all gifts; in any other state the
		// gift draws NULLROOM, so a harvested gift looks empty.
		if (giftTexture == null) {
			giftTexture = new GameAssetManager.TextureAsset("neighbor_gifts/neighborgift_finished.png", 256, 256);
		}
		return state.name.equals(FINISHED_STATE) ? giftTexture : FixedGameAsset.NULLROOM;
	}
	
	/**
	 * Returns the gifts to show, each moved onto a room. With a cap of 5 and 3 existing gifts, 2
	 * new ones are generated; generated gifts pick their own room and are reported to the server.
	 */
	public static Set<NeighborGift> getGiftsForNeighbor(long userId) {
		Set<NeighborGift> placeGiftsSet = placeNeighborGifts(giftsForNeighbor);
		
		if (giftsForNeighbor.size() < maxGiftsPerNeighbor) {
			int remainingGifts = maxGiftsPerNeighbor - giftsForNeighbor.size();
			
			for (int i = 0; i < remainingGifts; i++) {
				NeighborGift nGift = NeighborGift.generateNeighborGift(userId);
				if (nGift != null)
					placeGiftsSet.add(nGift);
			}
		}
		
		// Existing gifts that the random placement could not seat get the first free room found by
		// a scan; the method stops at the first gift for which no room is left.
		if (placeGiftsSet.size()<giftsForNeighbor.size()) {
			for (NeighborGift nGift : giftsForNeighbor) {
				if(!placeGiftsSet.contains(nGift)) {
					Room r = NeighborGift.getUnoccupiedRoom();
					if (r != null) {
						nGift.x = r.x;
						nGift.y = r.y;
						currentOccupiedRooms.add(r);	
						placeGiftsSet.add(nGift);
					} else {
						return placeGiftsSet;
					}
				}
			}
		}
		
		return placeGiftsSet;
	}
	
	private static Set<NeighborGift> placeNeighborGifts(Set<NeighborGift> giftsForNeighbor) {
		Set<NeighborGift> placeGiftsSet = new HashSet<NeighborGift>();
		for(NeighborGift nGift : giftsForNeighbor) {
			Room r = NeighborGift.getRandomUnoccupiedRoom();				
			if (r != null) {
				nGift.x = r.x;
				nGift.y = r.y;
				currentOccupiedRooms.add(r);
				placeGiftsSet.add(nGift);
			} 	
		}
		return placeGiftsSet;
	}
	
	/**
	 * userId must be numeric, as Long.parseLong throws otherwise; at most maxGiftsPerNeighbor
	 * gifts are added to the stage even if more were placed.
	 */
	public static void showNeighborGifts(String userId) {
		if (alreadyShown) {
			return;
		}
		long neighborId = Long.parseLong(userId);
		Set<NeighborGift> nGifts = getGiftsForNeighbor(neighborId);
		int i = 0;
		for (NeighborGift nGift : nGifts) {
			if (i++ < maxGiftsPerNeighbor) {
				GameStage.gameStage.addActor(nGift);
				giftsInGameStage.add(nGift);
			}
		}
		alreadyShown = true;
	}
	
	/**
	 * Returns null when no asset is picked, the asset has no finished state, or no free room is
	 * found; in the last case an id has still been consumed.
	 */
	private static NeighborGift generateNeighborGift(long userId) {	
		Asset nGiftAsset = getNeighborGiftAsset();
		if (nGiftAsset != null) {
			AssetState stateOfAsset = AssetHelper.getStateForAsset(nGiftAsset, FINISHED_STATE);
			if (stateOfAsset != null) {
				RoomItem roomItem = RoomItem.getInstance(nGiftAsset);
				Room r = NeighborGift.getRandomUnoccupiedRoom();
				NeighborGift nGift = null;
				String id = "" + getNextNeighborGiftId();
				if (r != null) {
					nGift = new NeighborGift(id, roomItem, stateOfAsset, getX(r), getY(r),
							GameStage.getServerTime());
					currentOccupiedRooms.add(r);
					ServerApi.updateNeighborGifts(nGift, true);
				}
				return nGift;
			}
		}
		return null;
	}
	
	/**
	 * First-fit scan over every room group, using a label to leave both loops at the first
	 * non-gift Room not yet occupied.
	 */
	public static Room getUnoccupiedRoom() {
		Room room = null;		
		List<Group> groups = GameStage.roomsGroup.getGroups();
GROUP:	for (Group g : groups) {
			for (Actor actor : g.getActors()) {
				if (actor instanceof Room) {
					if (!(actor instanceof NeighborGift)) {
						if (!currentOccupiedRooms.contains((Room) actor)) {
							room = (Room) actor;
							break GROUP;
						}
					}
				}
			}
		}
		return room;
	}
	
	/**
	 * Picks one random group and returns its first Room actor that is not a gift, or null if there
	 * are no groups or no such actor.
	 */
	public static Room getRandomRoom() {
		List<Group> groups = GameStage.roomsGroup.getGroups();
		Room room = null;
		if (groups.isEmpty()) {
			return room;
		}
		
		int size = groups.size();
		int pos = rand.nextInt(size);
		Group g = groups.get(pos);
		for (Actor actor : g.getActors()) {
			if (actor instanceof Room) {
				if (!(actor instanceof NeighborGift)) {
					room = (Room)actor;
					break;
				}
			}
		}
		
		return room;
	}
	
	private static Room getRandomUnoccupiedRoom() {
		Room room = null;
		
		// Tries at most as many times as there are room groups plus nurseries; the do-while makes
		// at least one attempt even when both are empty.
		int i = (GameStage.roomsGroup.getGroups().size()) +
				(GameStage.nurseriesGroup.getActors().size());

		do{
			room = getRandomRoom();
			i--;
		} while((room == null || currentOccupiedRooms.contains(room)
				|| room instanceof Gift || room instanceof NeighborGift) && i>0);
		
		// Lobby is rejected only after the loop, so a last draw that lands on a lobby gives null
		// rather than another try.
		if (currentOccupiedRooms.contains(room) || room instanceof Gift || room instanceof NeighborGift || room instanceof Lobby) {
			room = null;
		}
		return room;
	}
	
	/**
	 * Turns a pixel position into a 256-wide cell index, so x 768 becomes 3; generateNeighborGift
	 * passes these indexes to the constructor.
	 */
	private static int getX(Room room) {
		int x = (int)room.x / 256;
		return x;
	}
	
	private static int getY(Room room) {
		int y = (int)room.y / 256;
		return y;
	}

	// Picks an asset weighted by its probability property, or uniformly if any probability is unreadable.
	private static Asset getNeighborGiftAsset() {
		if (validNeighborGiftAssets == null)
			getAllNeighborGiftAssets();
		if (validNeighborGiftAssets.isEmpty())
			return null;
		
		// Weights are read once per asset list. If any probability property fails to parse, the
		// uniform pick is used and the partly filled array is ignored.
		if (probabilityArray == null) {
			probabilityArray = new float[validNeighborGiftAssets.size()];
			equiprobable = false;
			String probabilityStr = null;
			float probability = 0f, totalProbability = 0;
			for (int i = 0; i < validNeighborGiftAssets.size(); i++) {
				probabilityStr = validNeighborGiftAssets.get(i).getProperty(PROBABILITY_PROPERTY);
				try{
					probability = Float.parseFloat(probabilityStr);
					totalProbability += probability;
					probabilityArray[i] = probability;
				}catch(Exception e) {
					equiprobable = true;
					break;
				}
			}	
			// Divides each weight by the total, so raw weights 2, 1 and 1 become 0.5, 0.25 and
			// 0.25.
			if (!equiprobable) {
				for (int i = 0; i < probabilityArray.length; i++) {
					probabilityArray[i] = probabilityArray[i]/totalProbability;
					Gdx.app.log(TAG, "Probability of " + validNeighborGiftAssets.get(i).id+": "+probabilityArray[i]);
				}
			}
		}
			
		float random = (float) Math.random();
		if (!equiprobable) {
			float sum = 0;
			// Walks the cumulative sum. With weights 0.5, 0.25 and 0.25 and a random value of 0.6,
			// the sum reaches 0.75 at index 1. If rounding leaves the total below the random
			// value, null is returned.
			for (int i = 0; i < probabilityArray.length; i++) {
				sum = sum + probabilityArray[i];
				if (random <= sum) {
					return validNeighborGiftAssets.get(i);
				}	
			}
			return null;
		}
		
		// Math.random is below 1, so the index stays below size; with 4 assets and 0.6 it is 2.
		int indexOfAssetArray = (int)(validNeighborGiftAssets.size()*random);
		return validNeighborGiftAssets.get(indexOfAssetArray);
	}
	
	private void moveToConstructionState() {
		Asset asset = state.asset;
		AssetState currState = asset.getAssetState(CONSTRUCTION_STATE);
		setState(currState);
		// Seconds, as a new gift sends it and as UserNeighborGift reads it back.
		stateStartTime = GameStage.getServerTime();
		ServerApi.updateNeighborGifts(this);
	}
	
	/**
	 * Reads the id of the user held by the Game input processor; -1 is returned when the id cannot
	 * be parsed.
	 */
	public static long getNeighborUserId() {
		long neighborUserId = -1;
		Game game = (Game)Gdx.input.getInputProcessor();
		try{
			neighborUserId = Long.parseLong(game.user.id);
		}catch(Exception e) {
			
		}
		return neighborUserId;
	}

	/**
	 * Pre-increments, so the first id after initializeMaxGiftId(0) for user 42 is 4200001.
	 */
	private static long getNextNeighborGiftId() {
		return ++maxGiftId;
	}
	
	/**
	 * A maximum of 0 means no earlier gifts, so ids start at userId times MULTIPLIER; otherwise
	 * numbering continues past the highest stored id.
	 */
	public static void initializeMaxGiftId(long maxIdOfNeighborGift) {
		if (maxIdOfNeighborGift == 0) {
			maxGiftId = Long.parseLong(User.getUserId()) * MULTIPLIER;
		} else {
			maxGiftId = maxIdOfNeighborGift;
		}
	}

	/**
	 * Harvest only works in active mode, while visiting a neighbour and on a finished gift.
	 * Because the state then switches to construction, further taps do nothing until stopLoading
	 * finishes it again.
	 */
	@Override
	public void tap(int count) {
		if (GameStage.isActiveMode()) {
			if (state.name.equalsIgnoreCase(FINISHED_STATE)) {
				if (Config.VISITING_NEIGHBOR) {
					GameSound.getSound("XP_HARVEST").playSound();
					startParticleEffects();
					UserResource.giveReward(state, true);
					PropertyActivityTask.notifyQuestTask(marketObj, Activity.findActivity(Config.ActivityName.HARVEST).getAction());
					UiStage.uiStage.showRewardsAnimations(state, this);
					moveToConstructionState();
				}
			}
		}
	}
	
	/**
	 * The three animators are built once, centred on the gift, and reused on later taps; this gift
	 * is set as their listener so onComplete can detach them.
	 */
	private void startParticleEffects() {
		if (splashAnimators.isEmpty()) {
			float atX = x + width / 2;
	        float atY = y + height / 2;
	        splashAnimators.add(new ParticleEffectAnimator("particleEffects/piece2", atX, atY));
	        splashAnimators.add(new ParticleEffectAnimator("particleEffects/piece3", atX, atY));
	        splashAnimators.add(new ParticleEffectAnimator("particleEffects/piece5", atX, atY));
		}
        
        for(ParticleEffectAnimator splashAnimator : splashAnimators){
                animations.addActor(splashAnimator);
                splashAnimator.setListener(this);
                splashAnimator.effect.start();
        }
	}
	
	@Override
	public void onComplete() {
		// Detaches every splash animator once an effect completes; they stay in the list for
		// reuse.
		if (!splashAnimators.isEmpty()) {
			for(ParticleEffectAnimator splashAnimator : splashAnimators){
                splashAnimator.remove();
        }
		}
        
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// Gifts are drawn only in active mode while visiting a neighbour, so they are hidden
		// otherwise even if they are still on the stage.
		if (GameStage.isActiveMode() && Config.VISITING_NEIGHBOR) {
			super.draw(batch, parentAlpha);
		}
		
	}
	
	/**
	 * When the wait ends, the gift becomes visible and finished with a freshly chosen weighted
	 * asset. It falls back to its current asset when none is picked, then sends the new state to
	 * the server.
	 */
	@Override
	public void stopLoading() {
		super.stopLoading();
		visible = true;
		Asset asset = getNeighborGiftAsset();
		if (asset == null) {
			asset = state.asset;
		}
		AssetState currState = AssetHelper.getStateForAsset(asset, FINISHED_STATE);
		setState(currState);
		
		ServerApi.updateNeighborGifts(this);
	}
	
	@Override
	public void startConstructing() {
		//do nothing
	}
	
	@Override
	public boolean manageExclamIcon() {
		return false;
	}

	/**
	 * Takes every touch down so the touch belongs to this gift; drag and release are ignored.
	 */
	@Override
	public boolean touchDown(float x, float y, int pointer) {
		return true;
	}

	@Override
	public void touchDragged(float x, float y, int pointer) {

	}

	@Override
	public void touchUp(float x, float y, int pointer) {
	}

	public static boolean hasFinishedGifts() {
		for (NeighborGift nGift : giftsInGameStage) {
			if (nGift.state.name.equalsIgnoreCase(FINISHED_STATE)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Rebuilds the sorted set of loading end times and returns the earliest, or 0 when no gift is
	 * shown; ends of 500 and 300 give 300.
	 */
	public static long getRegeneratingTime() {
		giftRegeneratingTimes.clear();
		for (NeighborGift nGift : giftsInGameStage) {
			giftRegeneratingTimes.add(nGift.getFinalTimeForLoading());
		}
		return giftRegeneratingTimes.isEmpty() ? 0 : giftRegeneratingTimes.first();
	}
	
}
