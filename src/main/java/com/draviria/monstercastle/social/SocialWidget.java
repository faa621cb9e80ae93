/*
 * Each SocialWidget is one entry in a tab of the social menu and wraps a target: a gift, neighbor,
 * friend, pending request or network name. Clicks are routed by the tab name captured at
 * construction and by the target's type, to open the gift-neighbors list, visit a neighbor, answer
 * a pending request or pick a network to invite from. Static fields hold state that all widgets
 * share: the menu, the last clicked button and the sets of selected neighbors and friends, and
 * dispose() resets them. Network results come back through onSuccess(Boolean), which reads the
 * button name that click stored, so a click must come before its response.
 */
package com.draviria.monstercastle.social;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.events.EventManager;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.quests.ActivityTaskType;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.quests.SocialActivity;
import com.draviria.monstercastle.db.quests.WidgetActivity;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.ui.GenericTable;
import com.draviria.monstercastle.ui.Settings;
import com.draviria.monstercastle.user.User;
import com.draviria.social.SocialErrors;
import com.draviria.social.SocialNetworkEmptyResponseListener;
import com.draviria.social.SocialNetworkResponseListener;
import com.draviria.social.data.PendingSocialGift;
import com.draviria.social.data.PendingSocialNeighbor;
import com.draviria.social.data.PendingSocialRequest;
import com.draviria.social.data.SocialFriend;
import com.draviria.social.data.SocialNeighbor;
import com.draviria.social.data.SocialUser;

import java.util.HashSet;
import java.util.Set;

public class SocialWidget<Target> extends GenericTable implements ClickListener , SocialNetworkEmptyResponseListener {
	/**
	 * Prefix for the id and name of the placeholder Kiwi profile made in onSuccess.
	 */
	public static final String TEMP_KIWI = "tmpkiwi";
	/** The target of this widget */
	protected Target target;
	/**
	 * Shared by every widget: click sets it before calling respondToRequest, and onSuccess reads
	 * it to tell accept from decline, so a click on another widget before the response arrives
	 * replaces it.
	 */
	protected static String lastClickedButton;
	/** Store the name of the tab containing this widget */
	protected String tabName;

	/** Store a static reference to the social menu */	
	protected static SocialMenu socialMenu;
	
	/** Store the last social network selected for inviting */
	protected static SocialNetworkName lastSelectedSocialNetwork;

	/** Store the last social gift type selected */
	protected static SocialGift lastSelectedGift;
	
	/** Store the neighbors chosen for inviting */
	protected static Set<SocialNeighbor> selectedNeighbors = new HashSet<SocialNeighbor>();

	/** Store the facebook friends chosen for inviting */
	protected static Set<SocialFriend> selectedFriends = new HashSet<SocialFriend>();
	
	/** To check the status of neighbor selected or not */
	protected boolean isSelected = true;
	
	/** Name of the button to invite all neighbors. */
	public String INVITE_ALL = "inviteall";

	/** Name of the button to invite all selected neighbors. */
	public String INVITE_SELECTED = "inviteselected";
	
	/** Store the visited neighbors */
	public static Set<SocialNeighbor> visitedNeighbors = new HashSet<SocialNeighbor>();

	/**
	 * Leaves target, tabName and the click listener unset.
	 */
	public SocialWidget() {
		
	}
	
	/**
	 * 
	 * @param name table name
	 * @param skin table skin
	 * @param tmxFile layout file
	 * @param target the target 
	 * @param menu the instance of social menu 
	 */
	public SocialWidget(String name, Skin skin, FileHandle tmxFile,
			Target target,SocialMenu menu) {
		super(name, skin, tmxFile);
		this.target = target;
		// The tab name is read once, when the widget is built, so a widget must be created while
		// its own tab is the selected one.
		this.tabName = SocialMenu.selectedTabName;
		// A null menu keeps the static menu stored by an earlier widget, so later widgets can be
		// built without passing one.
		if(menu != null) socialMenu = menu;
		setClickListener(this);
		
	}
	
