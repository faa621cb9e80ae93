/*
 * Builds the visit-neighbors grid, one SocialWidget per neighbor from
 * SocialNeighbor.getAllNeighbors(), placed two to a row. Each entry is filled with the first name,
 * a network icon, a blue chiclet and a profile picture, and its visit button is restyled and
 * rebuilt under the neighbor's network id. The listener methods here are empty: taps go to each
 * SocialWidget, whose visitneighbors branch hides the menu and calls Game.visitNeighbor.
 */
package com.draviria.monstercastle.social;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.TextureAssetImage;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.backend.Utility;
import com.draviria.monstercastle.ui.GenericTable;
import com.draviria.social.SocialErrors;
import com.draviria.social.SocialNetworkEmptyResponseListener;
import com.draviria.social.data.SocialNeighbor;

public class VisitTab implements ClickListener, SocialNetworkEmptyResponseListener{
	
	
	
	private static final String BLUE_CHICLET = "iconmenusocial";
	private static final String CHICLET_CELL = "chiclet";
	private static final String NAME = "name";
	private static final String SOCIAL_ICON = "fbicon";
	private static final String VISIT_BUTTON = "visitbutton";
	private static final int ENTRIES_PER_ROW = 2;
	
	private static final String ITEM_TABLE_PREFIX = "social_visit_";
	
	private static final String PROFILE_PIC_CELL = "profilepic";
	private static final String FB_ICON_IMAGE = "iconfacebooksocial";
	private static final String KIWI_ICON_IMAGE = "iconkiwinetworksocial";
	
	private static final String VISIT_NEIGHBORS = "visitneighbors";
	private static final String PROFILE_PIC_SMALL = "profiledefaultpicsmall";
	private static final String SMALL_BUTTON = "socialsmall";
	
	/**
	 * With a void return type this is an ordinary method, not a constructor, so the class uses
	 * Java's default constructor.
	 */
	public void VisitTab() {

	}
	
	/**
	 * Each widget takes its tab name from SocialMenu.selectedTabName, so this should run while the
	 * visit tab is selected for the widgets to route taps as visits.
	 */
	public  GenericTable getVisitNeighborsTable(SocialMenu socialMenu){
		GenericTable table = new GenericTable();
		SocialWidget<SocialNeighbor> itemTable;
		int i = 0;
		table.row();
		Game game = (Game) Gdx.input.getInputProcessor();
		for(SocialNeighbor neighbor : SocialNeighbor.getAllNeighbors()){
			itemTable = new SocialWidget<SocialNeighbor>(ITEM_TABLE_PREFIX+neighbor.userId, FixedGameAsset.NEW_SKIN,
					Gdx.files.internal("layouts/social/"+VISIT_NEIGHBORS), neighbor, socialMenu);
			populateVisitNeighborsTable(itemTable, neighbor);
			// the user can't visit himself
			if((neighbor.userId+"").equals(game.user.id)){
				itemTable.deactivateButton(VISIT_BUTTON);
			}
			table.add(itemTable);
			i++;
			// A new row starts after every second entry, e.g. after entries 2 and 4; with an odd
			// count the last row holds one entry.
			if( (i % ENTRIES_PER_ROW) == 0 ) table.row();
		}
		table.row();
		// top | left
		table.align(10);
		return table;
	}


	private void populateVisitNeighborsTable(GenericTable itemTable, SocialNeighbor neighbor) {
		// Nothing is filled in when the skin is not loaded, leaving the layout's defaults.
		if (FixedGameAsset.MONSTERLOG_SKIN != null) {
			String ICON_IMAGE = KIWI_ICON_IMAGE;
			// Only a source equal to FACEBOOK ignoring case gets the Facebook icon; any other
			// source shows the Kiwi icon.
			if (neighbor.networkSource.equalsIgnoreCase(SocialNetworkName.FACEBOOK.name())) {
				ICON_IMAGE = FB_ICON_IMAGE;
			}

			// 8 = left alignment
			itemTable.replaceLabelTextResizing(NAME, SocialMenu.getFirstName(neighbor.getNetworkUserName()), "regular_18", FixedGameAsset.NEW_SKIN, 1f, 8);

			Cell cell = itemTable.getCell(CHICLET_CELL);
			Image im = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource(BLUE_CHICLET, NinePatch.class));
			cell.setWidget(im);

			cell = itemTable.getCell(SOCIAL_ICON);
			im = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource(ICON_IMAGE, NinePatch.class));
			cell.setWidget(im);

			
			cell = itemTable.getCell(PROFILE_PIC_CELL);
			Image im1;
			// The professor neighbor shows a fixed icon; everyone else gets a picture loaded from
			// the profile path, with the default picture shown while it loads.
			if(SocialMenu.KIWI_PROFESSOR_USER_ID == neighbor.userId) {
				im1  = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource("iconprofessormenu", NinePatch.class));
			}else {
				im1 = new TextureAssetImage(GameAssetManager.TextureAsset.getTextureAsset(Utility.getFbProfilePicPath(neighbor), false));
				((TextureAssetImage) im1).showLoadingAnimator(false);
				((TextureAssetImage) im1).setLoadingAsset(FixedGameAsset.PROFILE_PIC_DEFAULT);
				((TextureAssetImage) im1).setBatchColor = false;	
			}
			cell.setWidget(im1);

			SocialMenu.changeStyleButton(itemTable, itemTable, VISIT_BUTTON, SMALL_BUTTON);
			renameInviteButton(itemTable, neighbor);
		}
	}
	
	/**
	 * Swaps in a new button with the same style but named after the neighbor's network id and
	 * listened to by the item table, so its taps reach SocialWidget.click, whose visit branch
	 * accepts any Button.
	 */
	public void renameInviteButton(GenericTable itemTable,SocialNeighbor neighbor){	
		Cell cell = itemTable.getCell(VISIT_BUTTON);
		Button b = (Button)cell.getWidget();
		Button newButton = new Button(b.getStyle(),neighbor.networkUserId);
		newButton.setClickListener(itemTable);
		cell.setWidget(newButton);
	}
	

	/**
	 * Every callback below is empty, so results and clicks sent to this class have no effect.
	 */
	@Override
	public void onComplete() {
		
		
	}
	@Override
	public void onError(SocialErrors error) {
		
		
	}
	@Override
	public void onError(Exception error) {
		
		
	}
	@Override
	public void onSuccess(Object responseObj) {
		
		
	}
	public void onError() {
		
	}
	public void onSuccess(Boolean responseObj) {
		
	}
	@Override
	public void click(Actor actor, float x, float y) {
		
	}

	             
}
