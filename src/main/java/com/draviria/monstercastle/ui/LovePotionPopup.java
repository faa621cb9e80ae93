/*
 * Each getInstance call builds a new popup, with no shared instance. It sets the potion market
 * image and a count message, then shows the popup; any button click hides it.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.Config;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.stage.UiStage;

public class LovePotionPopup extends Popup implements IClickListener {
	private static final String DEFAULT_TEXT = "You've received\n a LOVE POTION!";
	private static final String LABEL = "label";
	private UiStage uistage;
	
	public LovePotionPopup(UiStage uistage) {
		super(FixedGameAsset.NEW_SKIN, "layouts/popups/lovePotion", FixedGameAsset.BIG_POPUP);
		setListener(this);
		this.uistage = uistage;
	}
	
	public static LovePotionPopup getInstance(UiStage uistage, int bonusLP) {
		LovePotionPopup popup =  new LovePotionPopup(uistage);
		popup.update(bonusLP);
		popup.show();
		return popup;
	}
	
	private void update(int bonusLP) {
		UiHelper.addMarketImage(this, "resources/shoplovepotion.png", false);
		Cell labelCell = getCell(LABEL);
		Label label = (Label)labelCell.getWidget();
		// One potion uses the singular default text; any other count is written in, so 3 gives
		// "You've received\n3 LOVE POTIONS!".
		if(bonusLP == 1) {
			label.setText(LovePotionPopup.DEFAULT_TEXT);
		}
		else {
			label.setText("You've received\n" + bonusLP + " LOVE POTIONS!");	
		}
	}
	
	@Override
	public void click(String buttonName) {
		hide();
	}
	
	@Override
	protected void setDimensions() {
		pad(0);
		width=Config.SMALL_POPUP_WIDTH;height=Config.SMALL_POPUP_HEIGHT;
		resetCoordinates();
	}

}
