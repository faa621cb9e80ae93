/*
 * Builds the table of social networks offered for inviting friends, with one card for each network
 * other than KIWI. Each card gets a description and a small login button. populateInviteTable
 * fills a card, and renameLoginButton swaps its login button for one named after the network, with
 * the card as its click listener. Clicks sent to this class itself do nothing.
 */
package com.draviria.monstercastle.social;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.monstercastle.GuidedTaskGroup;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.ui.GenericTable;
import com.draviria.monstercastle.ui.UiHelper;

public class InviteTab implements ClickListener {	
	public void InviteTab() {
	}
	
	/** Text Constants */
	private static final String INVITE_NEIGHBORS = "inviteneighbors";
	private static final String KIWI_TILE_IMAGE = "iconkiwinetworksocialtile";
	private static final String FB_TILE_IMAGE = "iconfacebooksocialtile";
	private static final String SMALL_BUTTON = "socialsmall";	
	private static final String CLOSE_BUTTON = "socialclose";	
	private static final String ITEM_TABLE_PREFIX = "social_invite_";
	private static final String SOCIAL_TILE = "fbtile";
	public static final String DESCRIPTION = "description";
	public static final String LOGIN_BUTTON = "loginbutton";
	
	/** UI Constants */
	private SocialMenu socialMenu = null;	
	private SocialNetworkName lastSelectedSocialNetwork = null;

	public GenericTable getInviteTable(SocialMenu socialMenu){
		if(this.socialMenu != null){
			this.socialMenu = socialMenu;	
		}
	
		/** Invite Facebook menu */
		GenericTable table = new GenericTable();
		table.row();
		// The deactivated login button is later replaced by renameLoginButton, which deactivates
		// its new button only under the guided-task condition.
		for(SocialNetworkName network: SocialNetworkName.values()){
			if(!network.equals(SocialNetworkName.KIWI)){
				GenericTable itemTable = new SocialWidget(ITEM_TABLE_PREFIX + SocialNetworkName.FACEBOOK.name(), FixedGameAsset.NEW_SKIN,Gdx.files.internal("layouts/social/inviteneighbors"),network, socialMenu);			
				UiHelper.deactivateButton((Button) itemTable.getCell(LOGIN_BUTTON).getWidget());	
				populateInviteTable(itemTable, network);
				table.add(itemTable);
				table.row();			
			}
		}
	
		table.align(10);
		return table;
	}
	
	/**
	 * Rename Login Button
	 * @param itemTable
	 * @param socialNetwork
	 */
	public void renameLoginButton(GenericTable itemTable,SocialNetworkName socialNetwork) {
		Cell cell = itemTable.getCell(LOGIN_BUTTON);

		Button b = (Button)cell.getWidget();
		Button newButton = new Button(b.getStyle(), socialNetwork.name());
		newButton.setClickListener(itemTable);
		// The new button stays inactive while the social guided task is active and either guided
		// tasks remain or the breeding one is active.
		if(GuidedTaskGroup.isSocialGUEActive() && (!GuidedTaskGroup.taskList.isEmpty() ||GuidedTaskGroup.isBreedingGUEActive())){
			UiHelper.deactivateButton(newButton);
		}
		cell.setWidget(newButton);
	}
	
	private void populateInviteTable(GenericTable itemTable, SocialNetworkName networkName){
		/* Facebook tile image */
		Cell fbCell = itemTable.getCell(SOCIAL_TILE);		
		// Only FACEBOOK gets the tile image; other networks keep the layout's tile cell as it is.
		if(networkName.name().equalsIgnoreCase(SocialNetworkName.FACEBOOK.name())){
			UiHelper.setNonTwoImageToCell(fbCell, "ui/iconfacebooksocialtile.png", 121, 122);
		}
		
		itemTable.replaceLabel(DESCRIPTION, networkName.title + " " + networkName.description);
		SocialMenu.changeStyleButton(itemTable,itemTable, LOGIN_BUTTON, SMALL_BUTTON);
		renameLoginButton(itemTable,networkName);
		
		// The label reads INVITE when the network is logged in, or for KIWI; otherwise the
		// layout's text stays.
		if(SocialNetwork.isLoggedIn(networkName) || SocialNetworkName.KIWI.equals(networkName)){
			itemTable.replaceLabel("buttonText", "INVITE");				
		}					
	}
	
	@Override
	public void click(Actor actor, float x, float y) {
		
	}
}
