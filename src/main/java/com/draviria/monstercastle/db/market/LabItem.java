/*
 * Maps lab-type market assets to purchasable items and room actors, and tracks how many of each
 * lab type the player owns in shared static counters. Purchases raise a counter and sales lower
 * it, and getLabAsset turns a type and its current count into the numbered asset for the next
 * build, so the counts decide which variant the market offers. Instances are cached per asset id
 * in labs. Textures are resolved from the variant's base asset, with the base nursery's finished
 * image as the fallback. dispose zeroes the counters but keeps the instance cache.
 */
package com.draviria.monstercastle.db.market;

import com.badlogic.gdx.Gdx;
import com.draviria.general.CrystalGeneratorState;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.actors.Babynator;
import com.draviria.monstercastle.actors.CrystalGenerator;
import com.draviria.monstercastle.actors.GameRoom;
import com.draviria.monstercastle.actors.GoldNursery;
import com.draviria.monstercastle.actors.GoldRomanceRoom;
import com.draviria.monstercastle.actors.Nursery;
import com.draviria.monstercastle.actors.RomanceRoom;
import com.draviria.monstercastle.actors.Room;
import com.draviria.monstercastle.assets.AssetType;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.assets.GameAssetManager.TextureAsset;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.GameParameter;
import com.draviria.monstercastle.gala.GalaRoom;
import com.draviria.monstercastle.inventory.InventoryRoom;
import com.draviria.monstercastle.slots.SlotRoom;
import com.draviria.monstercastle.stage.GameStage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LabItem extends RoomItem {
	private static final String CLASS_NAME  = "LabItem";

	/**
	 * Type ids also serve as asset-id prefixes, and numbered variants such as nursery2 are matched
	 * with startsWith. None of these ids is a prefix of another, which keeps the startsWith chains
	 * below unambiguous.
	 */
	public static final String NURSERY = "nursery";
	public static final String GOLDNURSERY = "goldnursery";
	public static final String CRYSTALGENERATOR = "crystalgenerator";
	public static final String GOLDCRYSTALGENERATOR = "goldcrystalgenerator";
	public static final String GAMEROOM = "gameroom";
	public static final String SLOTROOM = "slotroom";
	public static final String GALAROOM = "galaroom";
	public static final String ROMANCEROOM = "romanceroom";
	public static final String GOLDROMANCEROOM = "goldromanceroom";
	public static final String BABYNATOR = "babynator";
	public static final String INVENTORYROOM = "inventoryroom";
	/**
	 * Owned count per lab type, shared by all instances. confirmPurchase raises it, sellItem
	 * lowers it and dispose zeroes it. getLabAsset reads it to choose the next variant.
	 */
	public static int gameroomcount = 0;
	public static int nurserycount = 0;
	public static int goldnurserycount = 0;
	public static int crystalgeneratorcount = 0;
	public static int goldcrystalgeneratorcount = 0;
	public static int romanceroomcount = 0;
	public static int goldromanceroomcount = 0;
	public static int babynatorcount = 0;
	public static int slotroomcount = 0;
	public static int galaroomcount = 0;
	public static int inventoryroomcount = 0;
	public static  boolean nurseryUnderConstruction = false;
	
	/**
	 * Holds one LabItem per asset id and is filled by getInstance; dispose does not clear it.
	 */
	public static HashMap<String, LabItem> labs = new HashMap<String, LabItem>();
	
	public LabItem(Asset asset) {
		super(asset);
	}

	/**
	 * Returns the item for the next nursery build at the current count. It falls back to the gold
	 * nursery when no regular nursery asset resolves, and returns null when neither resolves.
	 */
	public static LabItem getNursery() {
		Asset asset = getLabAsset("nursery", nurserycount);
		LabItem labItem = null;
		if (asset != null)
			labItem = getInstance(asset);
		else {
			asset = getLabAsset("goldnursery", goldnurserycount);
			if (asset != null)
				labItem = getInstance(asset);	
		}
		return labItem;
	}
	
	/**
	 * Picks the room class by id prefix, so gold crystal generators also get a plain
	 * CrystalGenerator. Ids that match no lab type go to the RoomItem behaviour and skip the
	 * marking below.
	 */
	@Override
	public Room getNewRoomActor(String name, int i, int j) {
		Room room;
		if (asset.id.startsWith(NURSERY)) {
			room =  new Nursery(name,this, i, j);
		} else if (asset.id.startsWith(GOLDNURSERY)) {
			room =  new GoldNursery(name,this, i, j);
		} else if (asset.id.startsWith(CRYSTALGENERATOR)) {
			room =  new CrystalGenerator(name,this, i, j);
		} else if (asset.id.startsWith(GOLDCRYSTALGENERATOR)) {
			room =  new CrystalGenerator(name,this, i, j);
		} else if (asset.id.startsWith(ROMANCEROOM)) {
			room =  new RomanceRoom(name,this, i, j);
		} else if (asset.id.startsWith(GOLDROMANCEROOM)) {
			room =  new GoldRomanceRoom(name,this, i, j);
		} else if (asset.id.startsWith(BABYNATOR)) {
			room =  new Babynator(name,this, i, j);
		} else if (asset.id.startsWith(GAMEROOM)) {
			room =  new GameRoom(name,this, i, j);
		} else if (asset.id.startsWith(SLOTROOM)) {
			room =  new SlotRoom(name,this, i, j);
		} else if (asset.id.startsWith(GALAROOM)) {
			room =  new GalaRoom(name,this, i, j);
		}else if (asset.id.startsWith(INVENTORYROOM)) {
			room =  new InventoryRoom(name,this, i, j);
		} else {
			return super.getNewRoomActor(name, i, j);
		}

		// New actors are flagged as new and faded out. overlaps records whether placeable rejected
		// tile (i, j).
		room.isNew = true;
		room.fadeOut();
		boolean placeable = room.placeable(i, j);
		room.overlaps = !placeable;
		
		return room;
	}

	/**
	 * Creates and caches the item on first use. Later calls for the same id share one object,
	 * including its free and salePrice state.
	 */
	public static LabItem getInstance(Asset asset) {
		LabItem labItem = labs.get(asset.id);
		if (labItem == null) {
			labItem = new LabItem(asset);
			labs.put(asset.id, labItem);
		}
		
		return labItem;
	}	

	/**
	 * Looks the asset up by name alone and returns null when no asset has that id.
	 */
	public static MarketItem getMarketItem(String nameType, String name) {
		Asset asset = AssetHelper.getAsset(name);
		if (asset != null) {
			return getInstance(asset);
		}

		return null;
	}

	public LabItem() {
		super();
	}

	private boolean hasProperty(String key, String value) {
		if("type".equals(key)) {
		  return asset.id.startsWith(value);
		}
		return false;
	}

	/**
	 * Builds the path from the base asset with its digits stripped, so every numbered variant
	 * shares its base type's images. For example, nursery3 in state finished loads storagePath +
	 * category + "/nursery_finished.png". The construction state uses the shared unconstructed
	 * placeholder instead.
	 */
	@Override
	public TextureAsset getTextureAsset(AssetState state) {
		
		Asset asset = getDefaultAsset();

		TextureAsset textureAsset;
		if (state.name.equals("construction")) {
			textureAsset = getUnconstrucedAsset();
		} else {
			String path = Game.storagePath +asset.assetCategory.id+ "/" + asset.id + "_"
					+ state.name + ".png";
			textureAsset = GameAssetManager.TextureAsset.get(path);
			Gdx.app.log(CLASS_NAME, "Path ass :" + path);

			// A path not yet registered gets a new entry sized at 256 pixels per tile from this
			// variant's tile counts, so 2x1 tiles give 512x256.
			if (textureAsset == null) {
				textureAsset = new TextureAsset(
						path,
						0,
						0,
						this.asset.numTilesX * 256,
						this.asset.numTilesY * 256,
						AssetType.GAMEASSET);
			}
			// Loads synchronously, then reads the registry again so the caller gets the registered
			// object.
			textureAsset.syncLoad();

			textureAsset = TextureAsset.get(path);
		}

		return textureAsset;
	}
	
	/**
	 * Fallback texture for any lab: the last-state image of the base nursery.
	 */
	@Override
	protected TextureAsset getDefaultTextureAsset() {
		LabItem list = getInstance(AssetHelper.getAsset("nursery"));
		return list.getTextureAsset(list.getLastState());
	}
	
	public void notifyQuestOnPurchase() {
	}


	/**
	 * Crystal-generator overload: the state supplies the image path for the given crystal state.
	 * If the texture fails to load, the nursery fallback is returned instead.
	 */
	public TextureAsset getTextureAsset(AssetState state,
			CrystalGeneratorState crystalState) {
		String path = state.getImagePath(crystalState);
		TextureAsset textureAsset = TextureAsset.get(path);
		Gdx.app.log(CLASS_NAME, "Path :" + path);
		if (textureAsset == null) {
			textureAsset = new TextureAsset(
					path,
					0,
					0,
					this.asset.numTilesX * 256,
					this.asset.numTilesY * 256,
					AssetType.GAMEASSET);
		}

		textureAsset.syncLoad();
		if (textureAsset.isLoaded()) {
			textureAsset = TextureAsset.get(path);
		} else {
			textureAsset = getDefaultTextureAsset();
		}

		return textureAsset;
	}
	
	/**
	 * Counts the purchase after the base confirmation. Raising the counter moves getLabAsset on to
	 * the next numbered variant for that type.
	 */
	@Override
	protected void confirmPurchase(GameStage gameStage) {
		super.confirmPurchase(gameStage);
		if (asset.id.startsWith(CRYSTALGENERATOR)) {
			crystalgeneratorcount++;
		}
		if (asset.id.startsWith(GOLDCRYSTALGENERATOR)) {
			goldcrystalgeneratorcount++;
		} else  if (asset.id.startsWith(NURSERY)) {
			nurserycount++;
		} else if (asset.id.startsWith(GOLDNURSERY)) {
			goldnurserycount++;
		} else if (asset.id.startsWith(ROMANCEROOM)) {
			romanceroomcount++;
		} else if (asset.id.startsWith(GOLDROMANCEROOM)) {
			goldromanceroomcount++;
		} else if (asset.id.startsWith(BABYNATOR)) {
			babynatorcount++;
		} else if (asset.id.startsWith(GAMEROOM)) {
			gameroomcount++;
		} else if (asset.id.startsWith(SLOTROOM)) {
			slotroomcount++;
		} else if (asset.id.startsWith(GALAROOM)) {
			galaroomcount++;
			// a gala room also brings an inventory room with it
			Asset inventoryAsset = getLabAsset(LabItem.INVENTORYROOM, 0);
			LabItem item = LabItem.getInstance(inventoryAsset);
			item.confirmPurchase();
		}else if (asset.id.startsWith(INVENTORYROOM)) {
			inventoryroomcount++;
		} 		
	}	
	
	/**
	 * Reverses the count that confirmPurchase added for this type, so getLabAsset offers the lower
	 * variant again.
	 */
	public void sellItem() {
		if (asset.id.startsWith(CRYSTALGENERATOR)) {
			crystalgeneratorcount--;
		} else if (asset.id.startsWith(GOLDCRYSTALGENERATOR)) {
			goldcrystalgeneratorcount--;
		} else if (asset.id.startsWith(NURSERY)) {
			nurserycount--;
		} else if (asset.id.startsWith(GOLDNURSERY)) {
			goldnurserycount--;
		} else if (asset.id.startsWith(ROMANCEROOM)) {
			romanceroomcount--;
		} else if (asset.id.startsWith(GOLDROMANCEROOM)) {
			goldromanceroomcount--;
		} else if (asset.id.startsWith(BABYNATOR)) {
			babynatorcount--;
		} else if (asset.id.startsWith(GAMEROOM)) {
			gameroomcount--;
		} else if (asset.id.startsWith(SLOTROOM)) {
			slotroomcount--;
		} else if (asset.id.startsWith(GALAROOM)) {
			galaroomcount--;
		} else if (asset.id.startsWith(INVENTORYROOM)) {
			inventoryroomcount--;
		}
	}
	
	/**
	 * Returns the base assets of nine lab types; gala and inventory rooms are not included. The
	 * list is sorted with unlocked labs first, then by ascending displayOrder, so a locked lab
	 * with order 1 sorts after an unlocked lab with order 5.
	 */
	public static List<Asset> getDefaultLabsAssets() {
		List<Asset> assetList = new ArrayList<Asset>();
		assetList.add(AssetHelper.getAsset(LabItem.CRYSTALGENERATOR));
		assetList.add(AssetHelper.getAsset(LabItem.GOLDCRYSTALGENERATOR));
		assetList.add(AssetHelper.getAsset(LabItem.NURSERY));
		assetList.add(AssetHelper.getAsset(LabItem.GOLDNURSERY));
		assetList.add(AssetHelper.getAsset(LabItem.ROMANCEROOM));
		assetList.add(AssetHelper.getAsset(LabItem.GOLDROMANCEROOM));
		assetList.add(AssetHelper.getAsset(LabItem.BABYNATOR));
		assetList.add(AssetHelper.getAsset(LabItem.GAMEROOM));
		assetList.add(AssetHelper.getAsset(LabItem.SLOTROOM));

		// unlocked labs first, then by display order
		Collections.sort(assetList, new Comparator<Asset>() {
			public int compare(Asset asset1, Asset asset2) {
				if (asset1.isLocked() && !asset2.isLocked()) {
					return 1;
				} else if (!asset1.isLocked() && asset2.isLocked()) {
					return -1;
				}
				return asset1.displayOrder - asset2.displayOrder;
			};
		});
		return assetList;
	}

	/**
	 * For the same nine types, gives the asset each would use for its next build at the current
	 * counts.
	 */
	public static Map<String, Asset> getLabsAssets() {
		Map<String, Asset> labAssets = new HashMap<String, Asset>();
		labAssets.put(LabItem.BABYNATOR, getLabAsset(LabItem.BABYNATOR, babynatorcount));
		labAssets.put(LabItem.CRYSTALGENERATOR, getLabAsset(LabItem.CRYSTALGENERATOR, crystalgeneratorcount));
		labAssets.put(LabItem.GOLDCRYSTALGENERATOR, getLabAsset(LabItem.GOLDCRYSTALGENERATOR, goldcrystalgeneratorcount));
		labAssets.put(LabItem.NURSERY, getLabAsset(LabItem.NURSERY, nurserycount));
		labAssets.put(LabItem.GOLDNURSERY, getLabAsset(LabItem.GOLDNURSERY, goldnurserycount));
		labAssets.put(LabItem.ROMANCEROOM, getLabAsset(LabItem.ROMANCEROOM, romanceroomcount));
		labAssets.put(LabItem.GOLDROMANCEROOM, getLabAsset(LabItem.GOLDROMANCEROOM, goldromanceroomcount));
		labAssets.put(LabItem.GAMEROOM, getLabAsset(LabItem.GAMEROOM, gameroomcount));
		labAssets.put(LabItem.SLOTROOM, getLabAsset(LabItem.SLOTROOM, slotroomcount));
		
		return labAssets;
	}
	
	/**
	 * Count 0 gives the bare type id and count n gives type+n, so nursery at count 2 looks up
	 * nursery2. Once the count reaches the max_<type> parameter it jumps to 100.
	 */
	public static Asset getLabAsset(String type, int count) {
		Asset asset = null;
		if (count >= GameParameter.getIntValue("max_"+ type)) {
			count = 100;
		}

		if (count > 0)
			asset = AssetHelper.getAsset(type + count);
		else {
			asset = AssetHelper.getAsset(type);
		}

		// A missing id falls back downward only when enable_more_labs is set. For example, count 3
		// with no nursery3 tries nursery2, then nursery1, then nursery, and stops at the first
		// hit.
		String morelabs = GameParameter.getParameterValue("enable_more_labs");
		
		if (morelabs != null) {
			// fall back to the highest lower-numbered variant that exists
			int i = 1;
			while (asset == null) {
				// When i equals count the suffix becomes empty, so the bare type is always the
				// last try.
				String name = (count - i <= 0) ? "" : Integer.toString(count
						- i);
				asset = AssetHelper.getAsset(type + name);
				if (i < count) {
					i++;
				} else {
					break;
				}
			}
		}
			
		return asset;
	}

	/**
	 * Uses the base asset's market image, so all numbered variants show the same picture.
	 */
	@Override
	public String getMarketImagePath() {

		Asset asset = getDefaultAsset();
		return asset.getMarketImagePath();
	}

	/**
	 * Cuts the id at its first digit, so nursery2 becomes nursery. If that base id has no asset,
	 * the first listed default id that prefixes this id is used; otherwise the result is null.
	 */
	public Asset getDefaultAsset() {
		Asset asset = AssetHelper.getAsset(this.asset.id
				.split("[0-9]")[0]);
		if (asset == null) {
			List<String> assetList = getDefaultAssetIds();
			for (String id : assetList) {
				if (this.asset.id.startsWith(id)) {
					asset = AssetHelper.getAsset(id);
					break;
				}
			}
		}
		return asset;
	}
	
	private List<String> getDefaultAssetIds(){
		List<String> assetList = new ArrayList<String>(
				Arrays.asList(new String[] { "goldcrystalgenerator",
						"crystalgenerator", "nursery", "goldnursery",
						"romanceroom", "goldromanceroom", "babynator",
						"gameroom", "slotroom" }));
		return assetList;
	}

	/**
	 * Zeroes every lab counter and the nursery flag; the labs instance cache is left as it is.
	 */
	public static void dispose() {
		nurserycount = 0;
		goldnurserycount = 0;
		romanceroomcount = 0;
		goldromanceroomcount = 0;
		babynatorcount = 0;
		crystalgeneratorcount = 0;
		goldcrystalgeneratorcount = 0;
		nurseryUnderConstruction = false;
		gameroomcount = 0;
		slotroomcount = 0;
		galaroomcount = 0;
		inventoryroomcount = 0;
	}
}