	/**
	 * Resets all static social state shared by widgets, InviteNeighborsTab and User, so the next
	 * social menu starts with no selections, profiles or visited neighbors.
	 */
	public static void dispose() {
		socialMenu = null;
		selectedFriends.clear();
		selectedNeighbors.clear();
		User.socialProfiles.clear();
		User.socialPendingUserRequests.clear();
		visitedNeighbors.clear();
		// The null check lets dispose run again after the friends list has already been set to
		// null.
		if(InviteNeighborsTab.friends != null) InviteNeighborsTab.friends.clear();
		InviteNeighborsTab.friends = null;
		InviteNeighborsTab.installedFriends.clear();
		InviteNeighborsTab.tab = null;
		SocialGift.dispose();
	}
	
	/**
	 * Handle all click behavior from the widget
	 */
	@Override
	public void click(Actor actor, float x, float y) {
		// The branches are tested in order and only the first match runs; the gift branch needs
		// only a Button in the giftneighbors tab.
		if (actor instanceof Button && tabName.equals("giftneighbors")) {
			
			GameSound.getSound("TAP").playSound();
			if(target instanceof SocialGift && actor.name.equalsIgnoreCase("giftbutton")){
				lastSelectedGift = (SocialGift) target;
				
				// The gift-neighbors list is built once and cached in the menu's maps under
				// "giftneighborslist"; later gift clicks only switch the view, and
				// lastSelectedGift records which gift was picked.
				if(socialMenu.tableMap.get("giftneighborslist") == null){
					GiftNeighborsTab tab = new GiftNeighborsTab();
					socialMenu.listenerMap.put("giftneighborslist", tab);
					socialMenu.tableMap.put("giftneighborslist", tab.getGiftNeighborsListTable(socialMenu));
				}
				socialMenu.changeViewInTab("giftneighborslist");
			}
			
			
		}else if (target != null && target instanceof SocialNeighbor && tabName.equals("visitneighbors")) {
			if(actor instanceof Button) {
				GameSound.getSound("TAP").playSound();
				SocialNeighbor neighbor = (SocialNeighbor) target;
				socialMenu.hide();
				// The current input processor is cast to Game to start the visit with the
				// neighbor's id as a string.
				Game game = (Game) Gdx.input.getInputProcessor();
				game.visitNeighbor(neighbor.userId+"");				
			}
		} else if (target != null && (target instanceof PendingSocialGift || target instanceof PendingSocialNeighbor)) {
			if(actor instanceof Button) {
				GameSound.getSound("TAP").playSound();
				lastClickedButton  = actor.name;
				if (actor.name.equalsIgnoreCase("acceptbutton")) {
					// Passing this as the listener sends the result to onSuccess(Boolean) on this
					// same widget.
					KiwiNetwork.respondToRequest((PendingSocialRequest)target,this,true);
				} else if (actor.name.equalsIgnoreCase("close")) {
					KiwiNetwork.respondToRequest((PendingSocialRequest)target,this,false);
				}	
			}
		} else if (actor instanceof Button && tabName.equals("inviteneighbors")) {
			GameSound.getSound("TAP").playSound();
			if (actor.name != null && target instanceof SocialNetworkName &&
					actor.name.equalsIgnoreCase(((SocialNetworkName) target).name())) {
				lastSelectedSocialNetwork = (SocialNetworkName) target;
				// KIWI always opens the invite tab at once; any other network opens it at once
				// only when Facebook is logged in, otherwise a login runs first and its
				// LoginListener opens the tab on success.
				if (lastSelectedSocialNetwork.equals(SocialNetworkName.KIWI) || SocialNetwork.isLoggedIn(SocialNetworkName.FACEBOOK)) {
					new InviteNeighborsTab(socialMenu, lastSelectedSocialNetwork);
				} else {
					SocialNetwork.login(lastSelectedSocialNetwork,new LoginListener(lastSelectedSocialNetwork, true, this));
				}
			} else if (target != null && target instanceof SocialNeighbor && tabName.equals("inviteneighbors")) {
				
				// A neighbor row in the invite tab sends a Kiwi invite for that neighbor, with
				// this widget receiving the result.
				KiwiNetwork.inviteDefaultFriend(SocialNetworkName.KIWI, (SocialNeighbor) target, this);
			}
		}
	}

