/*
 * Builds a social-menu tab that lists friends from a social network who can be invited, thirty per
 * page and three per row, and sends app requests to the chosen ones. For the KIWI network the
 * constructor shows a fixed banner, plus an invite card for the professor when he is not yet a
 * neighbor. For other networks it requests the friend list once and keeps it in the static friends
 * field that every instance shares. initFriends orders that list, and updateFriendsTab queues a
 * runnable that rebuilds the page at currentIndex and registers it with the SocialMenu under
 * getTabName. Button clicks move currentIndex or send requests, and AppRequestsResponseListener
 * marks the recipients and redraws through the static tab.
 */
package com.draviria.monstercastle.social;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.events.EventManager;
import com.draviria.general.GamePreference;
import com.draviria.general.GameSound;
import com.draviria.general.TextureAssetImage;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.backend.Utility;
import com.draviria.monstercastle.db.quests.ActivityTaskType;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.quests.SocialActivity;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.ui.GenericTable;
import com.draviria.monstercastle.ui.UiHelper;
import com.draviria.monstercastle.user.User;
import com.draviria.social.SocialErrors;
import com.draviria.social.SocialNetworkEmptyResponseListener;
import com.draviria.social.SocialNetworkResponseListener;
import com.draviria.social.data.SocialFriend;
import com.draviria.social.data.SocialNeighbor;

import java.util.ArrayList;
import java.util.List;

public class InviteNeighborsTab implements ClickListener , SocialNetworkResponseListener<List<SocialFriend>> {
	public String INVITE_ALL= "inviteall";
	public String INVITE_SELECTED= "inviteselected";
	/**
	 * Shared by every instance and by the static response listener; null until the first request
	 * starts, after which the constructor reuses the list instead of asking the network again.
	 */
	public static List<SocialFriend> friends;
	/**
	 * Set when the friend list arrives, so the static AppRequestsResponseListener, which holds no
	 * tab of its own, can redraw the page.
	 */
	public static InviteNeighborsTab tab;
	/**
	 * Index of the first friend on the shown page; it moves in steps of 30, the page size used by
	 * populateInviteNeighborsTable and click.
	 */
	private static int currentIndex= 0;
	public SocialMenu socialMenu = null;
	/** Text Constants */
	private static final String SHOW_PREVIOUS = "showprevious";
	private static final String SHOW_NEXT = "shownext";		
	public static final String CLOSE_BUTTON = "socialclose";
	private static final String INVITE_NEIGHBORS = "inviteneighbors";
	public static final String KIWI_ICON_IMAGE = "iconkiwinetworksocial";
	public static final String FB_ICON_IMAGE = "iconfacebooksocial";
	private static final String INVITED_ICON_IMAGE = "iconinvitesentsocial";
	public static final String SOCIAL_ICON = "fbicon";
	public static final String BLUE_CHICLET = "iconmenusocial";
	public static final String YELLOW_CHICLET = "iconmenusocialselect";
	public static final String PROFESSOR_IMAGE = "iconprofessormenu";
	public static final String KIWI_BANNER = "kiwicommunitybanner";
	public static final String CHICLET_CELL = "chiclet";
	public static final String PROFILE_PIC_CELL =  "profilepic";
	private static final String INVITED_ICON_CELL = "unlockslot";
	public static final String GIFT_BUTTON =  "giftButton";
	public static final String SMALL_BUTTON = "socialsmall";   	
	public static final String PROFILE_PIC_SMALL = "profiledefaultpicsmall";
    public static final String ITEM_TABLE_PREFIX = "social_invite_neighbor_list_";
    public static final String SOCIAL_TILE = "fbtile";
    public static final String DESCRIPTION = "description";
    
	/** UI Constants */
	private static final String INVITE_NEIGHBORS_LIST = "inviteneighborslist";
	public static final String PROFILE_PIC_DEFAULT = "profiledefaultpic";
	public static final String MARKET_IMAGE = "marketimage";
	/**
	 * A full page of 30 friends therefore fills ten rows.
	 */
	private static final int ENTRIES_PER_ROW = 3;
	private SocialNetworkName networkName = null;
	/**
	 * Friends who already have the game and are not yet neighbors; it is static and only appended
	 * to here, so entries from earlier calls of initFriends remain.
	 */
	public static List<SocialFriend> installedFriends= new ArrayList<>();
	/**
	 * Set to true by populateInviteNeighborsListTable for any shown card not yet invited, and then
	 * read to enable invite-all; nothing in this class sets it back to false.
	 */
	private boolean  hasNeighborWithoutInvite = false;
	
