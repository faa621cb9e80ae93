/*
 * Offers Facebook logout in a popup held in a public static field, which is cleared whenever the
 * popup hides. A click hides the popup, and only the logout button then calls the network logout
 * with this popup as listener. On a Boolean success the settings screen refreshes if it is open. A
 * logout event is then logged with the default social profile's user id, and the cached friend
 * list is emptied and dropped.
 */
package com.draviria.monstercastle.ui;

import com.draviria.events.EventManager;
import com.draviria.general.Config;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.quests.Quest;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.social.InviteNeighborsTab;
import com.draviria.monstercastle.social.SocialNetwork;
import com.draviria.monstercastle.social.SocialNetworkName;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.user.User;
import com.draviria.social.SocialErrors;
import com.draviria.social.SocialNetworkEmptyResponseListener;

public class FbLogoutPopup extends Popup implements IClickListener, SocialNetworkEmptyResponseListener
{
	public static FbLogoutPopup popup	= null;	
	public Quest quest;
	private UiStage uistage	    = null;	
	private static final String FBBIGICON = "iconfacebooksocialtile";
	private static final String MARKET_IMAGE = "marketimage";
	private static final String LOGOUT_BUTTON = "logout";
	
	public FbLogoutPopup(UiStage uistage)
	{
		super(FixedGameAsset.NEW_SKIN, "layouts/popups/fbLogout",FixedGameAsset.BIG_POPUP);
		setListener(this);
		this.uistage = uistage;
		// The tile image is set at a fixed 121 by 122 in the market image cell.
		UiHelper.setNonTwoImageToCell(getCell(MARKET_IMAGE), "ui/iconfacebooksocialtile.png", 121, 122);
	}
	
	public static FbLogoutPopup getInstance(UiStage uistage)
	{
		if(popup == null)
			popup = new FbLogoutPopup(uistage);	
		popup.show();
		return popup;
	}
	
	public void click(String buttonName) 
	{
		hide();
		// Comparing from the constant side keeps a null button name from throwing.
		if (LOGOUT_BUTTON.equals(buttonName)){
			SocialNetwork.logout(SocialNetworkName.FACEBOOK, this);
		}
	}

	@Override
	protected void setDimensions() 
	{
		pad(0);
		width = Config.SMALL_POPUP_WIDTH;
		height = Config.SMALL_POPUP_HEIGHT;
		resetCoordinates();
	}

	@Override
	public void hide() 
	{
		super.hide();		
		popup = null;
	}

	public void onSuccess(Boolean o) {
		if(Settings.getInstance() != null){
			Settings.getInstance().updateNotifications();
			Settings.getInstance().updateColorTogglebutton();
		}
		// The id stays an empty string when there is no default social profile.
		String userId = "";
		if(User.getDefaultSocialProfile() != null){
			userId = User.getDefaultSocialProfile().networkUserId ;
		}
		EventManager.logFacebookEvent("logout", UserResource.getInt(ResourceType.LEVEL), userId, User.getUser().userDetails, User.getUser().manufacturer, User.getUser().deviceModel, User.getStringFromPreferences("mocCreationTime"));
		// Clearing before nulling empties the list for any other holder of the same reference.
		if (InviteNeighborsTab.friends != null)
			InviteNeighborsTab.friends.clear();
		InviteNeighborsTab.friends = null;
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

	/**
	 * This Object overload does nothing; the logout handling lives in onSuccess(Boolean).
	 */
	@Override
	public void onSuccess(Object o) {

	}
}