	// change blue to yellow chiclet in social menu tab
	private void makeChicletYellow() {
		// Puts the selected chiclet icon and a small checkmark into their cells; nothing changes
		// when the skin is not loaded.
		Cell cell = getCell("chiclet");

		if (FixedGameAsset.MONSTERLOG_SKIN != null) {
			if (cell != null) {
				Image im = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource("iconmenusocialselect", NinePatch.class));
				cell.setWidget(im);
			}

			cell = getCell("checkmark");
			if (cell != null) {
				Image im = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource("checkmarksmall", NinePatch.class));
				cell.setWidget(im);
			}

		}
	}
	
	// change yellow to blue chiclet in social menu tab
	private void makeChicletBlue() {

		// Restores the plain chiclet and hides the checkmark image instead of removing it, so a
		// later select replaces it again.
		Cell cell = getCell("chiclet");
		if (FixedGameAsset.MONSTERLOG_SKIN != null) {
			if (cell != null) {
				Image im = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource("iconmenusocial", NinePatch.class));
				cell.setWidget(im);
			}
			cell = getCell("checkmark");
			if (cell != null) {
				Object obj = cell.getWidget();
				if (obj != null && obj instanceof Image) {
					((Image) obj).visible = false;
				}
			}
		}
	}
	
	/**
	 * Handles the Boolean result of respondToRequest or inviteDefaultFriend, choosing the branch
	 * by the target's type.
	 */
	public void onSuccess(Boolean responseObj) {
		if (target != null && (target instanceof PendingSocialGift || target instanceof PendingSocialNeighbor)) {
			if (lastClickedButton.equalsIgnoreCase("acceptbutton")) {
				KiwiNetwork.afterRequestSuccess((PendingSocialRequest)target,true);
			} else if (lastClickedButton.equalsIgnoreCase("close")) {
				KiwiNetwork.afterRequestSuccess((PendingSocialRequest)target,false);
			}
			// Only a PendingSocialGift carries an item to credit; a PendingSocialNeighbor has none.
			SocialGift sGift = (target instanceof PendingSocialGift) ? SocialGift.getSocialGift(((PendingSocialGift)target).getName(), ((PendingSocialGift)target).getQuantity()) : null;
			// if the gift is known then credit the item to the user
			if(sGift != null){
				sGift.credit();
			}
			markToRemove(true);
			if(socialMenu != null){
				socialMenu.refreshVisitTab(false);
				socialMenu.refreshGiftTab(false);
				socialMenu.refreshInbox(true);
			}	
		} else if (target != null && target instanceof SocialNeighbor) {
			SocialNeighbor n = (SocialNeighbor) target;
			// An invited neighbor joins the global neighbor list, and the quest is told twice:
			// once under the neighbor's network id and once under the general "social" key.
			SocialNeighbor.getAllNeighbors().add(n);

			QuestTask.notifyAction(ActivityTaskType.SOCIAL_ACTIVITY, n.networkUserId, SocialActivity.INVITE);
			QuestTask.notifyAction(ActivityTaskType.SOCIAL_ACTIVITY, "social", SocialActivity.INVITE);

			// create a temporary kiwi profile if the user has none yet
			if(User.socialProfiles.get(SocialNetworkName.KIWI) == null) {
				String userId = User.getUserId();
				SocialUser newKiwiProfile = new SocialUser(Long.parseLong(userId),SocialNetworkName.KIWI.getName(),TEMP_KIWI+userId,TEMP_KIWI+userId);
				User.socialProfiles.put(SocialNetworkName.KIWI, newKiwiProfile);
			}
			markToRemove(true);
			socialMenu.refreshVisitTab(false);
		}	  
	}

	@Override
	public void touchUp(float x, float y, int pointer) {
		super.touchUp(x, y, pointer);
		// Selection toggles only on a plain tap, so flinging or panning the list never changes
		// what is selected.
		if (!socialMenu.pane.isFlinging() && !socialMenu.pane.isPanning()) {
			setBackground();
		}
	}
	
	private void setBackground() {
		// Rows in the inbox and visit tabs are never selectable, and only neighbor or friend
		// targets toggle; as isSelected starts true, the first tap unselects.
		if(!(tabName.equals("inbox")) && !(tabName.equals("visitneighbors"))){
			if (target instanceof SocialNeighbor || target instanceof SocialFriend) {
				isSelected = !isSelected;
				if (isSelected) {
					select();
				} else {
					unselect();
				}
			} 
		}
	}

	/**
	 * The invite-selected button is switched on when the first item enters its set; any target
	 * that is not a neighbor is cast to SocialFriend.
	 */
	public void select() {
		makeChicletYellow();
		if (target instanceof SocialNeighbor) {
			if (selectedNeighbors.isEmpty()) {
				socialMenu.activateButton(INVITE_SELECTED);
			}
			selectedNeighbors.add((SocialNeighbor) target);
		} else {
			if (selectedFriends.isEmpty()) {
				socialMenu.activateButton(INVITE_SELECTED);
			}
			selectedFriends.add((SocialFriend) target);
		}
	}
	
	/**
	 * The invite-selected button is switched off once the matching set is empty; neighbors and
	 * friends use separate sets but drive the same button.
	 */
	public void unselect() {
		makeChicletBlue();
		if (target instanceof SocialNeighbor) {
			selectedNeighbors.remove((SocialNeighbor) target);
			if (selectedNeighbors.isEmpty()) {
				socialMenu.deactivateButton(INVITE_SELECTED);
			}
		} else {
			selectedFriends.remove((SocialFriend) target);
			if (selectedFriends.isEmpty()) {
				socialMenu.deactivateButton(INVITE_SELECTED);
			}
		}
	}
	
	
	/**
	 * Login callback: when started from the social menu it relabels the table's button and opens
	 * the invite tab, and in every case it registers the user with KiwiNetwork, refreshes the
	 * inbox, logs the login and notifies the FBLOGIN quest task.
	 */
	public static class LoginListener implements SocialNetworkResponseListener<SocialUser> {
		
		boolean fromSocialMenu = true;
		GenericTable table = null;
		
		SocialNetworkName socialNetwork;

		public LoginListener(SocialNetworkName networkName, boolean fromSocial, GenericTable table){
			socialNetwork = networkName;
			fromSocialMenu = fromSocial;
			this.table = table;
		}

		@Override
		public void onSuccess(SocialUser socialUser) {
			if (fromSocialMenu) {
				if (table != null) {
					table.replaceLabel("buttonText", "INVITE");
				}
				if (fromSocialMenu) {
					new InviteNeighborsTab(socialMenu, socialNetwork);
					// Selections from before the login are dropped once the new invite tab is
					// opened.
					selectedNeighbors.clear();
				}
			} 
			KiwiNetwork.registerUser(socialNetwork, socialUser);
			if (socialMenu != null) {
				socialMenu.refreshInbox(false);
			}
			EventManager.logFacebookEvent("login",
					UserResource.getInt(ResourceType.LEVEL), socialUser.networkUserId,
					User.getUser().userDetails, User.getUser().manufacturer,
					User.getUser().deviceModel,
					User.getStringFromPreferences("mocCreationTime"));
			QuestTask.notifyAction(ActivityTaskType.WIDGET_ACTIVITY, "FBLOGIN", WidgetActivity.CLICK);
			// Settings is only updated when an instance exists, since the login can finish with no
			// settings screen built.
			if(Settings.getInstance() != null){
				Settings.getInstance().updateNotifications();
				Settings.getInstance().updateColorTogglebutton();
			}
			
		}

		public void onError() {

		}

		@Override
		public void onComplete() {

		}

		@Override
		public void onError(SocialErrors arg0) {

		}

		@Override
		public void onError(Exception arg0) {

		}
	}

	/**
	 * The error and complete callbacks do nothing, so a failed request leaves the row and
	 * lastClickedButton as they were.
	 */
	@Override
	public void onError(SocialErrors errorCode) {
		
	}

	@Override
	public void onError(Exception arg0) {
		
	}

	@Override
	public void onComplete() {
		
	}

	/**
	 * The untyped result is ignored; all result handling lives in onSuccess(Boolean).
	 */
	@Override
	public void onSuccess(Object arg0) {
		
	}
}
