/*
 * Announces a prize the player has just won at a named event, with a medal-coloured title bar and
 * the resources earned. The constructor fills the labels and reward icons from the prize type and
 * event name, then shows the popup at once. The share button posts a fixed message through
 * SocialNetwork with this popup as the response listener. The success callback and the no-argument
 * error callback both return the player to GameRoomMenu, as the other buttons do.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.events.EventManager;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.general.TextureAssetImage;
import com.draviria.monstercastle.actors.GameRoom;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.GameRoomEvent;
import com.draviria.monstercastle.db.PrizeType;
import com.draviria.monstercastle.db.quests.ActivityTaskType;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.quests.WidgetActivity;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.social.SocialNetwork;
import com.draviria.monstercastle.social.SocialNetworkName;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.user.User;
import com.draviria.social.SocialErrors;
import com.draviria.social.SocialNetworkEmptyResponseListener;
import com.draviria.social.data.PublishData;

public class PrizeWonPopup extends Popup implements IClickListener,SocialNetworkEmptyResponseListener {

    
	private static final String EVENTNAME = "eventname";

	private static final String DESCRIPTION = "label1";

	/**
	 * Appended to the prize type's description to form the heading.
	 */
	private static final String PLACE =" PRIZE!";
	
    private static final String GAMETITLEBAR = "gametitlebar";

	private static final String PRIZETYPE = "prizetype";

	private static final String HEADING = "heading";

	private static final String SHARE = "share";

    private PrizeType prizeType;

	private final String REWARD_QUANTITY = "rewardquantity";
    private final String REWARD_ICON = "rewardicon";
    private final String REWARDS_CONTAINER = "rewardsContainer";
	private GameRoom gameroom;
	private String eventname;
    /**
     * loadItems reads prizeType and eventname, so both are set before it runs. gameroom is
     * assigned after show() and is read only by click and the social callbacks.
     */
    public PrizeWonPopup(String name, PrizeType prizeType, GameRoom gameRoom) {
        super(FixedGameAsset.NEW_SKIN, "layouts/popups/prizewon", FixedGameAsset.LEVEL_UP_POPUP);
        this.prizeType = prizeType;
        this.eventname =name;
       	loadItems();
        setListener(this);
        show();
        this.gameroom=gameRoom;
    }
    
    private void updateRewards() {
        Table rewardsTable = new Table();
        // Rewards are added along a single row with 40 units between neighbours.
        rewardsTable.defaults().space(40);
        // A negative reward value is skipped here. A zero quantity comes back null from
        // getRewardTable. In either case no cell is added.
        for (GameRoomEvent eventReward : GameRoomEvent.getRewards(eventname, prizeType)) {
            if (eventReward.reward >=0) {
                Actor rewardTable = getRewardTable(eventReward);
                if (rewardTable != null) {
                    rewardsTable.add(rewardTable);
                }
            }
        }
        // The reward row replaces whatever the rewardsContainer cell held in the layout.
        setWidget(REWARDS_CONTAINER, rewardsTable);
    }

    private Actor getRewardTable(GameRoomEvent reward) {
        GenericTable rewardTable;
        int quantity = reward.getQuantity();
        // A zero quantity yields null, and the caller leaves it out.
        if (quantity == 0) { 
            rewardTable = null;
        } else {
            ResourceType type = reward.getResourceType();
            // Each reward uses the shared levelUpReward layout with this popup's own skin.
            rewardTable = new GenericTable(getTableLayout().skin, Gdx.files.internal("layouts/popups/levelUpReward"));
            rewardTable.replaceLabel(REWARD_QUANTITY, quantity);
            Cell boxCell = rewardTable.getCell("box");
            Image boxImage = (Image) boxCell.getWidget();
            NinePatch bgimage = getTableLayout().skin.getResource("mcquescompletebox", NinePatch.class);
            boxImage.setPatch(bgimage);
            // The background box cell gets a preferred size of 76.
            boxCell.prefSize(76);

            Cell iconCell = rewardTable.getCell(REWARD_ICON);
            Image iconImage = (Image) iconCell.getWidget();
            NinePatch icon = null;
            // Only the five listed resource types get an icon; any other type reaches setPatch
            // with null.
            switch (type) {
            case SILVER:
                icon = getTableLayout().skin.getResource("iconsilvermid", NinePatch.class);
                break;
            case GOLD:
                icon = getTableLayout().skin.getResource("icongoldmid", NinePatch.class);
                break;
            case CRYSTAL:
                icon = getTableLayout().skin.getResource("iconcrystalmid", NinePatch.class);
                break;
            case LP:
                icon = getTableLayout().skin.getResource("lovepotionicon", NinePatch.class);
                break;
            case XP:
                icon = getTableLayout().skin.getResource("xpstar", NinePatch.class);
                break;
            default:
            }
            iconImage.setPatch(icon);
        }
        return rewardTable;
    }

   

    @Override
    public void setDimensions() {
    	
        pad(0);
        // Fixed size: the congratulations width, and its height plus 100. resetCoordinates then
        // repositions the popup for that size.
        width = Config.CONGRATS_POPUP_WIDTH;
        height = Config.CONGRATS_POPUP_HEIGHT+100;
        resetCoordinates();
    }

    private void loadItems() {
    	// The heading uses getDescription(), while the label below reads the description field.
    	this.replaceLabel(HEADING, prizeType.getDescription()+PLACE);
        this.replaceLabel(DESCRIPTION, prizeType.description + " Prize at:");
  	  	replaceLabelTextResizing(EVENTNAME, eventname,"bold_32",FixedGameAsset.NEW_SKIN);
  	    // The prizetype cell must hold a TextureAssetImage for this cast.
  	    TextureAssetImage image =(TextureAssetImage)getCell(PRIZETYPE).getWidget();
  	    // SECOND and THIRD swap the title bar to silver and bronze; any other prize type keeps the
  	    // texture set by the layout.
  	    switch(prizeType){
  	    case SECOND:
  	    	image.setTextureFile("gametitlebarsilver");
  	    	break;
  	    case THIRD:
  	    	image.setTextureFile("gametitlebarbronze");
  	    	break;
  	    default:
  	    	break;
  	    	
  	    }
        updateRewards();
    }

    @Override
    public void click(String buttonName) {
    	if(SHARE.equals(buttonName)){
    		PublishData data = new PublishData();
    		// String.replace swaps every question mark, then every dollar sign. A question mark
    		// inside the event name is therefore left alone, because that step has already run.
    		data.messsage="I just won ? Prize at $ in Monsterama Park! It's an awesome game where you get to breed and collect dozens of cool Monsters and build an awesome Monsterama Park!".replace("?", ""+ prizeType.description).replace("$", eventname) ;
    		// The popup closes before publishing only when Facebook is already logged in;
    		// otherwise it stays open while publish runs.
    		if(SocialNetwork.isLoggedIn(SocialNetworkName.FACEBOOK))
    			hide();
    		// Passing this routes the outcome to the listener callbacks below.
    		SocialNetwork.publish(SocialNetworkName.FACEBOOK,this,data);
    		
    	}else{
    		// Every non-share button opens GameRoomMenu for the same room, then closes this popup.
    		GameRoomMenu.getInstance(UiStage.uiStage, gameroom);
                this.hide();
    	}   
    }

    public static void getInstance(String eventName, PrizeType prizeType,
			GameRoom gameRoom) {
    	// The constructor shows the popup itself, so nothing needs to be returned.
    	new PrizeWonPopup(eventName, prizeType,gameRoom);
		
	}

	public void onError() {
		Gdx.app.log("GOT ERROR","Hmmmmmmm");
		// On failure the game-room menu reopens; this method does not hide the popup.
		GameRoomMenu.getInstance(UiStage.uiStage,gameroom);
	}

	public void onSuccess(Boolean result) {
		Gdx.app.log("GOT in Success","Hmmmmmmm");
		// A successful share counts for both the FBLOGIN and FBSHARE quest actions.
		QuestTask.notifyAction(ActivityTaskType.WIDGET_ACTIVITY, "FBLOGIN", WidgetActivity.CLICK);
		QuestTask.notifyAction(ActivityTaskType.WIDGET_ACTIVITY, "FBSHARE", WidgetActivity.CLICK);
		GameRoomMenu.getInstance(UiStage.uiStage,gameroom);
		// The share event is logged with an empty id when there is no default social profile.
		String fbId="";
		if(User.getDefaultSocialProfile()!=null)
			fbId=User.getDefaultSocialProfile().networkUserId;
		EventManager.logFacebookShareEvent(UserResource.getInt(ResourceType.LEVEL),
				fbId, User.getUser().userDetails, User.getUser().manufacturer,
				User.getUser().deviceModel, "prize_won",eventname, User.getStringFromPreferences("mocCreationTime"));
	}

    @Override
    public void show() {
		// The congratulations sound plays in place of the usual menu-open sound.
		GameSound.getSound("CONGRATULATIONS").playSound();
        super.show();
    }

    @Override
    public void hide() {
    	GameSound.getSound("MENU_CLOSE").playSound();
        super.hide();
    }

	@Override
	public void onError(Exception exception) {
		
	}

	@Override
	public void onComplete() {
		
	}

	@Override
	public void onError(SocialErrors error) {
		
	}

	@Override
	public void onSuccess(Object result) {
		
	}

}
