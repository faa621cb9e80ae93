/*
 * A single shared popup advertises one sale item. setItem resolves the item's asset (labs come
 * from LabItem's own asset map), fills the title, image, banner and the start or expiry text, and
 * computes the sale price on the matching market item before showing. While the popup is shown,
 * draw counts down to the sale's end time and hides it once the time runs out; the buy button
 * resolves the same asset and purchases its market item. The static shouldShow and setPopupShown
 * methods throttle each event type separately through preference entries that hold server times.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.Config;
import com.draviria.general.GamePreference;
import com.draviria.general.GameSound;
import com.draviria.general.TextureAssetImage;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.GuidedTaskGroup;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.GameParameter;
import com.draviria.monstercastle.db.SaleItem;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

import java.util.Map;

public class SalePopup extends Popup implements IClickListener 
{
	/**
	 * The event chooses the description text and the preference key used for throttling.
	 */
	public enum SaleEvent
	{
		SALE_START_EVENT,
		SALE_EXPIRY_EVENT
	}
	
	private static final String NAME = "name";
	private static final String TITLE = "title";
	private static final String CLOSE_BUTTON = "close";
	private static final String SALE_IMAGE = "leimage";
	private static final String DESCRIPTION = "description";
	private static final String QUANTITY = "quantity";
	private static final String BUY_BUTTON = "buybutton";
	private static final String DAY_LABEL = "day";
	private static final String HOURS_LABEL = "hr";
	private static final String MINUTES_LABEL = "min";
	private static final String SECONDS_LABEL = "sec";
	private static final String CHECK_MARK = "checkmark";
	private static final String CHECKED_QUANTITY="checkedquantity";
	private static final String SALE_QUANTITY="salequantity";
	private static final String SALE_BANNER="salebanner";
	
	private static final int SALE_IMAGE_WIDTH = 128;
	private static final int SALE_IMAGE_HEIGHT = 128;

	/**
	 * Appended to the event name to form the preference key, e.g. "SALE_START_EVENT_popup_time".
	 */
	private static final String SALE_POPUP_TIME = "_popup_time";
	
	public static String SALE_POPUP_INTERVAL = "sale_popup_interval";
	public static String SALE_POPUP_SOURCE = "sale_popup";
	
	private static SalePopup popup = null;
	private static UiStage uiStage = null;
	
	private SaleItem saleItem = null;
	private SaleEvent saleEvent = null;

	private GameAssetManager.TextureAsset tAsset = null;
	private TextureAssetImage image = null;

	private SalePopup() 
	{
		super(FixedGameAsset.NEW_SKIN, "layouts/popups/salePopup", FixedGameAsset.LEVEL_UP_POPUP,"limitededitionpopup");
		setListener(this);
	}
	
	public static void dispose()
	{
		popup = null;
	}	
	
	/**
	 * Reuses or creates the shared popup and stores the item and event before filling it. The
	 * popup is shown only if setItem resolves an asset.
	 */
	public static SalePopup getInstance(UiStage uistage, SaleItem item,SaleEvent sEvent) 
	{
		popup = getInstance();
		popup.saleItem = item;
		popup.saleEvent = sEvent;
		popup.setItem(item,sEvent);
		return popup;
    }
	
	public static SalePopup getInstance()
	{
		if (popup == null)
			popup = new SalePopup();
		return popup;
	}
	/**
	 * Returns without showing anything when either argument is null, when there is no asset for
	 * the sale item id, or when a lab id is missing from the labs map.
	 */
	private void setItem(SaleItem saleItem,SaleEvent saleEvent)
	{
		if (saleItem == null || saleEvent == null)
		{
			return;
		}

		Asset defaultAsset = AssetHelper.getAsset(saleItem.saleItem);
		Asset asset;
		if(defaultAsset != null)
		{
			if(defaultAsset.getAssetCategory().id.equals("labs"))
			{
				Map<String, Asset> labAssetsMap = LabItem.getLabsAssets();
				asset = labAssetsMap.get(saleItem.saleItem);
			} 
			else 
			{
				asset = defaultAsset;
			}
			
			if (asset == null)
			{
				return;
			}

			MarketItem mItem = MarketTable.getCategoryItem(asset);

			
			// Collapses doubled slashes from the joined parts; for example, a storage path ending
			// in "/" gives "/data//labs/a.png", which becomes "/data/labs/a.png".
			String imagePath = (Game.storagePath + "/" + asset.assetCategory.id + "/" + saleItem.imageName).replaceAll("//", "/");
			
			replaceLabelTextResizing(TITLE, saleItem.popupTitle, "bold_32", FixedGameAsset.NEW_SKIN);
			replaceLabel(NAME, asset.name);
			
			Cell cell = getCell(SALE_IMAGE);
			if (cell != null)
			{
				tAsset = GameAssetManager.TextureAsset.getTextureAsset(imagePath, true);
				tAsset.setRegion(SALE_IMAGE_WIDTH, SALE_IMAGE_HEIGHT);
				image = new TextureAssetImage(tAsset);
				cell.setWidget(image);
			}
			
			cell=getCell(SALE_BANNER);
			if(cell!=null)
			{
				Image image = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource("iconsaleshop", NinePatch.class));
				cell.setWidget(image);
			}
			
			String desc;
			if(saleEvent.equals(SaleEvent.SALE_START_EVENT))
			{
				desc = saleItem.getStartText();
			}
			else
			{
				desc = saleItem.getExpiryText();
			}
			replaceLabelTextResizing(DESCRIPTION, desc, "bold_24", FixedGameAsset.NEW_SKIN, 2.0f);
			// The sale price is computed from the market item's quantity and stored on that item.
			// A positive percentage shows the original quantity with a red check mark next to the
			// sale price, a negative percentage shows only the sale price in the quantity label,
			// and zero sets neither label.
			mItem.salePrice = saleItem.saleValueOfItem(mItem.quantity);
			if(saleItem.salePercentage>0)
			{
				replaceLabelTextResizing(CHECKED_QUANTITY, mItem.quantity, "regular_14", FixedGameAsset.NEW_SKIN);
				replaceLabelTextResizing(SALE_QUANTITY, mItem.salePrice, "regular_18", FixedGameAsset.NEW_SKIN);
				
				cell= getCell(CHECK_MARK);
				if(cell!=null)
				{
					Image image = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource("saleredcheckmark", NinePatch.class));
					cell.setWidget(image);
				}
			}
			else if(saleItem.salePercentage <0)
			{
				replaceLabelTextResizing(QUANTITY, mItem.salePrice, "regular_18", FixedGameAsset.NEW_SKIN);
			}
			show();
		}
	}
	
	@Override
	protected void setDimensions() 
	{
		pad(0);
		width = Config.SALE_POPUP_WIDTH;
		height = Config.SALE_POPUP_HEIGHT;
		resetCoordinates();
	}
	@Override
	public void draw(SpriteBatch batch, float parentAlpha)
	{
		// The texture asset gets onDraw each frame before the popup itself is drawn.
		if(isShown && saleItem != null)
		{
			if(tAsset != null)
			{
				tAsset.onDraw();
			}

			long serverTime = GameStage.getServerTime();
			long expiryTime = saleItem.getEndTime();

			long timeRemaining = (expiryTime - serverTime);
			if(timeRemaining <= 0)
			{
				hide();
			}
			else
			{
				// The first field is read as total hours and split into days and hours; for
				// example, a first field of "50" shows 2 days and 2 hours, and the minute and
				// second fields are copied as they are.
				String[] timeParts = UiHelper.convertSecondsToString(timeRemaining).split(":");
				
				int hours = Integer.parseInt(timeParts[0]);
				int day = hours/24;
				hours = hours%24;
				
				replaceLabel(DAY_LABEL, day);
				replaceLabel(HOURS_LABEL, hours);
				replaceLabel(MINUTES_LABEL, timeParts[1]);
				replaceLabel(SECONDS_LABEL, timeParts[2]);
			}
		}
		super.draw(batch, parentAlpha);
	}

	@Override
	public void click(String buttonName) 
	{
		if (isShown)
		{
			if(CLOSE_BUTTON.equals(buttonName))
			{	
				GameSound.getSound("TAP").playSound();
				this.hide();
			}
			else if(BUY_BUTTON.equals(buttonName))
			{
				GameSound.getSound("TAP").playSound();
				
				Asset defaultAsset = AssetHelper.getAsset(saleItem.saleItem);
				Asset asset;

				// The asset is resolved by the same rule as in setItem, so the purchase goes to
				// the market item that was shown.
				if(defaultAsset.getAssetCategory().id.equals("labs"))
				{
					Map<String, Asset> labAssetsMap = LabItem.getLabsAssets();
					asset = labAssetsMap.get(saleItem.saleItem);
				} 
				else 
				{
					asset = defaultAsset;
				}
				
				MarketItem mItem = MarketTable.getCategoryItem(asset);
				
				mItem.onPurchase();
				mItem.setSource(SALE_POPUP_SOURCE);
			}
		}
	}
		
	@Override
	public void hide() 
	{
		GameSound.getSound("MENU_CLOSE").playSound();
		super.hide();
	}
	
	@Override
	public void show()
	{
		GameSound.getSound("MENU_OPEN").playSound();
		super.show();
	}
	
	public static boolean shouldShowStartPopup()
	{
		return shouldShowPopup(SaleEvent.SALE_START_EVENT);
	}
	
	public static boolean shouldShowExpiryPopup()
	{
		return shouldShowPopup(SaleEvent.SALE_EXPIRY_EVENT);
	}
	
	/**
	 * No popup is shown during guided tasks below level 3. Otherwise the popup is shown when no
	 * time is stored for the event, or when the server time elapsed since the stored time exceeds
	 * the interval. For example, with an interval of 3600, a stored time of 1000 and a current
	 * time of 4700, 3700 > 3600 gives true; an elapsed time exactly equal to the interval gives
	 * false.
	 */
	private static boolean shouldShowPopup(SaleEvent sEvent)
	{
		boolean shouldShow = false;
		
		if (GuidedTaskGroup.isFueActive() && (UserResource.get(ResourceType.LEVEL) < 3))
		{
			//No sale popups while the guided tasks run below level 3
			shouldShow = false;
		}
		else
		{
			shouldShow = false;
			
			String lastPopupTime = GamePreference.getPreferences().getString(sEvent.toString() + SALE_POPUP_TIME, "");
			if(!lastPopupTime.equals(""))
			{
				long lastShown = Long.parseLong(lastPopupTime);

				if(GameStage.getServerTime() - lastShown > GameParameter.getSalePopupInterval())
				{
					shouldShow = true;
				}
			}
			else
			{
				shouldShow = true;
			}
		}
		
		return shouldShow;
	}
	
	public static void setExpiryPopupShown()
	{
		setPopupShown(SaleEvent.SALE_EXPIRY_EVENT);
	}
	
	public static void setStartPopupShown()
	{
		setPopupShown(SaleEvent.SALE_START_EVENT);
	}
	
	/**
	 * Stores the current server time as a decimal string under the event's own key, so start and
	 * expiry popups are throttled independently.
	 */
	public static void setPopupShown(SaleEvent sEvent)
	{
		GamePreference.getPreferences().putString(sEvent.toString() + SALE_POPUP_TIME, "" + GameStage.getServerTime());
	}
}
