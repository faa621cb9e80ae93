/*
 * Announces the start or end of a currency sale with a title, banner, description and a countdown
 * to the sale's end, and sends the player to the market's resources tab. getInstance returns null
 * when the item or event is missing; otherwise it reuses or builds the static instance and calls
 * setItem. When the sale image path resolves, setItem fills the labels, records in preferences
 * that the start or end notice was shown, and shows the popup. draw refreshes the countdown each
 * frame and hides the popup once the end time has passed. hide clears the static reference.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.Config;
import com.draviria.general.GamePreference;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.SaleItem;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

import java.util.Locale;

public class CurrencySalePopup extends Popup implements IClickListener
{
	public static CurrencySalePopup popup;
	private static final String SHOP 				= "shop";
	private static final String CLOSE 				= "close";
	private static final String START_BREEDING	 	= "startbreeding";
	private static final String BUTTON_TEXT 		= "buttonText";
	private static final String TITLE 				= "title";
	private static final String DESCRIPTION 		= "description";
	private static final String DAY_LABEL 			= "day";
	private static final String HOURS_LABEL 		= "hr";
	private static final String MINUTES_LABEL 		= "min";
	private static final String SECONDS_LABEL 		= "sec";
	private static final String BUY 				= "BUY";
	private static final String LIMITED_EDITION_IMAGE = "leimage";
    private static final String LE_POPUP	= "le_popup";
	private static final String QUANTITY			= "quantity";
	public GameAssetManager.TextureAsset tAsset;
	
	private	SaleItem item					= null;
	private SalePopup.SaleEvent event		= null;
	private Image image 					= null;
	
    private CurrencySalePopup()
	{
        super(FixedGameAsset.NEW_SKIN, "layouts/popups/limitededitionPopup", FixedGameAsset.LEVEL_UP_POPUP, "limitededitionpopup");
        setListener(this);
    }
    
    public static void dispose()
	{
		popup = null;
	}
		
	public static CurrencySalePopup getInstance(final SaleItem item, final SalePopup.SaleEvent event)
	{
	    if(item == null || event==null)
	        return null;
	    if (popup == null)
        {
            popup = new CurrencySalePopup();
        }
       
		popup.setItem(item, event);
		
		return popup;
	}
	
	@Override
	protected void setDimensions()
	{
		this.pad(0);
		this.width = Config.CONGRATS_POPUP_WIDTH;
		this.height = Config.NURSERY_JAM_POPUP_HEIGHT;
		resetCoordinates();
	}
	
	private void setItem(final SaleItem item, final SalePopup.SaleEvent event)
	{
		this.item = item;
		this.event = event;
		Cell cell1;
		// When the image path does not resolve, nothing is filled in and the popup is not shown.
		if(GameAssetManager.assetManager.resolve(item.getCurrencySaleImagePath()))
		{
			replaceLabel(TITLE, item.popupTitle);
			cell1 = getCell(LIMITED_EDITION_IMAGE);
			if(cell1 != null)
			{
				tAsset = GameAssetManager.TextureAsset.getTextureAsset(item.getCurrencySaleImagePath(), true);
				if(tAsset.isLoaded())
		    	{
				    // A loaded asset without a texture returns here, which skips the labels, the
				    // preference flag and show() below.
				    if(tAsset.getTexture() == null)
				    	return;
					// Uses a 415 by 213 region taken from the texture's origin as the banner.
					image = new Image(new TextureRegion(tAsset.getTexture(), 415, 213));
					cell1.setWidget(image);
			
				}
			}
			// Both events show the first-day stack and hide the last-day stack.
			Table firstDayTable = (Table)getCell("firstDayStack").getWidget();
			Table lastDayTable = (Table)getCell("lastDayStack").getWidget();
			firstDayTable.visible = true;
			lastDayTable.visible = false;
		
		
			GamePreference prefs = GamePreference.getPreferences();
			switch (event)
			{
				case SALE_EXPIRY_EVENT:
					replaceLabelAlignCenter(DESCRIPTION, item.getExpiryText());
					// The preference key is a constant prefix plus the sale type in lower case;
					// Locale.ENGLISH keeps the key the same whatever the device language.
					prefs.putBoolean(SaleItem.CURRENCY_END_SHOWN + item.currencySaleType.toString().toLowerCase(Locale.ENGLISH), true);
				break;
	
				case SALE_START_EVENT:
			    // Any event other than expiry is treated as a sale start.
			    default:
					replaceLabelAlignCenter(DESCRIPTION, item.getStartText());
					prefs.putBoolean(SaleItem.CURRENCY_START_SHOWN + item.currencySaleType.toString().toLowerCase(Locale.ENGLISH), true);
				break;
		}
		
		replaceLabel(BUTTON_TEXT, "GO TO SHOP!");
		
		show();
	  }
	}
	@Override
	public void draw(final SpriteBatch batch, final float parentAlpha)
	{
		if(isShown && item != null)
		{
			tAsset.onDraw();
			
			long serverTime = GameStage.getServerTime();
			long expiryTime = item.getEndTime();
			long timeRemaining = expiryTime - serverTime;
			
			// At or past the end time the popup hides itself, and the labels keep their last
			// values.
			if(timeRemaining <= 0)
			{
				hide();
			}
			else
			{
				// The first field is read as total hours and split into days: for "50:05:09",
				// hours 50 gives day 2 and hours 2, while minutes and seconds are copied as text.
				String[] str = UiHelper.convertSecondsToString(timeRemaining).split(":");
				int hours = Integer.parseInt(str[0]);
				int day = hours/24;
				hours = hours % 24;
				
				replaceLabel(DAY_LABEL, day);
				replaceLabel(HOURS_LABEL, hours);
				replaceLabel(MINUTES_LABEL, str[1]);
				replaceLabel(SECONDS_LABEL,str[2]);
			}
			
		}
		super.draw(batch, parentAlpha);
	}
	
	@Override
	public void click(final String buttonName)
	{
	    if (isShown) 
        {
	        if (buttonName.equals(CLOSE))
	        {
	        	hide();
	        }
	        else if (buttonName.equals(START_BREEDING) || buttonName.equals(SHOP) )
	        {
	            UiStage.marketTable.show();
	    		UiStage.marketTable.changeTab("resources");
	    		UiStage.marketTable.updateResourceTabContent(item.currencySaleType);
	            hide();
	        }
	    }
	}
	
	@Override
	public void hide() 
	{
	    super.hide();
	    popup =null;
	}
}
