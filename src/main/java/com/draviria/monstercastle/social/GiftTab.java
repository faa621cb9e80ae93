/*
 * Builds the gift-choice list of the social menu: a header message followed by one SocialWidget
 * row for each valid social gift from AssetHelper. Each row shows the gift's image and description
 * and restyles its gift button as a small social button. Clicks and network callbacks are accepted
 * here but do nothing.
 */
package com.draviria.monstercastle.social;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.ui.GenericTable;
import com.draviria.monstercastle.ui.UiHelper;
import com.draviria.social.SocialErrors;
import com.draviria.social.SocialNetworkEmptyResponseListener;

import java.util.List;

public class GiftTab implements ClickListener, SocialNetworkEmptyResponseListener {
	public static final String FB_ICON_IMAGE = "iconfacebook";
  public static final String KIWI_ICON_IMAGE = "iconkiwinetworksocial";
	public static final String CHICLET_CELL = "chiclet";
	public static final String PROFILE_PIC_CELL = "profilepic";
	private static final String LABEL_STYLE = "heading";
	public static final String PROFILE_PIC_DEFAULT = "profiledefaultpic";
  public static final String PROFILE_PIC_SMALL = "profiledefaultpicsmall";
	public static final String GIFT_BUTTON = "giftbutton";
	public static final String SMALL_BUTTON = "socialsmall";
	public static final String DESCRIPTION = "description";
	public static final String MARKET_IMAGE = "marketimage";
	public static final String CHECKMARK_CELL = "checkmark";
	public static final String BLUE_CHICLET = "iconmenusocial";
	public static final String YELLOW_CHICLET = "iconmenusocialselect";
	public static final String ITEM_TABLE_PREFIX = "social_gift_";
	public static final String SOCIAL_TILE = "fbtile";
	public static final String SOCIAL_ICON = "fbicon";

	/**
	 * Used as the header label; the newline and the leading spaces lay it out on two lines.
	 */
	private static final String GIFT_MSG = "You can only give 1 Neighbor \n       1 free gift each day.";
	private static final String GIFT_NEIGHBORS = "giftneighbors";
	public static final String GIFT_NEIGHBORS_LIST = "giftneighborslist";
	
	
	/**
	 * Set by getGiftsTable and passed to each gift widget.
	 */
	private SocialMenu socialMenu = null;
	
	
	public GenericTable getGiftsTable(SocialMenu socialMenu){
		this.socialMenu = socialMenu;
    List<SocialGift> giftList = AssetHelper.getAllSocialGifts();
    GenericTable table = new GenericTable();
		table.row();
		Label label = new Label(GIFT_MSG, FixedGameAsset.NEW_SKIN.getStyle(LABEL_STYLE, Label.LabelStyle.class));
		table.add(label);
		table.row();
		
    // one row per valid gift
    for(SocialGift socialGift : giftList){
      // Gifts that fail isValid get no row at all, so an empty or fully invalid list leaves only
      // the header.
      if (!socialGift.isValid()) {
        continue;
      }
      
      SocialWidget<SocialGift> itemTable;
        // Each gift row reuses the giftneighbors layout file, and its name is the prefix followed
        // by the gift id.
        itemTable = new SocialWidget<SocialGift>(ITEM_TABLE_PREFIX + socialGift.id, FixedGameAsset.NEW_SKIN, 
          Gdx.files.internal("layouts/social/"+GIFT_NEIGHBORS), socialGift, socialMenu);
      populateGiftsTable(socialMenu, itemTable, socialGift);
      table.add(itemTable);
      table.row();
    }
    table.align(10); // top left
		return table;
	}

	private void populateGiftsTable(SocialMenu socialMenu, GenericTable itemTable, SocialGift gift){
		Cell cell = itemTable.getCell(MARKET_IMAGE);
      // The image is loaded as a texture asset from the gift's path and placed into the
      // marketimage cell by UiHelper.
      GameAssetManager.TextureAsset tAsset = GameAssetManager.TextureAsset.getTextureAsset(gift.getImagePath(), true);
      UiHelper.setTextureAssetImageInCell(cell, tAsset);
    itemTable.replaceLabel(DESCRIPTION, gift.getDescription());
    // The button name comes from GiftNeighborsTab.GIFT_BUTTON and is restyled with the socialsmall
    // style.
    SocialMenu.changeStyleButton(itemTable, itemTable, GiftNeighborsTab.GIFT_BUTTON, SMALL_BUTTON);
	}
	
  public void onSuccess(Boolean responseObj) {
  }

  public void onError() {
  }
	
  /**
   * Clicks on this tab are ignored.
   */
  @Override
  public void click(Actor actor, float x, float y) {
  }
  
  @Override
  public void onSuccess(Object response) {
    
  }

  @Override
  public void onError(Exception e) {
    
  }

  @Override
  public void onError(SocialErrors error) {
    
  }

  @Override
  public void onComplete() {
    
  }
}