	/**
	 * There are three cases. KIWI shows its table at once. With no friend list yet, it clears the
	 * selection and starts the asynchronous request whose onSuccess fills the list. With a list
	 * but no table stored under this tab name, it rebuilds from page one; otherwise it just
	 * switches to the stored table.
	 */
	public InviteNeighborsTab(SocialMenu socialMenu, SocialNetworkName networkName){
		this.socialMenu = socialMenu;
		this.networkName = networkName;
		if(networkName.equals(SocialNetworkName.KIWI)){
			GenericTable table = getKiwiNetworkTempTable();
			updateSocialMenuParams(table);			
		}else{			
			if(friends == null){
				SocialWidget.selectedFriends.clear();
				// The list is made non-null before the reply arrives, so a later construction
				// takes the reuse branch rather than firing a second request.
				friends = new ArrayList<SocialFriend>();
				currentIndex = 0;
				SocialNetwork.requestSocialFriends(networkName, this);
			}else{
				if(socialMenu.tableMap.get(getTabName())==null){
					currentIndex = 0;
					updateFriendsTab();
				}else{
					socialMenu.changeViewInTab(getTabName());
				}				
			}			
		}
	}
	
	/**
	 * Invite-all follows hasUserWithoutInvite over the whole list, not just the shown page;
	 * invite-selected follows whether any card is currently selected.
	 */
	public void updateSelectedAndAllButtons() {
		if(hasUserWithoutInvite()){
			socialMenu.activateButton(INVITE_ALL);
		}
		else{
			socialMenu.deactivateButton(INVITE_ALL);
		}
		if(!SocialWidget.selectedFriends.isEmpty()){
			socialMenu.activateButton(INVITE_SELECTED);
		}
		else{
			socialMenu.deactivateButton(INVITE_SELECTED);
		}		
	}
	
	/**
	 * Populates the table containing list of neighbors available to invite
	 * @param sFriends friends to list
	 * @param from index of the first friend shown
	 * @return the populated table
	 */
	private GenericTable populateInviteNeighborsTable(List<SocialFriend> sFriends, int from) {
		// Layout: a previous button across the row, up to 30 cards three per row, blank padding
		// cells, then a next button. With an empty list the returned table is empty and the menu
		// buttons are left untouched.
		GenericTable table = new GenericTable();
		
			if(sFriends.size() >= 1){
				/* Show Previous Button */
				Button showPrevButton = null;
				showPrevButton = new Button(FixedGameAsset.MONSTERLOG_SKIN.getStyle(SHOW_PREVIOUS, Button.ButtonStyle.class), SHOW_PREVIOUS);

				table.add(showPrevButton).align(1).colspan(10).padBottom(10);			
				// On the first page the previous button is hidden and its cell ignored, so it
				// takes no space.
				if(from<=0){
					UiHelper.hide(showPrevButton);
					table.getCell(showPrevButton).ignore(true);					
				}else{
					UiHelper.show(showPrevButton);
					table.getCell(showPrevButton).ignore(false);
				}
				table.row();

				GenericTable itemTable = null;
				int count = 0;
				// Cleared before the cards are built; each card's selected state is then set in
				// populateInviteNeighborsListTable, so the selection reflects only this page.
				SocialWidget.selectedFriends.clear();
				// Exclusive end of the page. Example: with 70 friends and from = 60, min(70, 90) =
				// 70, so ten cards are shown and the next button is hidden.
				int MAX_SCROLL = Math.min(sFriends.size(), from+30);	
				Gdx.app.log("SOCIAL", "showing only friends until from" + from + "---to----"+ MAX_SCROLL );

				for (int i = from; i < MAX_SCROLL ; i++) {
					SocialFriend friend = sFriends.get(i);
					itemTable = new SocialWidget(friend.networkUserId,	FixedGameAsset.NEW_SKIN,Gdx.files.internal("layouts/social/inviteneighborslist"), friend, socialMenu);
					
					populateInviteNeighborsListTable(itemTable, friend, count++);
					table.add(itemTable);

					// Starts a new row after every third card.
					if (count % ENTRIES_PER_ROW == 0) {
						table.row();
					}				
				}

				// Fill up the remaining columns so that the table is not stretched
				if (count % ENTRIES_PER_ROW != 0) {
					// Pads the last row to full width. Example: 7 cards leave 7 % 3 = 1, so 3 - 1
					// = 2 empty cells 121 wide are added.
					for (int i = 0; i < (ENTRIES_PER_ROW-(count%ENTRIES_PER_ROW)); i++) {				
						table.add(new Table()).width(121);
					}			
				}

				table.row();

				/* Show Next Button */
				Button showNextButton = null;
				showNextButton = new Button(FixedGameAsset.MONSTERLOG_SKIN.getStyle(SHOW_NEXT, Button.ButtonStyle.class), SHOW_NEXT);

				table.add(showNextButton).align(1).colspan(10).padTop(10);	
				// The next button shows only when friends remain past this page.
				if(sFriends.size()<=MAX_SCROLL){
					UiHelper.hide(showNextButton);
					table.getCell(showNextButton).ignore(true);
				}else{
					UiHelper.show(showNextButton);
					table.getCell(showNextButton).ignore(false);
				}
				
				showPrevButton.setClickListener(this);
				showNextButton.setClickListener(this);
				
				// The flag was updated while the cards were built, so this reflects this page's
				// cards as well as any earlier true value.
				if(hasNeighborWithoutInvite){
					socialMenu.activateButton(INVITE_ALL);
				}else{
					socialMenu.deactivateButton(INVITE_ALL);
				}					
				
				if(SocialWidget.selectedFriends.isEmpty()){
					socialMenu.deactivateButton(INVITE_SELECTED);
				}else{
					socialMenu.activateButton(INVITE_SELECTED);
				}
				
				table.row();
				table.align(10);		
				
			}		
		return table;
	}

