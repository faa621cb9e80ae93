/*
 * Base type for anything sold in the market: it holds the price, currency and resale value read
 * from an asset, and drives a purchase flow that subclasses hook into. onPurchase checks funds and
 * registers the item as the stage's pending purchase. Then confirmPurchase charges and finalises
 * it, or cancelPurchase drops it, and both clear the pending item and the free flag. Static
 * factories route an asset or a category id to the matching subclass. Texture helpers load state
 * images on demand, sized at 256 pixels per tile.
 */
package com.draviria.monstercastle.db.market;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.badlogic.gdx.utils.Logger;
import com.draviria.monstercastle.actors.Room;
import com.draviria.monstercastle.assets.AssetType;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.assets.GameAssetManager.TextureAsset;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetCategory;
import com.draviria.monstercastle.db.AssetCost;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.AssetSpeedupCost;
import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.DbObjectCache;
import com.draviria.monstercastle.db.GameParameter;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.GenericTable;
import com.draviria.monstercastle.ui.NotEnoughResourcePopup;
import com.draviria.monstercastle.ui.Popup;

import java.util.Locale;

public class MarketItem {

	private static final String CLASS_NAME = "MarketItem";

    public static Logger logger = new Logger(RoomItem.class.getName());
    private static final String SALE_SOURCE = "sale_";
	public String id;
	public String name;
	public String description;
	public ResourceType type;
	public int quantity;
	public int resaleValue;
	public Asset asset;
	/**
	 * When true, the funds check and charging are skipped. The flag is reset after every confirm
	 * or cancel.
	 */
	public boolean free = false;
	public String category;
	public boolean isPurchasedFromMarket = true;

	public String source;

	/**
	 * A positive salePrice replaces quantity as the charge and relaxes the funds check; 0 means
	 * there is no sale.
	 */
	public int salePrice = 0;

    /**
     * Vault items are not charged on confirm.
     */
    public boolean vaultItem = false;

    public Room vaultActor = null;

    public MarketItem() {
	}

	/**
	 * Scans ResourceType in declaration order and takes the first type whose cost exists with a
	 * quantity of 0 or more as price and currency. If no type qualifies, type is left at the last
	 * value and quantity at 0. A nonzero asset resaleValue overrides the computed one.
	 */
	public MarketItem(Asset asset) {
		this.asset = asset;
		if (asset != null) {
			id = asset.id;
			name = asset.name;
			description = asset.description;
			// the first resource type with a cost decides price and currency
			for (ResourceType resourceType : ResourceType.values()) {
				type = resourceType;
				AssetCost cost = asset.getCost(type);
				if (cost != null && cost.quantity > -1) {
					quantity = cost.quantity;
					resaleValue = getResaleValue(type, quantity);
					break;
				}
			}
			if (asset.resaleValue != 0) {
				resaleValue = asset.resaleValue;
			}
		}
	}

	public boolean onPurchase() {
		// Blocks only when funds are below quantity, the item is not free, and there is either no
		// sale price or funds are below it too. For example, quantity 100 with salePrice 60 and
		// funds 80 goes ahead. Expansion items are also refused when another expansion is not
		// allowed.
		long amountNeeded = quantity - UserResource.get(type);
		if (UserResource.get(type) < quantity && !free && ((salePrice > 0 && UserResource.get(type) < salePrice) || salePrice <= 0)) {
				NotEnoughResourcePopup.getInstance(UiStage.uiStage, type,
                        amountNeeded, NotEnoughResourcePopup.NotEnoughResourcePopupSource.MARKET, asset.id, "", "");
				return false;
		} else if (this instanceof ExpansionItem) {
            ExpansionItem expansionItem = (ExpansionItem) this;
            if (!expansionItem.shouldAllowAnotherExpansion()) {
                Popup.hideAll();
                return false;
            }

        }
		// Registers the item as the stage's pending purchase, then runs the subclass hook and the
		// UI stage's handler before closing popups.
		GameStage.setPurchasedItem(this);
		onPurchase(GameStage.gameStage);
		UiStage.uiStage.onPurchase(this);
		Popup.hideAll();
		return true;
	}

