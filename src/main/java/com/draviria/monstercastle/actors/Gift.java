package com.draviria.monstercastle.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.draviria.backend.ServerAction;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.GuidedTaskGroup;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetCategory;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.GameParameter;
import com.draviria.monstercastle.db.UserAsset;
import com.draviria.monstercastle.db.market.RoomItem;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A room-like actor that spawns on free map tiles and gives its state's rewards when tapped.
 */
public class Gift extends Room {
    // A map of gift places that are available to host new gifts.
    // When a gift is opened, its tiles are added back to the map.
    public static Map<Vector2, Integer> giftSpacesAvailable = new HashMap<Vector2, Integer>();

    // The server time when the last gift was spawned
    public static long lastGiftTime = 0;

    // The time between gift spawnings
    public static long giftSpawningPeriod = 0;

    public static final String LAST_GIFT_TIME = "lastGiftTime";
    public static final String PROBABILITY_PROPERTY = "probability";
    public static final String GIFTS = "gifts";
    private ParticleEffectAnimator splashAnimator;

    private static final String TAG = Gift.class.getSimpleName();

    // The maximum ratio of available spaces containing gifts
    public static float maximumGiftRatio = 0;

    private static int currentLevel = 0;

    private static List<Asset> giftAssets = new ArrayList<Asset>();

    private static float[] probabilityArray = null;

    private static boolean equiprobable = false;

    public Gift(String id, RoomItem marketObj, AssetState state, int xpos, int ypos, long roomCompletionTime) {
        super(id, marketObj, state, xpos, ypos, roomCompletionTime);
    }


    /**
     * Only one gift is created per call, because giftSpacesAvailable is not changed here. Missed
     * periods still push lastGiftTime forward.
     */
    public static void generateGifts() {
        if (GameStage.serverEpochTimeAtSessionStart == 0) {
            // Server time is not known yet
            return;
        }
        long currentServerTime = GameStage.getServerTime();
        // The first call only loads or seeds lastGiftTime, so no gift appears until a later
        // refresh.
        if (lastGiftTime == 0) {
            // Initialize the lastGiftTime from the user, if possible
            getLastGiftTime(currentServerTime);
            return;
        }
        if (giftSpawningPeriod == 0) {
            getGiftSpawningPeriod();
        }
        // Come back later if too soon!
        boolean setLastGiftTime = false;
        // A period of 0 would loop forever while a location keeps being found. A parameter of "0"
        // is accepted by the parser and would give that period.
        while (currentServerTime - lastGiftTime >= giftSpawningPeriod) {
            // Time to get some gifts!
            setLastGiftTime = true;
            // Schedule the next gift spawning, before other conditions are analyzed
            lastGiftTime += giftSpawningPeriod;
            // Choose an empty space from the current list
            Vector2 gamePos = getGiftLocation();
            if (gamePos == null) {
                // No Gift spawned. Try in the next refresh cycle.
                break;
            }
            createGift(gamePos);
        }
        // Resets to now, so periods left over from the loop are dropped instead of catching up.
        if (setLastGiftTime) {
        	setLastGiftTime(currentServerTime);
        }
    }

	private static void getLastGiftTime(long currentServerTime) {
		String lastGiftTimestamp = User.getUser().getLastGiftTime();
		// A parse failure leaves lastGiftTime at 0, so loading is retried on the next call.
		if ("".equals(lastGiftTimestamp)) {
		    setLastGiftTime(currentServerTime);
		} else {
		    try {
		        lastGiftTime = Long.parseLong(lastGiftTimestamp);
		    } catch (Exception e) {
		        // Dud lastGiftTime
		    }
		}
	}

    private static void getGiftSpawningPeriod() {
        // Try to get this onetime game parameter value
        String parameterValue = GameParameter.getParameterValue("gift_spawning_period");
        try {
            // The default is 1800, in the same units as getServerTime.
            giftSpawningPeriod = Long.parseLong(parameterValue);
        } catch (Exception e) {
            // Dud gift_spawning_period parameter, Use default value
            giftSpawningPeriod = 1800;
        }
    }