	/**
	 * Populates the table item in invite neighbor list.
	 *
	 * @param itemTable
	 * @param socialFriend
	 * @param count
	 */
	private void populateInviteNeighborsListTable(GenericTable itemTable, SocialFriend socialFriend, int count) {
		
		// Fills one card: chiclet background, first name, source-network icon, profile picture,
		// and either the invited marker or a selection.
		Cell cell = itemTable.getCell(CHICLET_CELL);
		Image chicletIcon = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource(BLUE_CHICLET, NinePatch.class));			
		cell.setWidget(chicletIcon);
		
		itemTable.replaceLabelTextResizing("name", SocialMenu.getFirstName(socialFriend.getNetworkUserName()), "regular_18",
				FixedGameAsset.NEW_SKIN,1.0f, 8);
		
		/* Icon of the network the friend comes from */
		cell = itemTable.getCell(SOCIAL_ICON);
		Image socialIcon;
		// Any source other than FACEBOOK, compared ignoring case, gets the KIWI icon.
		if(SocialNetworkName.FACEBOOK.name().equalsIgnoreCase(socialFriend.networkSource)){
			socialIcon = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource(FB_ICON_IMAGE, NinePatch.class));
		}else{
			socialIcon = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource(KIWI_ICON_IMAGE, NinePatch.class));
		}
		
		cell.setWidget(socialIcon);
	
		cell = itemTable.getCell(PROFILE_PIC_CELL);
		// The picture path is derived from the friend; while the texture loads, the default
		// profile picture is shown instead.
		TextureAssetImage profilePic = new TextureAssetImage(GameAssetManager.TextureAsset.getTextureAsset(Utility.getFbProfilePicPath(socialFriend), false));
		profilePic.showLoadingAnimator(false);
		profilePic.setLoadingAsset(FixedGameAsset.PROFILE_PIC_DEFAULT);
		profilePic.setBatchColor = false;
		cell.setWidget(profilePic);
			
		/** If request is sent, indicate as invited icon */
		if(requestSentTo(socialFriend)){
				// Already-invited cards get the sent icon and text, ignore touches and start
				// unselected. All others start selected, so a fresh page selects every friend not
				// yet invited.
				cell = itemTable.getCell(INVITED_ICON_CELL);
				Image invitedIcon = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource(INVITED_ICON_IMAGE, NinePatch.class));			
				cell.setWidget(invitedIcon);
	
				itemTable.replaceLabel("inviteText", "INVITED!");
				itemTable.touchable = false;
				((SocialWidget)itemTable).unselect();
		}else{
			((SocialWidget)itemTable).select();
			hasNeighborWithoutInvite=true;
		}
				
	}

	private boolean requestSentTo(SocialFriend socialFriend) {
		// The preference key is the network source followed by the user id with nothing between
		// them, and only the exact string true counts as sent.
		return GamePreference.getPreferences().getString(socialFriend.networkSource+""+socialFriend.networkUserId).equals("true");
	}

	/**
	 * Returns true before any list exists and false for an empty list. Otherwise it returns true
	 * as soon as one friend has no sent request.
	 */
	public boolean hasUserWithoutInvite() {
		if(friends!=null){
			for(SocialFriend friend:friends){
				if(!requestSentTo(friend)){
					return true;
				}
			}
			return false;
		}
		return true;
	}

	@Override
	public void click(Actor actor, float x, float y) {
		if (actor instanceof Button) {
			GameSound.getSound("TAP").playSound();
			if (actor.name.equalsIgnoreCase(socialMenu.INVITE_SELECTED)) {
				inviteSelectedFriends();
			}else if (actor.name.equalsIgnoreCase(socialMenu.INVITE_ALL)) {
				SocialWidget.selectedFriends.clear();
				// Invite-all covers only the current page of up to 30 friends and skips those
				// already sent a request.
				for(int i = currentIndex;i<Math.min(friends.size(), currentIndex+30);i++){
					if(!requestSentTo(friends.get(i))){
						SocialWidget.selectedFriends.add(friends.get(i));
					}
				}
				
		        inviteSelectedFriends();
				//refresh
				if(currentIndex+30 < friends.size()){
					currentIndex = currentIndex +30;
				}else{
					currentIndex = Math.max(currentIndex-30, 0);
				}
				// Redraws at once; the response listener later reorders the list and redraws again
				// through tab.
				updateFriendsTab();
			} 
			else if(actor.name.equalsIgnoreCase(SHOW_NEXT)){
				// Relies on the next and previous buttons being shown only when a neighbouring
				// page exists, since the index is not clamped here.
				currentIndex += 30;
				updateFriendsTab();				
			}else if(actor.name.equalsIgnoreCase(SHOW_PREVIOUS)){
				currentIndex -= 30;
				updateFriendsTab();
			} 
		}		
	}

	public void onError() {
	}

	private void inviteSelectedFriends(){
		// Sends to whatever SocialWidget.selectedFriends holds at this moment.
		SocialNetwork.sendAppRequests(SocialWidget.selectedFriends,new AppRequestsResponseListener());
	}
	
	public static class AppRequestsResponseListener implements SocialNetworkResponseListener<List<String>> {

		public void onError() {
		}

		/**
		 * Receives the ids the request reached and reports their count to quests. For each id that
		 * matches a friend, it logs an event and stores the sent flag under the source-plus-id
		 * key. It then moves that friend to the end of the shared list, so uninvited friends come
		 * first.
		 */
		@Override
		public void onSuccess(List<String> toNetworkIds) {
			Gdx.app.log("FB","Invite: Got response Obj :" + toNetworkIds);
			QuestTask.notifyAction(ActivityTaskType.SOCIAL_ACTIVITY, "social", SocialActivity.INVITE, toNetworkIds.size());
			String creationTime = GamePreference.getPreferences().getString("mocCreationTime");
			String userNetworkId = User.getDefaultSocialProfile().networkUserId;
			//for each request, mark the friend as invited and move it to the end of the list
			for (String fromeNetworkId : toNetworkIds) {
				// Stops without redrawing if the shared list is gone.
				if(friends == null) return;
				SocialFriend user = getFriendWithID(friends,fromeNetworkId); 
				if(user!=null){
					EventManager.logFacebookInviteEvent(UserResource.getInt(ResourceType.LEVEL), User.getUser().userDetails, creationTime, userNetworkId,
							user.networkUserId, User.getUser().manufacturer, User.getUser().deviceModel);
					User.userPreferences.put(user.networkSource + user.networkUserId,"true");
					// Removing and then adding keeps a single copy and moves it to the end.
					friends.remove(user);
					friends.add(user);
				}
			}
			// Redraws only once a friend list has arrived and set tab.
			if(tab!=null){
				tab.updateFriendsTab();
			}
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
	 * On success, reports each selected friend to quests and to the pending user requests, then
	 * clears the selection and re-sorts the shared list.
	 */
	private class InvitationListener implements SocialNetworkEmptyResponseListener{

		public void onSuccess(Boolean responseObj) {
			for (SocialFriend fromeNetworkId : SocialWidget.selectedFriends) {
				QuestTask.notifyAction(ActivityTaskType.SOCIAL_ACTIVITY, fromeNetworkId.networkUserId, SocialActivity.INVITE);
				QuestTask.notifyAction(ActivityTaskType.SOCIAL_ACTIVITY, "social", SocialActivity.INVITE);
				User.socialPendingUserRequests.add(fromeNetworkId);
			}
			SocialWidget.selectedFriends.clear();
			initFriends(friends);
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

		@Override
		public void onSuccess(Object arg0) {
		}
	}
	
	/**
	 * Linear search with ids compared ignoring case; returns the first match, or null when none
	 * matches.
	 */
	public static SocialFriend getFriendWithID(List<SocialFriend> friends, String fromeNetworkId) {
		for (SocialFriend socialFriend : friends) {
			if(socialFriend.networkUserId.equalsIgnoreCase(fromeNetworkId)){
				return socialFriend;	
			}
		}
		return null;
	}
	
	/**
	 * Replaces the shared list: uninvited, not-installed friends keep their incoming order,
	 * followed by already-invited ones. Uninvited friends who have the game are left out of the
	 * list. They go to installedFriends unless they equal an existing neighbor.
	 */
	private void initFriends(List<SocialFriend> _friends){
		
		friends = new ArrayList<SocialFriend>();
		List<SocialFriend> invitedFriends = new ArrayList<SocialFriend>();
		for (SocialFriend friend : _friends) {
			if(requestSentTo(friend)){
				invitedFriends.add(friend);
			} else if(friend.installed){
				installedFriends.add(friend);
				// Each one is added first and removed again if it equals an existing neighbor, so
				// only newcomers remain.
				for (SocialNeighbor neighbor: SocialNeighbor.getAllNeighbors()) {
					if(friend.equals(neighbor)){
						installedFriends.remove(friend);
						break;
					}
				}
			}else{
				friends.add(friend);
			}
		}
		friends.addAll(invitedFriends);
		
		// For newcomers, their pictures are resolved after loading and they are added as neighbors
		// of this network.
		if(!installedFriends.isEmpty()){
			Runnable r = getRunnableToDownloadInstalledFriendImages(installedFriends);
			Game.setRunnableAfterLoading(r);
			SocialNetwork.addInstalledFriendsAsNeighbors(networkName, installedFriends);
		}
		
		updateFriendsTab();
	}
	
	public void updateFriendsTab(){
		// Does nothing until the game stages exist and a list has been received; the page itself
		// is built later by the queued runnable.
		if(!Game.gameStagesInited || friends == null){
			return;
		}
		Runnable r = getRunnableForInviteNeighborsTab(friends, currentIndex, socialMenu);
		Game.setRunnableAfterLoading(r);
	}

	/**
	 * Registers this tab as both listener and table under its name and shows it; a null table
	 * leaves the menu unchanged.
	 */
	private void updateSocialMenuParams(GenericTable table) {
		if (table != null) {
			socialMenu.listenerMap.put(getTabName() , this);	
			socialMenu.tableMap.put(getTabName(), table);	
			socialMenu.changeViewInTab(getTabName());
		}		
	}

	public String getTabName() {
		// The fixed prefix plus the enum name, for example inviteneighborslistKIWI.
		return INVITE_NEIGHBORS_LIST+networkName.name();
	}
	/**
	 * Gives the same name as getTabName for callers without an instance.
	 */
	public static String getInviteTabName(SocialNetworkName networkName) {
		return INVITE_NEIGHBORS_LIST+networkName.name();
	}
	
	/**
	 * For Kiwi network, shows the professor section.
	 * @return the Kiwi network table
	 */
	private GenericTable getKiwiNetworkTempTable() {
		// The banner is always at the top. If any neighbor has the professor's user id, only the
		// banner is returned. Otherwise a professor card follows, built from the visit layout but
		// labelled INVITE.
		GenericTable table = new GenericTable();
		GenericTable tmpTable = new GenericTable();	
		
		/* Kiwi Banner displayed at the top of all the list of neighbors */
		Image banner = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource(KIWI_BANNER, NinePatch.class));
		tmpTable.add(banner);
		tmpTable.row();
		
		/** Adding Space between Kiwi Banner and Professor Neighbor */
		tmpTable.padLeft(5);
		tmpTable.align(2);	

		/** If professor already a neighbor, just show Kiwi Banner */
		for (SocialNeighbor neighbor: SocialNeighbor.getAllNeighbors()) {
			if(neighbor.userId == SocialMenu.KIWI_PROFESSOR_USER_ID){
				table.add(tmpTable);
				table.align(10);								
				return table;
			}
		}
		SocialNeighbor professor = SocialMenu.getProfessorAsNeighbor();
		GenericTable itemTable = new SocialWidget(ITEM_TABLE_PREFIX + "professor", FixedGameAsset.NEW_SKIN,
				Gdx.files.internal("layouts/social/visitneighbors"), professor, socialMenu);			
		
		Cell cell = itemTable.getCell(CHICLET_CELL);
		Image chicletIcon = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource(BLUE_CHICLET, NinePatch.class));			
		cell.setWidget(chicletIcon);
		
		itemTable.replaceLabelAlignCenter("name", "Professor M");
		
		/* Kiwi network icon instead of Facebook icon */
		cell = itemTable.getCell(SOCIAL_ICON);
		Image socialIcon = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource(KIWI_ICON_IMAGE, NinePatch.class));
		cell.setWidget(socialIcon);
		
		/* Professor image as profile picture */
		cell = itemTable.getCell(PROFILE_PIC_CELL);
		Image professorImage = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource(PROFESSOR_IMAGE, NinePatch.class));
		cell.setWidget(professorImage);
		
		// replacing visit button with the invite button
		renameInviteButton(itemTable, professor);

		itemTable.replaceLabel("buttonText", "INVITE");
		// The negative left pad shifts the professor card toward the left of the table.
		itemTable.padLeft(-200);
		itemTable.padTop(20);
		
		table.add(tmpTable);
		table.row();
		table.add(itemTable);
		table.align(10);
		return table;		
	}
	
	/**
	 * Swaps the card's visit button for one of the same style, named after the neighbor's network
	 * id, with the card itself as its click listener.
	 */
	public void renameInviteButton(GenericTable itemTable, SocialNeighbor neighbor) {
		Cell cell = itemTable.getCell("visitbutton");
		Button b = (Button)cell.getWidget();
		Button newButton = new Button(b.getStyle(), neighbor.networkUserId);
		newButton.setClickListener(itemTable);
		cell.setWidget(newButton);
	}
	
	@Override
	public void onComplete() {
		
	}

	@Override
	public void onSuccess(List<SocialFriend> friends) {
		// Stores this instance for the static response listener before ordering and drawing the
		// list.
		tab= this;
		initFriends(friends);
	}

	/**
	 * Captures the list and index when it is queued. When run, it builds that page, registers it
	 * with the menu and scrolls the pane back to the top.
	 */
	private Runnable getRunnableForInviteNeighborsTab(final List<SocialFriend> socialFriends, final int index, final SocialMenu sMenu) {

		Runnable runnable = new Runnable() {
			public void run() {
				GenericTable table = populateInviteNeighborsTable(socialFriends, index);				
				updateSocialMenuParams(table);	
				//scroll back to the top
				sMenu.pane.setScrollPercentY(0);
			}
		};

		return runnable;
	}
	
	/**
	 * When run, resolves each given friend's profile-picture path through the asset manager.
	 */
	private Runnable getRunnableToDownloadInstalledFriendImages(final List<SocialFriend> socialFriends){
		Runnable runnable = new Runnable() {
			public void run() {
				for (SocialFriend friend: socialFriends) {
					GameAssetManager.assetManager.resolve(Utility.getFbProfilePicPath(friend));
				}				
			}
		};
		return runnable;
	}
	
	@Override
	public void onError(SocialErrors error) {
		
	}

	@Override
	public void onError(Exception exception) {
		
	}
}
