/*
 * Popup for when no neighbors are left to visit, with HOME and INVITE buttons. Each getInstance
 * builds and shows a new one. HOME calls revertback on the Game taken from the current input
 * processor, INVITE opens the social menu on its inviteneighbors tab, and every click while shown
 * then hides it.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.Gdx;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.social.SocialMenu;
import com.draviria.monstercastle.stage.UiStage;

public class NoMoreNeighborsPopup extends Popup implements IClickListener {
	private static final String HOME_BUTTON 				= "exit";
	private static final String INVITE_BUTTON 				= "retry";

	public static NoMoreNeighborsPopup getInstance() {
		NoMoreNeighborsPopup p = new NoMoreNeighborsPopup();
		p.show();
		return p;
	}
	
	private NoMoreNeighborsPopup() {
		super(FixedGameAsset.NEW_SKIN, "layouts/social/noMoreNeighborsPopup", FixedGameAsset.BIG_POPUP);
		replaceLabel("heading", "NO MORE NEIGHBORS!");
		replaceLabel("desc", "You've visited all your Neighbors! Would you like to invite more friends to be your Neighbors?");
		replaceLabel("exitlabel", "HOME");
		replaceLabel("retrylabel", "INVITE");
		setListener(this);
	}

	@Override
	protected void setDimensions() {
		pad(0);
		width = (Config.XP_POPUP_WIDTH);
		height= (Config.XP_POPUP_HEIGHT);
		resetCoordinates();
	}

	@Override
	public void deactivateButtons(){
	}

	@Override
	public void click(String buttonName) {
		if(!isShown)return;
		if(HOME_BUTTON.equals(buttonName)) {
			// The current input processor must be the Game, or the cast throws ClassCastException.
			Game game = (Game)Gdx.input.getInputProcessor();
			game.revertback();
		}
		else if(INVITE_BUTTON.equals(buttonName)) {
			SocialMenu.getInstance(UiStage.getInstance()).changeTab("inviteneighbors");
		}
		// Runs for any button name, so every click while shown closes the popup.
		hide();
	}
	
	@Override
	public void hide() {
		GameSound.getSound("MENU_CLOSE").playSound();
		super.hide();
	}
	
	@Override
	public void show() {
		GameSound.getSound("MENU_OPEN").playSound();
		super.show();
	}
}
