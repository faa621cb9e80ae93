/*
 * Offers Facebook login in a popup kept in a public static field. Any button click hides the popup
 * and clears that field, and only the login button then starts a Facebook login with this popup as
 * listener. On success the user is registered with the game's network and a share popup opens. Any
 * open settings screen refreshes its notification and toggle state, a widget quest action is
 * reported and a login event is logged. The error and completion callbacks do nothing.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.Gdx;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.events.EventManager;
import com.draviria.general.TextureAssetImage;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.quests.ActivityTaskType;
import com.draviria.monstercastle.db.quests.Quest;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.quests.WidgetActivity;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.social.KiwiNetwork;
import com.draviria.monstercastle.social.SocialNetwork;
import com.draviria.monstercastle.social.SocialNetworkName;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.user.User;
import com.draviria.social.SocialErrors;
import com.draviria.social.SocialNetworkResponseListener;
import com.draviria.social.data.SocialUser;

public class FbLoginPopup extends Popup implements IClickListener, SocialNetworkResponseListener<SocialUser>
{
	public static FbLoginPopup popup	        = null;			
	private static final String MP_FB_ICON = "fbicon";
	private static final String FBIMAGE = "mpimage";
	private static final String LOGIN_BUTTON = "login";
	public Quest quest;
	private UiStage uistage			    = null;
	
	public FbLoginPopup(UiStage uistage)
	{
		super(FixedGameAsset.NEW_SKIN, "layouts/popups/fbLogin",FixedGameAsset.BIG_POPUP);
		setListener(this);
		this.uistage = uistage;
		Cell c = getCell(FBIMAGE);	
		// The image is read from the storage path at 354 by 371, and the cell must exist in the
		// fbLogin layout.
		UiHelper.setTextureAssetImageInCell(c, UiHelper.getTextureAsset(Game.storagePath + "xpromo/incentiveprofessor.png", 354, 371));
		c = getCell(MP_FB_ICON);
		c.setWidget(new TextureAssetImage(FixedGameAsset.FB_GAME_ASSET));		
	}
	
	public static FbLoginPopup getInstance(UiStage uistage)
	{
		// Reuses the existing instance until hide clears it, then builds a new one.
		if(popup == null)
			popup = new FbLoginPopup(uistage);	
		popup.show();
		return popup;
	}
	
	public void click(String buttonName) 
	{
		// The popup hides before the login starts, so the static reference is already cleared when
		// the login callbacks run on this object.
		hide();
		// buttonName must not be null here, since equals is called on it.
		if (buttonName.equals(LOGIN_BUTTON)){
			SocialNetwork.login(SocialNetworkName.FACEBOOK, this);
		}
	}
	
	@Override
	protected void setDimensions() 
	{
		pad(0);
		width = 420;
		height = 470;
		resetCoordinates();
	}

	@Override
	public void onSuccess(SocialUser socialUser) {
		KiwiNetwork.registerUser(SocialNetworkName.FACEBOOK, socialUser);
		FbSharePopup.getInstance(UiStage.uiStage);

		// Settings is refreshed only when an instance exists.
		if(Settings.getInstance() != null){
			Settings.getInstance().updateNotifications();
			Settings.getInstance().updateColorTogglebutton();
		}
		QuestTask.notifyAction(ActivityTaskType.WIDGET_ACTIVITY, "FBLOGIN", WidgetActivity.CLICK);
		// The event records the player level, the network user id, the device details and the
		// stored creation time.
		EventManager.logFacebookEvent("login", UserResource.getInt(ResourceType.LEVEL), socialUser.networkUserId, User.getUser().userDetails, User.getUser().manufacturer, User.getUser().deviceModel, User.getStringFromPreferences("mocCreationTime"));
		Gdx.app.log("SOCIAL", "Logged in successfully");
	}

	public void onError() {

	}

	@Override
	public void onComplete() {

	}

	@Override
	public void onError(SocialErrors socialErrors) {

	}

	@Override
	public void onError(Exception e) {

	}

	@Override
	public void hide() 
	{
		super.hide();		
		// Clearing the static instance makes the next getInstance build a new popup.
		popup = null;
	}
}
