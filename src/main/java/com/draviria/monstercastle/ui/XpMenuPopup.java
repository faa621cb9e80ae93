/*
 * Shows a single shared popup with the player's current level, the XP still needed for the next
 * level and that next level's number. getInstance creates the popup if needed and calls setItem.
 * setItem reads the level and XP resources, switches to a larger label style for long XP numbers
 * and shows the popup. Any click while it is shown plays a tap and hides it, and hide nulls the
 * instance so the next getInstance call constructs a new one.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.Level;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.UiStage;

public class XpMenuPopup extends Popup implements IClickListener {

	public static final String OKAY_BUTTON 		= "OKAY";
	static final String XpLabel 		= "label2";

	private static XpMenuPopup popup = null;
	private UiStage uistage = null;
	private String heading = "";
	private String description = "";

	
	public static void dispose() {
		popup = null;
	}
	public static XpMenuPopup getInstance(final UiStage uistage) {
		if(popup == null) {
			popup = new XpMenuPopup(uistage);
		}
		popup.setItem();
		return popup;
	}
	
	public static void reInitialize(){
		if(popup != null)
			popup.setSkin(FixedGameAsset.NEW_SKIN);
	}
	
	private XpMenuPopup(final UiStage uistage) {
		super(FixedGameAsset.NEW_SKIN, "layouts/popups/xpMenuPopup",FixedGameAsset.QUEST_INTRO_POPUP);
		this.setListener(this);
		this.uistage = uistage;
	}

	@Override
	protected void setDimensions() {
		pad(0);
		width 	= Config.XP_POPUP_WIDTH;
		height 	= Config.XP_POPUP_HEIGHT; 
		resetCoordinates();
	}

	/**
	 * Counts decimal digits by dividing by ten until the value drops below one, so 1234567 gives
	 * 7. Zero and negative values give 0.
	 */
	private int numOfDigit(int reqxp){
		int count = 0;
		while(reqxp >= 1){
			reqxp = reqxp/10;
			count++;
		}
		return count;
	}
	
	public void setItem() {
		Integer level = UserResource.getInt(ResourceType.LEVEL); 
		this.replaceLabel("heading", "LEVEL "+level.toString()+"!");
		Integer currXp = UserResource.getInt(ResourceType.XP);
		// Stays 0 when there is no level above the current one. It goes negative if current XP is
		// already past the next level's minimum, and numOfDigit then gives 0.
		Integer reqXp = 0;
		Level nextLevel = Level.getLevelById(level+1);
		if(nextLevel != null)
			reqXp = nextLevel.getMinXp() - currXp; 
		// Nine or more digits use the very large style and seven or eight the large one; shorter
		// values keep the layout's style. For example, 2500000 has 7 digits and gets the large
		// style.
		if(numOfDigit(reqXp) >= 9){
			((Label)this.getWidget(XpLabel)).setStyle(FixedGameAsset.NEW_SKIN.getStyle("floatingtextpopularityverylargexp", Label.LabelStyle.class));
		}
		else if(numOfDigit(reqXp) >= 7){
			((Label)this.getWidget(XpLabel)).setStyle(FixedGameAsset.NEW_SKIN.getStyle("floatingtextpopularitylargexp", Label.LabelStyle.class));
		}
		this.replaceLabel(XpLabel, reqXp);
		// The level is incremented only after the heading is set, so the heading shows the current
		// level and label3 shows the next one.
		level = level+1;
		this.replaceLabel("label3", "LEVEL "+level);
		this.replaceLabel("buttonlabel", OKAY_BUTTON);
		// setItem shows the popup itself, so calling getInstance is enough to open it.
		this.show();
	}

	@Override
	public void click(final String buttonName) {
		// Any button name hides the popup once it is shown.
		if (isShown == false)
			return ;
		
		GameSound.getSound("TAP").playSound();
		hide();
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
		// Nulling the instance means getInstance constructs a new popup from the layout the next
		// time it is called.
		popup = null;
	}
	
	@Override
	protected float getMarginX() {
		return 4;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
	}
	
	
}