	public void confirmPurchase() {
        // Charges salePrice when one is set and quantity otherwise; vault and free items are not
        // charged. The subclass hook runs after charging, and only then are the pending purchase
        // and the free flag cleared.
        if(!vaultItem && !free && salePrice == 0) {
            UserResource.consume(type, quantity);
        }
        else if (!vaultItem && !free && salePrice > 0) {
            UserResource.consume(type, salePrice);
        }
		confirmPurchase(GameStage.gameStage);
		GameStage.setPurchasedItem(null);
		free = false;
	}

	public void cancelPurchase() {
		cancelPurchase(GameStage.gameStage);
		GameStage.setPurchasedItem(null);
		free = false;
	}

	protected void onPurchase(GameStage gameStage) {
	}

	protected void cancelPurchase(GameStage gameStage) {
	}

	protected void confirmPurchase(GameStage gameStage) {
	}

	/**
	 * Registers an entry sized at 256 pixels per tile when the path is new, loads it
	 * synchronously, then returns what the registry holds for that path.
	 */
	public GameAssetManager.TextureAsset getTextureAsset(AssetState state, AssetType type) {
		String path = state.getImagePath();
		GameAssetManager.TextureAsset textureAsset = GameAssetManager.TextureAsset.get(path);
		Gdx.app.log(CLASS_NAME, "Path :" + path);
		if (textureAsset == null) {
			textureAsset = new GameAssetManager.TextureAsset(path, 0, 0, this.asset.numTilesX
					* 256, this.asset.numTilesY
					* 256, type);
		}
		textureAsset.syncLoad();
		 return GameAssetManager.TextureAsset.get(path);
	}
	public GameAssetManager.TextureAsset getTextureAsset(AssetState state) {
		return getTextureAsset(state, AssetType.GAMEASSET);
	}	
	
	protected GameAssetManager.TextureAsset getDefaultTextureAsset() {
		return null;
	}
	
	public String getLastStateName() {
		return "finished";
	}
	
	/**
	 * Chooses a placeholder by tile footprint; a footprint outside the six listed, such as 2x3,
	 * falls back to 1x1.
	 */
	public TextureAsset getUnconstrucedAsset() {		
		String size = asset.numTilesX + "x" + asset.numTilesY;
		if(size.equals("1x1")) {
			return FixedGameAsset.UNCONSTRUCTED_ROOM_1x1;
		}
		else if(size.equals("4x1")) {
			return FixedGameAsset.UNCONSTRUCTED_ROOM_4x1;
		} 
		else if(size.equals("2x1")) {
			return FixedGameAsset.UNCONSTRUCTED_ROOM_2x1;
		} 
		else if(size.equals("2x2")) {
			return FixedGameAsset.UNCONSTRUCTED_ROOM_2x2;
		}
		else if(size.equals("3x1")) {
			return FixedGameAsset.UNCONSTRUCTED_ROOM_3x1;
		} 
		else if(size.equals("3x2")) {
			return FixedGameAsset.UNCONSTRUCTED_ROOM_3x2;
		} 
		return FixedGameAsset.UNCONSTRUCTED_ROOM_1x1;    			
	}
	/**
	 * A type whose string form is GOLD gives smallgold. Lowercasing uses the English locale so the
	 * result does not change with the device locale.
	 */
	public String getCurrencyIconForMarket() {
		String icon = "small" + type.toString().toLowerCase(Locale.ENGLISH);
		return icon;		
	}

	public String getMarketImagePath() {
		return asset != null ? asset.getMarketImagePath()
				: getDefaultMarketImagePath();
	}
	
	/**
	 * Used only when there is no asset; category rooms gives rooms/rooms.png.
	 */
	private String getDefaultMarketImagePath() {
		return category + "/" +category + ".png";
	}	
	
	/**
	 * Read from the first (construction) state; the result is 0 when that state has no speed-up
	 * cost in this currency.
	 */
	public int getSpeedupCost(ResourceType type) {
		AssetState state = getFirstState();
		AssetSpeedupCost speedupCost = state.getSpeedupCost(type);
		return (speedupCost != null ? speedupCost.quantity :  0);
	}	
	