    private static void setLastGiftTime(long currentServerTime) {
        lastGiftTime = currentServerTime;
        User.getUser().setLastGiftTime(Long.toString(lastGiftTime));
    }

    
    private static void createGift(Vector2 gamePos) {
		// When spawning is blocked here the time slot is still used up by the caller.
		if (!GameStage.isActiveMode() || GuidedTaskGroup.isFueActive() || Config.VISITING_NEIGHBOR) {
			return;
		}

		Asset randomGiftAsset = getGiftAsset();
		if (randomGiftAsset == null) {
			return;
		}

		AssetState giftItemState = AssetHelper.getStateForAsset(
				randomGiftAsset, "finished");

		if (giftItemState == null) {
			// No finished state for this asset
			return;
		}
		RoomItem giftItem = RoomItem.getInstance(randomGiftAsset);
		if (UserAsset.isNextIdValid()) {
			Gift gift = new Gift("" + UserAsset.getNextAssetId(), giftItem,
					giftItemState, (int) gamePos.x, (int) gamePos.y, GameStage.getServerTime());
            GameStage.gameStage.addActor(gift);

            ServerApi.takeAction(ServerAction.ADD_GIFT, gift, UserResource.getDiffResources());
        }
    }
    
    private static Asset getGiftAsset() {
        // The gift list and weights are rebuilt whenever the player's level changes.
        if (currentLevel != UserResource.getInt(ResourceType.LEVEL)) {
            // Do this before the first gift is added in the current level
            // When we level up, the probability map/array will have to be reconstructed
            // after getting the new gift assets
            currentLevel = UserResource.getInt(ResourceType.LEVEL);
            AssetCategory category = AssetHelper.getAssetCategory(GIFTS);
            giftAssets = AssetHelper.getAllAssetsForCategory(category, currentLevel);
            probabilityArray = null;
        }
        if (giftAssets == null || giftAssets.isEmpty()) {
            return null;
        }
        if (probabilityArray == null) {
            probabilityArray = new float[giftAssets.size()];
            equiprobable = false;
            float probabilitySum = 0;
            for (int i = 0; i < giftAssets.size(); i++) {
                String probabilityString = giftAssets.get(i).getProperty(PROBABILITY_PROPERTY);
                // One unparsable weight makes every gift equally likely. Weights are normalised by
                // their sum, so weights 1 and 3 give 0.25 and 0.75.
                try {
                	float probability = Float.parseFloat(probabilityString);
                	probabilitySum += probability;
					probabilityArray[i] = probability;
                } catch (Exception e) {
					equiprobable = true;
					break;
				}
            }
            if (!equiprobable) {
            	for (int i = 0; i < probabilityArray.length; i++) {
            		probabilityArray[i] /= probabilitySum;
            		Gdx.app.log(TAG, "Probability of " + giftAssets.get(i).id + ": " + probabilityArray[i]);
            	}
            }
        }
        float randomValue = (float)(Math.random());
        if (equiprobable) {
	        // Return the gift asset at random from the list of gift assets for this level
        	int random = (int) (randomValue * giftAssets.size());
        	return giftAssets.get(random);
        } else {
        	float cumulativeProbability = 0;
        	for (int i = 0; i < probabilityArray.length; i++) {
				cumulativeProbability += probabilityArray[i];
				// Float rounding can leave the total slightly under 1, so a random value near 1
				// may match nothing and return null.
				if (randomValue <= cumulativeProbability) {
					return giftAssets.get(i);
				}
			}
        }
		return null;
    }

