/*
 * Asks the player to confirm a paid slot spin. It fills a question template with the spinner's
 * cost and top prize, and on confirmation charges the player through the spinner, starting the
 * spin only if the charge succeeded.
 */
package com.draviria.monstercastle.slots;

import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.IClickListener;
import com.draviria.monstercastle.ui.Popup;

public class SlotRoomConfirmationPopup extends Popup implements IClickListener{ 

	protected final String HEADING = "Dig For Treasure";
	private final String CLOSE_BUTTON = "close";
	private final String OKAY_BUTTON = "okay";
	private final String BACKTOGAME_BUTTON = "togame";
	
	/**
	 * Not final: getDescription overwrites it in place. After the first call the placeholders are
	 * gone, so later calls return the same filled text.
	 */
	private String  DESC = "Are you sure you want to spend [resQ] [resT] for a chance to win [prizeQ] [prizeT] ?"; 
	SlotSpinner slotSpinner;
	
	private SlotRoomConfirmationPopup(UiStage uiStage,SlotSpinner spinner) {
		super(FixedGameAsset.NEW_SKIN,"layouts/popups/exitGamePopup",FixedGameAsset.BIG_POPUP);
		slotSpinner = spinner;
		setListener(this);
		// Must run after slotSpinner is assigned, because getDescription reads the spinner's
		// spinnerParameter.
		replaceLabelAlignCenter("desc", getDescription());
		replaceLabelAlignCenter("heading", HEADING);
		replaceLabelAlignCenter("backText", "YES");
		replaceLabelAlignCenter("exitText", "NO");

	}
	
	/**
	 * Builds a fresh popup on every call and shows it; nothing is kept or returned.
	 */
	public static void getInstance(UiStage uistage, SlotSpinner spinner) {
		new SlotRoomConfirmationPopup(uistage,spinner).show();		
	}	
		
	public  String getDescription(){
		DESC =  DESC.replace("[resQ]", ""+slotSpinner.spinnerParameter.costQuantity);
		DESC =  DESC.replace("[resT]", slotSpinner.spinnerParameter.costType);

		DESC =  DESC.replace("[prizeQ]", ""+slotSpinner.spinnerParameter.maxGiftQuantity);
		DESC =  DESC.replace("[prizeT]", ""+slotSpinner.spinnerParameter.maxGiftType);

		return DESC;
	}

	public void deactivateButtons(){

	}
	
	@Override
	public void show(){
		GameSound.getSound("MENU_OPEN").playSound();
		super.show();
	}
	
	protected void setDimensions(){
		this.pad(0);
		this.width = Config.SMALL_POPUP_WIDTH;
		this.height = Config.SMALL_POPUP_HEIGHT;
		resetCoordinates();
	}
	

	public void hide(){
		GameSound.getSound("MENU_CLOSE").playSound();
		super.hide();
	}

	@Override
	public void click(String buttonName)
	{
		// Clicks that arrive after the popup is hidden are ignored.
		if(isShown){
			if(buttonName.equals(CLOSE_BUTTON) || buttonName.equals(OKAY_BUTTON)){
				GameSound.getSound("TAP").playSound();
				hide();
			} else if(buttonName.equals(BACKTOGAME_BUTTON)){
				GameSound.getSound("TAP").playSound();
				if(slotSpinner.consumeResources()){
					slotSpinner.start();
				}
				hide();
			}
		}

		
	}
		
}
