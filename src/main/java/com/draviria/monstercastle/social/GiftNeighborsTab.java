/*
 * Builds the neighbor grid of the social menu's gift tab and sends the chosen gift to neighbors.
 * getGiftNeighborsListTable fills a grid of SocialWidget cells, marks neighbors gifted within the
 * last day as sent, selects the rest, and then turns the two invite buttons on or off. A click on
 * either button passes the shared SocialWidget.selectedNeighbors set and
 * SocialWidget.lastSelectedGift to KiwiNetwork.giftNeighbors, with this object as the listener. On
 * a Boolean success the tab queues a runnable that reports quest actions, stamps each neighbor's
 * lastGiftTime and rebuilds the tab as a new instance. Whether a neighbor can be gifted again
 * depends only on server time minus lastGiftTime.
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
import com.draviria.monstercastle.db.quests.ActivityTaskType;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.quests.SocialActivity;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.ui.GenericTable;
import com.draviria.social.SocialErrors;
import com.draviria.social.SocialNetworkEmptyResponseListener;
import com.draviria.social.data.PendingSocialGift;
import com.draviria.social.data.SocialNeighbor;

import java.util.HashSet;
import java.util.Set;

public class GiftNeighborsTab implements ClickListener, SocialNetworkEmptyResponseListener  {
  public static String INVITE_ALL = "inviteall";
	public static String INVITE_SELECTED = "inviteselected";
	
	public static final String FB_ICON_IMAGE = "iconfacebooksocial";
  public static final String KIWI_ICON_IMAGE = "iconkiwinetworksocial";
  public static final String CLOSE_BUTTON = "socialclose";
	public static final String CHICLET_CELL = "chiclet";
	public static final String PROFILE_PIC_CELL = "profilepic";
	public static final String PROFILE_PIC_PROFESSOR = "iconprofessorsocial";
	public static final String PROFILE_PIC_DEFAULT = "profiledefaultpic";
  public static final String PROFILE_PIC_SMALL = "profiledefaultpicsmall";
	public static final String GIFT_BUTTON = "giftButton";
	public static final String SMALL_BUTTON = "socialsmall";
	public static final String DESCRIPTION = "description";
	public static final String MARKET_IMAGE = "marketimage";
	public static final String BLUE_CHICLET = "iconmenusocial";
	public static final String YELLOW_CHICLET = "iconmenusocialselect";
	public static final String ITEM_TABLE_PREFIX = "social_gift_";
	public static final String SOCIAL_TILE = "fbtile";
	public static final String SOCIAL_ICON = "fbicon";

	private static final String GIFT_NEIGHBORS = "giftneighbors";
	private static final String GIFT_NEIGHBORS_LIST = "giftneighborslist";
	private static final long DAY_LENGTH = 86400; // 60 * 60 * 24
	
	private static final int ENTRIES_PER_ROW = 3;
	
	
	/**
	 * Set by getGiftNeighborsListTable and used by updateSelectedAndAllButtons, click and
	 * refreshGiftNeighborTab, so none of these can run before a table has been built.
	 */
	private SocialMenu socialMenu = null;
	
	
	
	public GenericTable getGiftNeighborsListTable(SocialMenu socialMenu) {
		this.socialMenu = socialMenu;
		GenericTable table = new GenericTable();
		table.row();
		
		int entryNum = 0;
		for (SocialNeighbor socialNeighbor : SocialNeighbor.getAllNeighbors()) {
		  SocialWidget<SocialNeighbor> itemTable;
		  itemTable = new SocialWidget<SocialNeighbor>(ITEM_TABLE_PREFIX + socialNeighbor.userId, FixedGameAsset.NEW_SKIN, 
		    Gdx.files.internal("layouts/social/"+GIFT_NEIGHBORS_LIST), socialNeighbor, socialMenu);
		  populateGiftNeighborsListTable(itemTable, socialNeighbor);
	    table.add(itemTable);
			entryNum++;
			// A new row starts after every third cell; seven neighbors give rows of 3, 3 and 1.
			if (entryNum % ENTRIES_PER_ROW == 0) {
			  table.row();
			}
		}
		// This runs after the loop so that the button states reflect the select and unselect calls
		// made for every widget.
		updateSelectedAndAllButtons();
		table.row();
    table.align(10); // top left
		
		return table;
	}

	public void updateSelectedAndAllButtons() {
		// INVITE_SELECTED needs a non-empty current selection, while INVITE_ALL depends only on
		// whether any neighbor is past the one-day wait.
		if (SocialWidget.selectedNeighbors.isEmpty()) {
		  socialMenu.deactivateButton(INVITE_SELECTED);
		} else {
		  socialMenu.activateButton(INVITE_SELECTED);
		}
		
		if (getNeighborsCanBeGifted().isEmpty()) {
		  socialMenu.deactivateButton(INVITE_ALL);
		} else {
		  socialMenu.activateButton(INVITE_ALL);
		}
	}

  private void populateGiftNeighborsListTable(GenericTable itemTable, SocialNeighbor socialNeighbor) {
    // Without the MONSTERLOG skin the widget keeps its layout defaults and is neither selected nor
    // unselected here.
    if (FixedGameAsset.MONSTERLOG_SKIN != null) {
      Cell cell = itemTable.getCell(CHICLET_CELL);
      Image im = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource(BLUE_CHICLET, NinePatch.class));
      cell.setWidget(im);  
  
      itemTable.replaceLabelTextResizing("name", SocialMenu.getFirstName(socialNeighbor.getNetworkUserName()), "regular_18", FixedGameAsset.NEW_SKIN, 1, 8);
  		
      cell = itemTable.getCell(SOCIAL_ICON);
      // Any network source other than Facebook, compared ignoring case, gets the Kiwi network
      // icon.
      if (SocialNetworkName.FACEBOOK.name().equalsIgnoreCase(socialNeighbor.networkSource)) {
        im = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource(FB_ICON_IMAGE, NinePatch.class));
      } else {
        im = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource(KIWI_ICON_IMAGE, NinePatch.class));
      }
      cell.setWidget(im);
      
      cell = itemTable.getCell(PROFILE_PIC_CELL);
      // The professor account shows a fixed skin icon; every other neighbor loads a profile
      // picture texture, with the default picture shown while it loads.
      if (SocialMenu.KIWI_PROFESSOR_USER_ID == socialNeighbor.userId) {
        im = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource(PROFILE_PIC_PROFESSOR, NinePatch.class));    
  
      } else {
        im = new TextureAssetImage(GameAssetManager.TextureAsset.getTextureAsset(Utility.getFbProfilePicPath(socialNeighbor), false));
        ((TextureAssetImage)im).showLoadingAnimator(false);
        ((TextureAssetImage)im).setLoadingAsset(FixedGameAsset.PROFILE_PIC_DEFAULT);
        ((TextureAssetImage)im).setBatchColor = false;
      }
      
      cell.setWidget(im);
      
      boolean giftSent = false;
  		if (!canGiftNeighbor(socialNeighbor)) {
  			giftSent = true;
  		}
      
      // A neighbor gifted within the last day shows the sent badge and is made untouchable and
      // unselected; all others start out selected.
      if (giftSent) {
        cell = itemTable.getCell("giftsent");
        im = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource("icongiftsentsocial", NinePatch.class));   
        cell.setWidget(im);
    		itemTable.replaceLabel("giftsentText", "GIFT SENT!");
    		itemTable.touchable = false;
    		((SocialWidget<SocialNeighbor>)itemTable).unselect();
      } else {
        ((SocialWidget<SocialNeighbor>)itemTable).select();
      }
    }
	}
		
	/**
	 * @return true if this player can be gifted to, false otherwise.
	 */
	public static boolean canGiftNeighbor(long userId) {
		SocialNeighbor socialNeighbor = SocialNeighbor.get(userId);
		// An unknown user id counts as giftable.
		return socialNeighbor != null ? canGiftNeighbor(socialNeighbor) : true;
	}
	
	/**
	 * @return true if this player can be gifted to, false otherwise.
	 */
	public static boolean canGiftNeighbor(SocialNeighbor socialNeighbor) {
		// The elapsed seconds must reach DAY_LENGTH; after a gift at server time 1000, the next
		// one is allowed from 87400 on.
		return GameStage.getServerTime() - socialNeighbor.lastGiftTime >= DAY_LENGTH;
	}
	
  public void onSuccess(Boolean responseObj) {
    // The refresh is only scheduled once the game stages are initialised, and it runs through
    // Game.setRunnableAfterLoading rather than directly inside this callback.
    if(Game.gameStagesInited){
      Runnable r = getRunnableForGiftNeighborsTab();
      Game.setRunnableAfterLoading(r);
    }
  }

  public void onError() {
  }
  
  @Override
   public void click(Actor actor, float x, float y) {
    if (actor instanceof Button) {
      // INVITE_ALL replaces the current selection with every neighbor that can be gifted before
      // sending, so manual selections are discarded.
      if(actor.name.equalsIgnoreCase(socialMenu.INVITE_ALL)){   
        final long serverTime = GameStage.getServerTime();
        SocialWidget.selectedNeighbors.clear();
        SocialWidget.selectedNeighbors.addAll(getNeighborsCanBeGifted());
        KiwiNetwork.giftNeighbors(SocialWidget.selectedNeighbors, SocialWidget.lastSelectedGift, this);
        
      } else if(actor.name.equalsIgnoreCase(socialMenu.INVITE_SELECTED)){
        // Sends to exactly the neighbors the player left selected.
        KiwiNetwork.giftNeighbors(SocialWidget.selectedNeighbors, SocialWidget.lastSelectedGift, this); 
      } 
    }
  }
  
  /**
   * @return the neighbors whose last gift is more than a day old
   */
  public Set<SocialNeighbor> getNeighborsCanBeGifted() {
    Set<SocialNeighbor> canBeGifted = new HashSet<SocialNeighbor>();
    long serverTime = GameStage.getServerTime();
    for (SocialNeighbor neighbor : SocialNeighbor.getAllNeighbors()) {
      // The elapsed time must be strictly greater than DAY_LENGTH; with a last gift at 1000, a
      // neighbor counts here from 87401 on.
      if (serverTime - neighbor.lastGiftTime > DAY_LENGTH) {
        canBeGifted.add(neighbor);
      }
    }
    return canBeGifted;
  }
	
	public static void giftedToNeighbor(PendingSocialGift pGift, boolean sentBack) {
	  SocialNeighbor n = SocialNeighbor.get(pGift.getFromUserId());
	  // Only a gift that was sent back restarts the one-day wait for its sender; an unknown
	  // sender, or a gift that was only received, changes nothing.
	  if (n != null && sentBack) {
	    n.lastGiftTime = GameStage.getServerTime();
	  }
	} 
  
  private void refreshGiftNeighborTab(){
    // The old table is fetched before its map entry is replaced, so that it can be invalidated
    // after the new view is shown.
    GenericTable current = socialMenu.tableMap.get(GiftNeighborsTab.GIFT_NEIGHBORS_LIST);
    //remove and recreate
    GiftNeighborsTab giftNeighborsTab = new GiftNeighborsTab();
    socialMenu.listenerMap.put(GiftNeighborsTab.GIFT_NEIGHBORS_LIST, giftNeighborsTab);
    socialMenu.tableMap.put(GiftNeighborsTab.GIFT_NEIGHBORS_LIST, giftNeighborsTab.getGiftNeighborsListTable(socialMenu));
    //set new gift table
    socialMenu.changeViewInTab(GiftNeighborsTab.GIFT_NEIGHBORS_LIST);
    if(current != null){
      current.invalidateHierarchy();
    }    
  }
	
  /**
   * Records the gift for every selected neighbor and then rebuilds the tab.
   * @return
   */
	private Runnable getRunnableForGiftNeighborsTab(){
    Runnable r = new Runnable() {
      @Override
      public void run() {
        // One server time is read before the loop, so every neighbor in the batch gets the same
        // lastGiftTime.
        final long serverTime = GameStage.getServerTime();
        for (SocialNeighbor n : SocialWidget.selectedNeighbors) {
          QuestTask.notifyAction(ActivityTaskType.SOCIAL_ACTIVITY, n.networkUserId, SocialActivity.GIFT);
          // The generic social action is reported once per neighbor, so gifting three neighbors
          // reports it three times.
          QuestTask.notifyAction(ActivityTaskType.SOCIAL_ACTIVITY, "social", SocialActivity.GIFT);
          n.lastGiftTime = serverTime;
        }
        //refresh list
        SocialWidget.selectedNeighbors.clear();
        refreshGiftNeighborTab();
      }
    };      
    return r;
	}

  /**
   * These generic listener callbacks do nothing; only onSuccess(Boolean) reacts.
   */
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
