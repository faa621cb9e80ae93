/*
 * Shows a one-instance notice that no email account is registered. It reuses the rate-app layout
 * with its star widgets hidden and its button relabelled OKAY. getInstance builds the popup on
 * first use and shows it unless it is already the current popup. hide plays the close sound and
 * clears the static instance, so the next getInstance builds a new one. Clicks on the close or
 * okay cells play a tap and hide the popup.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.stage.UiStage;

public class EmailExceptionPopup extends Popup implements ClickListener
{
	private static final String OKAY_BUTTON = "rate";
	private static final String CLOSE_BUTTON = "close";
	
	private static EmailExceptionPopup popup = null;
	private static UiStage uiStage  = null;
	public static void dispose()
	{
		popup = null;
	}
	public static EmailExceptionPopup getInstance(UiStage uistage)
	{
		if(popup == null)
			popup = new EmailExceptionPopup(uistage);
		// Comparing with the popup now on screen keeps repeated calls from showing it again and
		// replaying the open sound.
		if(getCurrentPopup() != popup)
			popup.show();
		return popup;
	}
	
	public static void reInitialize() {
		if (popup != null) {
			popup.setSkin(UiHelper.getSkin("skin/newskin2"));
		}
	}
	
	private EmailExceptionPopup(UiStage uistage)
	{		
		super.clear();
		// In this layout the okay cell is named "rate", which is why OKAY_BUTTON holds that name.
		loadTable(FixedGameAsset.NEW_SKIN, "layouts/popups/rateApp", FixedGameAsset.BIG_POPUP);		
		setClickListener(this);
		uiStage = uistage;
		replaceLabel("heading", "NO EMAIL ACCOUNT");
		replaceLabel("label", "Looks like you don't have an email account registered on this device! Please visit our Customer Support page instead.");
		replaceLabel("buttonlabel", "OKAY");
		dontShowStars();
		reAlignOkayButton();
	}

	private void reAlignOkayButton(){
		Cell cell = getCell(OKAY_BUTTON);
		if(cell != null){
			// Negative top padding raises the button by 20 units. The label cell gets the same
			// offsets so it stays over the button.
			cell.padTop(-20);
			cell.padRight(16);
		}
		cell = getCell("buttonlabel");
		if(cell != null){
			cell.padTop(-20);
			cell.padRight(16);
		}
	}
	
	private void dontShowStars() {
		// Hides up to five star cells, named xp0 through xp4; any cell the layout lacks is
		// skipped.
		for (int i = 0; i < 5; i++) {
			Cell xpCell = getCell("xp"+i);
			if(xpCell != null)
				((Actor) xpCell.getWidget()).visible = false;
		}
	}

	@Override
	protected void setDimensions() 
	{
		pad(0);
		width = Config.SMALL_POPUP_WIDTH;
		height = Config.SMALL_POPUP_HEIGHT;
		resetCoordinates();
	}
	
	@Override
	public void deactivateButtons() 
	{		
	}
	
	@Override
	public void click(Actor actor, float x, float y) 
	{
		if(isShown) {
			// Cells are looked up by the clicked actor, and clicks on actors outside any cell are
			// ignored.
			Cell cell = getCell(actor);
			if(cell != null)
				if(cell.getName().equals(CLOSE_BUTTON) || cell.getName().equals(OKAY_BUTTON)) {		
					GameSound.getSound("TAP").playSound();
					hide();
				}
		}
	}
	
	@Override
	public void hide()
	{
		// The sound and the parent hide run only while an instance is registered, but the instance
		// is cleared in every case.
		if(popup != null)
		{
			GameSound.getSound("MENU_CLOSE").playSound();
			super.hide();
		}
		popup = null;
	}
	
	@Override
	public void show() 
	{
		GameSound.getSound("MENU_OPEN").playSound();
		super.show();
	}
}