    public static Vector2 getGiftLocation() {
        // Get the maximum gift ratio from the game parameters. Multiply by number of available spaces
        // Place a gift only if the no: gift places available is within this maximum.

        if (maximumGiftRatio == 0) {
            getMaximumGiftRatio();
        }

        int giftlessSpaces = GameStage.spacesAvailable.size();
        // With ratio 0.5 and 20 free spaces the criterion is 10. No gift is placed once at least
        // 10 spaces are not in giftSpacesAvailable.
        int giftSpacesCriterion = (int) (maximumGiftRatio * giftlessSpaces);

        // if the number of gift spaces is more than giftSpacesCriterion, return
        if (giftSpacesCriterion <= (giftlessSpaces - giftSpacesAvailable.size())) {
            return null;
        }

        // Get a random index between 0 and giftSpacesAvailable.size() - 1
        int randomIndex = (int) (Math.random() * giftSpacesAvailable.size());

        // The following statement gets the absolute position location of a gift space
        Vector2 gamePos = (Vector2) giftSpacesAvailable.keySet().toArray()[randomIndex];
        return gamePos;
    }

    /**
     * A parsed value of 0 is re-read on every call, because 0 means not loaded.
     */
    private static void getMaximumGiftRatio() {
        // Try to get this onetime game parameter value
        String parameterValue = GameParameter.getParameterValue("maximum_gift_ratio");
        try {
            maximumGiftRatio = Float.parseFloat(parameterValue);
        } catch (Exception e) {
            // Dud maximum_gift_ratio parameter, Use default value
            maximumGiftRatio = 0.5f;
        }
    }

	@Override
	public void tap(int count) {
		if (GameStage.isActiveMode()) {
			GameSound.getSound("XP_HARVEST").playSound();
			if (splashAnimator == null) {
				splashAnimator = new ParticleEffectAnimator("particleEffects/opengift", x
						+ width / 2, y + height / 2);
			}
			animations.addActor(splashAnimator);
			splashAnimator.setListener(this);
			splashAnimator.effect.start();
			UserResource.giveReward(state);
			UiStage.uiStage.showRewardsAnimations(state, this);
			// removeGift sends REMOVE_GIFT and also restarts the spawn timer from now.
			removeGift();
			visible = false;
		}
	}

	private void removeGift() {
	    ServerApi.takeAction(ServerAction.REMOVE_GIFT, this, UserResource.getDiffResources());
	    long currentServerTime = GameStage.getServerTime();
		setLastGiftTime(currentServerTime);
	}

	/**
	 * Runs when the splash effect ends. It puts the gift's tiles back into the free-space pool.
	 */
	public void onComplete() {
		if (splashAnimator != null) {
			splashAnimator.remove();
		}
		GameStage.removeRoom(this, false);
        for (int i = 0; i < this.getTilesX(); i++) {
            for (int j = 0; j < this.getTilesY(); j++) {
                Vector2 newGiftEmptySpace = new Vector2(mapX + i, mapY + j);
                giftSpacesAvailable.put(newGiftEmptySpace, 1);
            }
        }
	}

	public static Vector2 tmp = new Vector2();

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (!Config.VISITING_NEIGHBOR) {
			if (GameStage.isActiveMode()) {
				super.draw(batch, parentAlpha);
			}
			for (int i = 0; i < this.getTilesX(); i++) {
				for (int j = 0; j < this.getTilesY(); j++) {
					// Get the x,y of the cell
					// Absolute coordinates
					tmp.set(mapX
							+ i, mapY + j);
					// If any of the gift's tiles becomes occupied, the gift is removed. This check
					// runs on every draw, not only when tapped.
					if (GameStage.Map[(int) tmp.x][(int) tmp.y] != 0) {
						removeGift();
						GameStage.removeRoom(this, false);
					}
				}
			}
		}
	}

	@Override
	public boolean manageExclamIcon() {
		return false;
	}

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

    /**
     * Clears all shared gift state so the next session reloads its parameters and timers.
     */
    public static void resetStaticVariables() {
        giftSpacesAvailable.clear();
        lastGiftTime = 0;
        giftSpawningPeriod = 0;
        maximumGiftRatio = 0;
        currentLevel = 0;
        if (giftAssets != null) {
            giftAssets.clear();
        }
        probabilityArray = null;
        equiprobable = false;
    }
}
