/*
 * Shows a confirmation dialog asking the player to spend the given LeActive's gold cost to
 * re-activate it. getInstance builds the popup and shows it only for a non-null LeActive. The
 * constructor fills the description from the LeActive's cost, type and name. Each click either
 * closes the popup or runs the purchase and then closes it.
 */
package com.draviria.monstercastle.ui;

import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.LeActive;

public class LeActivateConfirmationPopup extends Popup implements IClickListener{

	protected final String HEADING = "Re-activate";
	private final String CLOSE_BUTTON = "close";
	private final String OKAY_BUTTON = "okay";
	private final String BACKTOGAME_BUTTON = "togame";
 	private String DESC ="Are you sure you want to spend [resQ] [resT] to re-activate [LE] collection.";
	
	LeActive leActive = null; 
	
	private LeActivateConfirmationPopup( LeActive leActive ){
		super( FixedGameAsset.NEW_SKIN , "layouts/popups/exitGamePopup" , FixedGameAsset.BIG_POPUP);
		this.leActive = leActive;
		setListener(this);
		replaceLabelAlignCenter("desc", getDescription());
		replaceLabelAlignCenter("heading", HEADING);
		replaceLabelAlignCenter("backText", "YES");
		replaceLabelAlignCenter("exitText", "NO");

	}
	
	/**
	 * Returns nothing to the caller; a null LeActive shows no popup at all.
	 */
	public static void getInstance( LeActive leActive){
		if( leActive != null){
			LeActivateConfirmationPopup popup = new LeActivateConfirmationPopup( leActive );
			popup.show();
		}
	}
	
	/**
	 * Replaces the placeholders in DESC itself rather than in a copy, so after the first call no
	 * placeholders remain and later calls return the same text; with goldCost 50, "[resQ]" becomes
	 * "50".
	 */
	public String getDescription(){
		DESC = DESC.replace("[resQ]", ""+leActive.goldCost);
		DESC = DESC.replace("[resT]", ""+leActive.type.toString());
		DESC = DESC.replace("[LE]", ""+leActive.getName());
		return DESC;
	}
	
	
	@Override
	public void deactivateButtons(){
	}

	
	@Override
	public void show() {
		GameSound.getSound("MENU_OPEN").playSound();
		super.show();
	}
	
	@Override
	protected void setDimensions() {
		pad(0);
		width = Config.SMALL_POPUP_WIDTH;
		height = Config.SMALL_POPUP_HEIGHT;
		resetCoordinates();
	}
	
	@Override
	public void hide() {
		GameSound.getSound("MENU_CLOSE").playSound();
		super.hide();
	}

	@Override
	public void click( String name) {
		// Clicks that arrive while the popup is not shown are ignored.
		if(isShown){
			if( name.equals(CLOSE_BUTTON) || name.equals(OKAY_BUTTON)){
				GameSound.getSound("TAP").playSound();
				hide();
			}else if( name.equals(BACKTOGAME_BUTTON)){
				GameSound.getSound("TAP").playSound();
				// The success handler runs only when onPurchase returns true; the popup hides
				// whether or not the purchase succeeded.
				boolean success = leActive.onPurchase();
				if( success ){
					leActive.onPurchaseSuccess();
				}
				hide();
			}
		}
	}


	
}