	/**
	 * Silver resells at the resale percentage of its price, and gold is first converted to silver
	 * at the conversion rate; other types resell for 0. For example, silver 1000 at 50 percent
	 * gives 500, and gold 5 at rate 10 and 50 percent gives 25. Results are truncated to int.
	 */
	public int getResaleValue(ResourceType type, int quantity) {
		return type.equals(ResourceType.SILVER) ? (int) (quantity * GameParameter
				.getResalePercentage() / 100.0F) : type.equals(ResourceType.GOLD) ? (int)
				(GameParameter.getGoldToSilverConversionRate() 
						* quantity * GameParameter
				.getResalePercentage() / 100.0F) : 0;		
	}

	public AssetState getFirstState() {
		return AssetHelper.getStateForAsset(asset, getFirstStateName());
	}
	
	public AssetState getLastState() {
		return AssetHelper.getStateForAsset(asset, getLastStateName());
	}
	
	/**
	 * This name must match an asset state name. LabItem's getTextureAsset also tests the same
	 * literal to pick the placeholder.
	 */
	public String getFirstStateName() {
		return   "construction";
	}		
	
	public TextureAsset getMarketThumbnailAsset(AssetState state) {
		String path = getMarketImagePath();
		TextureAsset textureAsset = TextureAsset.getTextureAsset(path, false);
		return textureAsset;
	}	
	
	public String[] getMarketProperties() {
		return null;
	}
	
	public void replaceValues(GenericTable propTable) {
		
	}
	public void replaceValues(Table market) {
	}
	
	public void replaceQuantity(Table market) {
	}
	
	public void replaceDescription(Table market) {
	}
	
	public void replaceName(Table market) {
	}
	
	public String[] getProperties() {
		return null;
	}
	
    public void notifyFUEQuestOnPurchase() {
        
    }

    /**
     * Builds a fresh, uncached item for a category when there is no asset. A null category or an
     * unknown category id returns null.
     */
    public static MarketItem getDefaultCategoryItem(AssetCategory assetCategory) {
        MarketItem marketItem = null;
            if (assetCategory == null) {
            	
    		} else if ("decorations".equals(assetCategory.id)) {
    			marketItem = new DecorationItem();
    		} else if ("expansions".equals(assetCategory.id)) {
    			marketItem = new ExpansionItem();
    		} else if ("rooms".equals(assetCategory.id)) {
    			marketItem = new RoomItem();
    		} else if ("monsters".equals(assetCategory.id)) {
    			marketItem = new MonsterItem();
    		} else if ("resources".equals(assetCategory.id)) {
    			marketItem = new ResourceItem();
    		} else if ("labs".equals(assetCategory.id)) {
    			marketItem = new LabItem();
    		} 
            
            if (marketItem != null) {
                marketItem.category = assetCategory.id;
            }
        return marketItem;
    }
    
    /**
     * Returns the cached subclass instance for the asset's category and stamps the category on it.
     * Only the five listed categories resolve; any other category returns null.
     */
    public static MarketItem getMarketItem(Asset asset) {
        MarketItem marketItem = null;
            if (asset != null) {
                String category = asset.assetCategory.id;
            if ("decorations".equals(category)) {
                marketItem = DecorationItem.getInstance(asset);
            } else if ("expansions".equals(category)) {
                marketItem = ExpansionItem.getInstance(asset);
            } else if ("rooms".equals(category)) {
                marketItem = RoomItem.getInstance(asset);
            } else if ("monsters".equals(category)) {
                marketItem = MonsterItem.getInstance(asset);
            } else if ("labs".equals(category)) {
                marketItem = LabItem.getInstance(asset);
            }
            
            if (marketItem != null) {
                marketItem.category = category;
            }
        }
        
        return marketItem;
    }

    public static MarketItem getMarketItem(String assetId) {
        Asset asset = DbObjectCache.getInstance(Asset.class, assetId);
        return getMarketItem(asset);
    }

    public String getProperty(String propertyName) {
		return asset == null ? null : asset.getProperty(propertyName);
	}

	/**
	 * salePrice is read at call time, so set it first. With salePrice 50, the source shop becomes
	 * sale_shop.
	 */
	public void setSource(String source) {
		this.source = (salePrice > 0 ? SALE_SOURCE + source : source);
	}

	public void onPurchaseFromBundle() {
    }
}
