/*
 * Offers the player a purchase when an action is blocked: a nursery (LabItem), a park expansion,
 * or a new room for a monster. One shared popup is kept in a static field and reused by
 * getInstance. setItem builds the image, currency icon, quantity, texts and button label from the
 * item's class, then shows the popup. Buy runs the item's onPurchase; close hides the popup and
 * cancels a pending romance-room purchase. hide clears the shared instance, so the next request
 * builds a fresh one.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.market.ExpansionItem;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

public class PurchaseItemPopup extends Popup implements IClickListener {
    public static final String BUY_BUTTON = "buy";
    public static final String CLOSE_BUTTON = "close";
    /**
     * Used for MonsterItem; the texts offer a room rather than the monster itself.
     */
    public static final String MONSTER_PURCHASE_HEADING = "No qualified room available";
    public static final String MONSTER_PURCHASE_DESC = "Would you like to buy a new room ?";
    public static final String FULL_NURSERY_PURCHASE_HEADING = "NURSERY FULL";
    public static final String FULL_NURSERY_PURCHASE_DESC = "Would you like to buy another Nursery?";

    public static final String NO_NURSERY_PURCHASE_HEADING = "NO NURSERY";
    public static final String NO_NURSERY_PURCHASE_DESC = "Would you like to buy a Nursery?";

    public static final String CONSTRUCTION_NURSERY_PURCHASE_HEADING = "BUILDING NURSERY";
    public static final String CONSTRUCTION_NURSERY_PURCHASE_DESC = "Your nursery is under construction! Would you like to buy another Nursery?";

    private static final String EXPANSION_PURCHASE_HEADING = "NOT ENOUGH SPACE";
    private static final String EXPANSION_PURCHASE_DESC = "You need to expand your Park first!";
    private static final String EXPANSION_PURCHASE_BUTTON = "EXPAND";
    private static final String MONSTER_PURCHASE_BUTTON = "BUY";
    /**
     * Same text as the monster button, so only the expansion label gets the smaller font.
     */
    private static final String NURSERY_PURCHASE_BUTTON="BUY";
    private UiStage uistage = null;
    public MarketItem item;
    /**
     * Shared instance reused across getInstance calls; hide on any instance sets it back to null.
     */
    private static PurchaseItemPopup popup =null;
    private static boolean toHide=true;
 /**
  * Private, so callers go through getInstance. The listener is attached before any setItem call
  * can show the popup.
  */
 private PurchaseItemPopup(UiStage uistage) {
        super(FixedGameAsset.NEW_SKIN, "layouts/popups/purchaseItemPopup", FixedGameAsset.BIG_POPUP);
        setListener(this);
        this.uistage = uistage;
        
    }
    public static void dispose(){
    	// Drops the shared instance so the next getInstance builds a new popup.
    	popup =null;
    }
    public static PurchaseItemPopup getInstance(UiStage uistage,MarketItem item) {
        toHide = false;
    	
    	if(popup == null)
    		popup=new PurchaseItemPopup(uistage);
        // A popup already on screen stays the shared one; a separate popup is returned instead
        PurchaseItemPopup result;
        // Example: while the shared popup shows a nursery offer, a request for an expansion gets a
        // second popup instead of overwriting the one on screen.
        if(popup.isShown){
            result = new PurchaseItemPopup(uistage);
            result.setItem(item);
        }else{
            popup.setItem(item);
            result = popup;
        }
        return result;
    }
    
    public static void reInitialize(){
    	// Only the shared instance is reskinned; separate popups made while it was shown keep
    	// their skin.
    	if(popup!=null )
    		popup.setSkin(UiHelper.getSkin("skin/newskin2"));
    }

    @Override
    protected void setDimensions() {
        pad(0);
        // Fixed small-popup size; resetCoordinates then repositions the popup for it.
        width = Config.SMALL_POPUP_WIDTH;
        height = Config.SMALL_POPUP_HEIGHT;
        resetCoordinates();
    }
   
	/**
	 * Repaints every part of the layout from the item and shows the popup, so a popup already
	 * shown is refreshed in place.
	 */
	public void setItem(MarketItem item) {
		this.item=item;
		UiHelper.addMarketImage(this, item);
        UiHelper.updateMidCurrencyIcon(this, item.type, this.getTableLayout().skin);
        replaceLabelTextResizing("quantity", item.quantity,"bold_32",FixedGameAsset.NEW_SKIN);
        replaceLabel("heading", getHeading(item));
        replaceLabel("label", getDescription(item));
         // == matches because getButtonLabel returns the EXPANSION_PURCHASE_BUTTON constant
         // itself. The EXPAND label uses bold_14, every other label uses bold_24, and each is a
         // fresh Label that replaces the cell's widget.
         if(getButtonLabel(item)==EXPANSION_PURCHASE_BUTTON){
        	Cell buttonCell = getCell("buttonlabel");
        	Label buttonLabel=new Label(getButtonLabel(item),"bold_14",Color.BLACK,FixedGameAsset.NEW_SKIN);
        	buttonCell.setWidget(buttonLabel);
         }else{  
        	Cell buttonCell = getCell("buttonlabel");
       	    Label buttonLabel=new Label(getButtonLabel(item),"bold_24",Color.BLACK,FixedGameAsset.NEW_SKIN);
       	    buttonCell.setWidget(buttonLabel);
         }	
        show();
    }

    @Override
    public void click(String buttonName) {
        // Clicks are ignored unless the popup is shown; Buy does not hide the popup here.
        if(isShown){
            if (BUY_BUTTON.equals(buttonName)) {
            	GameSound.getSound("TAP").playSound();
                item.onPurchase();
            }else if (CLOSE_BUTTON.equals(buttonName)) {
            	GameSound.getSound("TAP").playSound();
                this.hide();
                // Closing also cancels the pending purchase in the selected romance room, if there
                // is one.
                if(GameStage.selectedRomanceRoom!=null)
                	GameStage.selectedRomanceRoom.cancelPurchase();
            }
        }
    }
    
    public String getHeading(MarketItem item) {
        if ( item instanceof LabItem) {
        	// Nursery headings are checked in order from LabItem's static state: no nursery at
        	// all, then a nursery still being built, then all nurseries full.
        	if(LabItem.nurserycount==0){
        		return NO_NURSERY_PURCHASE_HEADING;
        	}else{
        		if(LabItem.nurseryUnderConstruction){
        			return CONSTRUCTION_NURSERY_PURCHASE_HEADING;
        		}else{
        			return FULL_NURSERY_PURCHASE_HEADING;
        		}
        	}
        } else if ( item instanceof ExpansionItem) {
            return EXPANSION_PURCHASE_HEADING;
        } else if (item instanceof MonsterItem) {
            return MONSTER_PURCHASE_HEADING;
        }
        // Any other item type gets an empty heading.
        return "";
    }

    public String getDescription(MarketItem item) {
        if ( item instanceof LabItem) {
        	// Same order of nursery checks as getHeading, so heading and description always
        	// describe the same case.
        	if(LabItem.nurserycount==0){
        		return NO_NURSERY_PURCHASE_DESC;
        	}else{
        		if(LabItem.nurseryUnderConstruction){
        			return CONSTRUCTION_NURSERY_PURCHASE_DESC;
        		}else{
        			return FULL_NURSERY_PURCHASE_DESC;
        		}
        	}
        } else if ( item instanceof ExpansionItem) {
            return EXPANSION_PURCHASE_DESC;
        } else if (item instanceof MonsterItem) {
            return MONSTER_PURCHASE_DESC;
        } 
        return null;
    }

    public String getButtonLabel(MarketItem item) {
        if ( item instanceof LabItem) {
        	return NURSERY_PURCHASE_BUTTON;
        } else if ( item instanceof ExpansionItem) {
            return EXPANSION_PURCHASE_BUTTON;
        } else if (item instanceof MonsterItem) {
            return MONSTER_PURCHASE_BUTTON;
        }
        return null;
    }

    /**
     * Plain decimal form of the quantity; 3 gives "3".
     */
    public String getQuantity(MarketItem item) {
        return Integer.toString(item.quantity);
    }
    
    @Override
    public void show() {
		GameSound.getSound("MENU_OPEN").playSound();
		super.show();
    }
	@Override
    public void hide() {
		GameSound.getSound("MENU_CLOSE").playSound();
    	super.hide();
    	// Clearing the static field means a closed shared popup is never reused; getInstance makes
    	// a new one.
    	popup =null;
    }

}
