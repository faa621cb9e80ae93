/*
 * Shows a popup that invites the player to share the game on Facebook, and handles the result of
 * that share request. getInstance keeps one instance in the static popup field: it builds the
 * instance on first use and shows it on every call. hide clears that field, so the next call
 * builds a fresh popup. The "login" button sends a publish request with this popup as the response
 * listener, and any click hides the popup. Of the response callbacks, only onSuccess(Boolean) has
 * a body; it reports quest actions and logs the share.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.events.EventManager;
import com.draviria.general.TextureAssetImage;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.quests.ActivityTaskType;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.quests.WidgetActivity;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.social.SocialConfig;
import com.draviria.monstercastle.social.SocialNetwork;
import com.draviria.monstercastle.social.SocialNetworkName;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.user.User;
import com.draviria.social.SocialErrors;
import com.draviria.social.SocialNetworkEmptyResponseListener;
import com.draviria.social.data.PublishData;

public class FbSharePopup extends Popup implements IClickListener, SocialNetworkEmptyResponseListener
{
	private final static String FBIMAGE="mpimage";
	
	private final static String FB_ICON_IMAGE = "iconfacebook";
	private final static String FB_SMALL_ICON = "fbsmallicon" ;
	private final static String MP_FB_ICON = "fbicon" ;
	private final static String SHARE = "SHARE" ;
	private final static String TEXT = "Tell your friends how\n\tmuch fun you're\n\thaving playing";
	private final static String SHARE_BUTTON = "login" ;
	public static FbSharePopup popup = null;
	private UiStage uistage = null;
	
	public FbSharePopup(UiStage uistage) 
	{
		super(FixedGameAsset.NEW_SKIN, "layouts/popups/fbShare", FixedGameAsset.BIG_POPUP);
		setListener(this);
		this.uistage = uistage;
		
		// The "mpimage" cell gets a picture loaded from the game's storage directory rather than
		// from the fixed skin assets.
		Cell cell = getCell(FBIMAGE);
		
		GameAssetManager.TextureAsset tAsset = GameAssetManager.TextureAsset.getTextureAsset(Game.storagePath + "xpromo/incentiveprofessor.png", false);
		tAsset.setRegion(354, 371);
		UiHelper.setTextureAssetImageInCell(cell, tAsset);
		
		cell = getCell(MP_FB_ICON) ;
		cell.setWidget(new TextureAssetImage(FixedGameAsset.FB_ICON_ASSET)) ;
		
		replaceLabelAlignCenter("label", TEXT);
		replaceLabelAlignCenter("share", SHARE) ;
		((Image)getCell(FB_SMALL_ICON).getWidget()).setPatch(FixedGameAsset.MONSTERLOG_SKIN.getPatch(FB_ICON_IMAGE));
		
	}

	
	/**
	 * When an instance is already held, it is reused and the uistage argument is ignored; show
	 * runs on every call either way.
	 */
	public static FbSharePopup getInstance(UiStage uistage)
	{
		if(popup == null)
		{
			popup = new FbSharePopup(uistage);
		}
		popup.show();
		return popup;
	}

	@Override
	protected void setDimensions()
	{
		pad(0);
		width = 420f;
		height = 470f;
		resetCoordinates();	
	}

	@Override
	public void hide() 
	{
		super.hide();
		// Dropping the static reference after hiding makes the next getInstance build a new popup
		// instead of reshowing this one.
		popup = null;
		
	}
	
	@Override
	public void click(String buttonName)
	{
		// Only the button named "login" publishes; any other button name just falls through to
		// hide.
		if(SHARE_BUTTON.equals(buttonName))
		{
	      	PublishData data  = new PublishData() ;
	      	data.messsage = SocialConfig.NEWS_FEED_MESSAGE_INVITE_FRIENDS ;
	      	SocialNetwork.publish(SocialNetworkName.FACEBOOK, this, data) ;
		}
		// The popup hides as soon as the request is sent, so the response callbacks reach this
		// object after it has left the screen and the static field.
		this.hide();
		
	}


	/**
	 * On a successful share, reports two widget-click quest actions and logs the share with the
	 * player's level, social id and device details.
	 */
	public void onSuccess(Boolean responseObj) 
	{	
		QuestTask.notifyAction( ActivityTaskType.WIDGET_ACTIVITY , "FBSHARE", WidgetActivity.CLICK );
		QuestTask.notifyAction ( ActivityTaskType.WIDGET_ACTIVITY , "INVITE_FBSHARE", WidgetActivity.CLICK) ;
		// When there is no default social profile, an empty social id is logged.
		String socialId = User.getDefaultSocialProfile() != null ? User.getDefaultSocialProfile().networkUserId : "";
		int level = UserResource.getInt(ResourceType.LEVEL);
		EventManager.logFacebookShareEvent(level, socialId,User.getUser().userDetails, User.getUser().manufacturer, User.getUser().deviceModel, "default share", "", User.getStringFromPreferences("mocCreationTime"));
		
	}	
	
	public void onError() 
	{
	}

	@Override
	public void onError(SocialErrors arg0) 
	{	
	}
	
	@Override
	public void onComplete() 
	{
	}

	@Override
	public void onSuccess(Object obj) 
	{
		
	}

	@Override
	public void onError(Exception e) {
	}
	}
