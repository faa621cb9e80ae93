/*
 * Shows a popup with four tabs (inbox, gifts, visits, invites), and the active tab's table appears
 * in one scrolling pane. The constructor puts a button in each tab cell, creates the shared bottom
 * buttons and opens the inbox. A click on a tab cell calls changeTab, which restyles the old and
 * new tab buttons. It builds the tab's table on first use through getCategoryTable, caching the
 * table in tableMap and the tab object in listenerMap. refreshPane then places the table in the
 * pane, and updateGlobalButtons shows the bottom buttons for that tab and gives them that tab
 * object as their listener.
 */
package com.draviria.monstercastle.social;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.FlickScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.GenericTable;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.social.data.PendingSocialGift;
import com.draviria.social.data.PendingSocialNeighbor;
import com.draviria.social.data.SocialNeighbor;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialMenu extends Popup implements ClickListener {

	public static final String INBOX = "inbox";
	public static final String GIFT_NEIGHBORS = "giftneighbors";
	public static final String VISIT_NEIGHBORS = "visitneighbors";
	public static final String INVITE_NEIGHBORS = "inviteneighbors";

	public static final String SOCIAL_LAYOUT_DIR = "layouts/social/";

	public static final String GIFT_NEIGHBORS_LIST="giftneighborslist";
	public static final String INVITE_NEIGHBORS_LIST = "inviteneighborslist";

	public static final String GIFT_BUTTON = "giftbutton";
	public static final String SMALL_BUTTON = "socialsmall";
	public static final String MID_BUTTON = "socialmid";
	public static final String LARGE_BUTTON = "sociallarge";
	public static final String CHICLET_CELL = "chiclet";
	public static final String PROFILE_PIC_CELL = "profilepic";
	public static final String BLUE_CHICLET = "iconmenusocial";
	public static final String YELLOW_CHICLET = "iconmenusocialselect";
	public static final String PROFILE_PIC_DEFAULT = "profiledefaultpic";
	public static final String PROFILE_PIC_SMALL = "profiledefaultpicsmall";
	public static final String MARKET_IMAGE = "marketimage";
	public static final String DESCRIPTION = "description";
	public static final String CLOSE_BUTTON = "socialclose";
	/**
	 * Read from Game.app when the class is initialized, so Game.app must already be set the first
	 * time SocialMenu is used.
	 */
	public static final int KIWI_PROFESSOR_USER_ID = Game.app.getProfessorId();
	public static final String KIWI_PROFESSOR_NW_USER_ID = "kiwiprofessor";
	public static final String ITEM_TABLE_PREFIX = "social";
	public static final String FB_TILE_IMAGE = "iconfacebooksocialtile";
	public static final String KIWI_TILE_IMAGE = "iconkiwinetworksocialtile";
	public static final String FB_ICON_IMAGE = "iconfacebook";
	public static final String KIWI_ICON_IMAGE = "iconkiwinetworksocial";
	public static final String SOCIAL_ICON = "fbicon";
	public static final String SOCIAL_TILE = "fbtile";

	public static final float TOP_PANEL_HEIGHT = 282;
	/**
	 * Static, so it is shared between popups: a new popup's first changeTab restyles whatever tab
	 * the previous popup left selected.
	 */
	public static String selectedTabName = null;
	/**
	 * Set by getInstance and cleared by hide and dispose.
	 */
	public static SocialMenu popup = null;

	public static final int SCROLLPANE_HEIGHT = 450;
	public static final int SCROLLPANE_WIDTH = 620;

	private Table acceptAllButtonTable = null;
	private Table inviteAllButtonTable = null;
	public Button inviteAllButton =  null;
	public Button inviteSelectedButton = null;
	public Button acceptAllButton = null;
	public String ACCEPT_ALL = "acceptandsend";
	public String INVITE_ALL= "inviteall";
	public String INVITE_SELECTED= "inviteselected";
	private String SELECTED_BUTTON="buttonText1";
	private String ALL_BUTTON="buttonText2";
	private boolean isPopup=false;

	/**
	 * Each name must be a cell name in the layout and the prefix of the skin styles name+"tab" and
	 * name+"tabd"; click uses this list to recognize tab cells.
	 */
	public List<String> tabNames = Arrays.asList(INBOX, GIFT_NEIGHBORS, VISIT_NEIGHBORS, INVITE_NEIGHBORS);
	/**
	 * A null value, put there by the refresh methods, makes the next changeTab rebuild that tab's
	 * table.
	 */
	Map<String, GenericTable> tableMap = Collections.synchronizedMap(new HashMap<String, GenericTable>());
	/**
	 * Holds the tab objects by key; updateGlobalButtons uses them as listeners for the shared
	 * buttons and casts the gift and invite list entries to their tab types.
	 */
	Map<String, ClickListener> listenerMap = new HashMap<String, ClickListener>();

	public FlickScrollPane pane = new FlickScrollPane();
	private UiStage uistage;

	/**
	 * Only runs Popup's default constructor, so no layout cells, buttons, tables or first tab are
	 * set up.
	 */
	public SocialMenu() {
		super();
	}
	public SocialMenu(Skin skin, String layoutFile) {
		super(skin, layoutFile, FixedGameAsset.BIG_POPUP, "socialpopup");
		row();
		isPopup = true;

		// Replaces the pane from the field initializer; it is added as a free actor at a fixed
		// position, not placed in a layout cell.
		pane = new FlickScrollPane(null, "socialpane");
		pane.width = SCROLLPANE_WIDTH;
		pane.height = SCROLLPANE_HEIGHT;

		// Horizontal scrolling is off and vertical scrolling stays on.
		pane.setScrollingDisabled(true, false);
		pane.x = 35;
		pane.y = 127;
		pane.height = SCROLLPANE_HEIGHT;
		addActor(pane);

		Cell socialCell;
		// Every tab starts in the unselected "tabd" style with this menu as its listener, so
		// click() receives tab presses.
		for(String tab : tabNames) {
			socialCell = getCell(tab);
			Button b = new Button(FixedGameAsset.MONSTERLOG_SKIN.getStyle(tab + "tabd", Button.ButtonStyle.class));
			socialCell.setWidget(b);
			b.setClickListener(this);
		}

		// The three shared buttons get no listener here; updateGlobalButtons assigns the current
		// tab's listener each time a table is shown.
		socialCell = getCell(ACCEPT_ALL);
		acceptAllButton = new Button(FixedGameAsset.MONSTERLOG_SKIN.getStyle(LARGE_BUTTON, Button.ButtonStyle.class), ACCEPT_ALL);
		socialCell.setWidget(acceptAllButton);
		socialCell = getCell(INVITE_SELECTED);

		inviteSelectedButton = new Button(FixedGameAsset.MONSTERLOG_SKIN.getStyle(MID_BUTTON, Button.ButtonStyle.class), INVITE_SELECTED);
		socialCell.setWidget(inviteSelectedButton);
		socialCell = getCell(INVITE_ALL);

		inviteAllButton = new Button(FixedGameAsset.MONSTERLOG_SKIN.getStyle(MID_BUTTON, Button.ButtonStyle.class), INVITE_ALL);
		socialCell.setWidget(inviteAllButton);


		// The layout's acceptallbutton and inviteallbutton cells must hold Tables, because only
		// their visibility is toggled later.
		acceptAllButtonTable = (Table)this.getCell("acceptallbutton").getWidget();
		inviteAllButtonTable = (Table)this.getCell("inviteallbutton").getWidget();
		// Comes last because showing a tab needs the buttons and tables created above.
		changeTab(INBOX);
	}


	/**
	 * Always builds a new popup rather than reusing the stored one, then stores and shows it.
	 */
	public static SocialMenu getInstance(UiStage uistage){
		popup = new SocialMenu(uistage);

		popup.show();
		return popup;
	}

	public SocialMenu(UiStage uistage) {
		this(FixedGameAsset.NEW_SKIN,SOCIAL_LAYOUT_DIR + "socialPopup");
		// Assigned after this(...) returns, so uistage is still null while the constructor opens
		// the inbox.
		this.uistage=uistage;
	}

	public static void dispose(){
		popup= null;
	}

	@Override
	protected void setDimensions(){
		pad(0);
		super.setDimensions();
	}

	@Override
	public void click(Actor actor, float x, float y)
	{
		// Clicks are ignored while the popup is hidden; actors without a cell, or with an
		// unrecognized cell name, do nothing.
		if( isShown )
		{
			Cell cell = getCell(actor);
			if( cell != null )
			{
				String name = cell.getName();
				if( tabNames.contains(name) ) {
					GameSound.getSound("TAP").playSound();
					changeTab(name);
				} else if( "close".equals(cell.getName()) ){
					GameSound.getSound("TAP").playSound();
					this.hide();
				}
			} else {
				if(actor instanceof Button){
				}
			}

		}
	}


	/**
	 * Shows an already cached table under any key, such as a list key, without building one; an
	 * unknown key changes nothing because refreshPane skips null.
	 */
	public void changeViewInTab(String newTabName){
		GenericTable t = tableMap.get(newTabName);
		refreshPane(t,newTabName);
	}

	private void refreshPane(GenericTable table,String tabName){

		if(table != null) {
			updateGlobalButtons(tabName);
			// The table may have been shown and detached before, so its flags are reset and its
			// parent cleared before the pane takes it as its widget.
			table.touchable = true;
			table.parent = null;
			table.visible = true;
			pane.setWidget(table);
			pane.visible = true;
		}
	}

	private void updateGlobalButtons(String tabName){


		// Accept-all appears only on the inbox and is enabled when the number of pending neighbors
		// plus pending gifts is above zero; for example, 0 + 2 enables it with the inbox listener.
		if(tabName!=null && tabName.equals(INBOX)){
			acceptAllButtonTable.visible = true;
			if((PendingSocialNeighbor.all.size() + PendingSocialGift.all.size()) > 0){
				acceptAllButton.setClickListener(listenerMap.get(tabName));
				activateButton(ACCEPT_ALL);
			}
			else{
				deactivateButton(ACCEPT_ALL);
			}
		}
		else{
			acceptAllButtonTable.visible = false;
		}


		// Shown for the gift list key only if there is at least one neighbor, and for any key
		// containing the invite list key; the entry stored under that key must be the matching tab
		// type, or the cast below fails.
		if(tabName!=null && ((tabName.equals(GIFT_NEIGHBORS_LIST) && SocialNeighbor.getAllNeighbors().size()>0) || tabName.contains(INVITE_NEIGHBORS_LIST) )) {
			inviteAllButtonTable.visible=true;
			inviteAllButton.setClickListener(listenerMap.get(tabName));
			inviteSelectedButton.setClickListener(listenerMap.get(tabName));
			if(tabName.equals(GIFT_NEIGHBORS_LIST)){
				replaceLabelTextResizing(SELECTED_BUTTON,"GIFT SELECTED","bold_18",FixedGameAsset.NEW_SKIN);
				getCell(SELECTED_BUTTON).padLeft(8);
				replaceLabelTextResizing(ALL_BUTTON,"GIFT ALL","bold_18",FixedGameAsset.NEW_SKIN);
				GiftNeighborsTab g = (GiftNeighborsTab)listenerMap.get(tabName);
				g.updateSelectedAndAllButtons();
			}
			else{
				replaceLabelTextResizing(SELECTED_BUTTON, "INVITE SELECTED","bold_18",FixedGameAsset.NEW_SKIN);
				getCell(SELECTED_BUTTON).padLeft(10);
				// The 160 width is applied only in the invite branch, so the gift branch keeps
				// whatever width was last set.
				getCell(ALL_BUTTON).width(160);
				replaceLabelTextResizing(ALL_BUTTON, "INVITE ALL","bold_18",FixedGameAsset.NEW_SKIN);
				InviteNeighborsTab g = (InviteNeighborsTab)listenerMap.get(tabName);
				g.updateSelectedAndAllButtons();
			}
		}
		else
			this.inviteAllButtonTable.visible=false;
	}

	public void changeTab(String tabName) {
		deactivateTab(selectedTabName);
		activateTab(tabName);
		GenericTable t;
		// With a login and loaded friends, a new InviteNeighborsTab is created for this menu;
		// nothing is cached or passed to refreshPane on this path.
		if(tabName.equals(INVITE_NEIGHBORS) && SocialNetwork.isLoggedIn(SocialNetworkName.FACEBOOK) && InviteNeighborsTab.friends!=null){
			new InviteNeighborsTab(this,SocialNetworkName.FACEBOOK);
		}
		else{
			t = tableMap.get(tabName);
			if(t==null)
			{
				t = getCategoryTable(tabName);
				tableMap.put(tabName, t);
			}
			refreshPane(t,tabName);
		}

	}

	/**
	 * Matches names ignoring case and registers the tab object in listenerMap before building its
	 * table; an unknown name returns null, which is cached and shows nothing.
	 */
	private GenericTable getCategoryTable(String tabName){

		GenericTable t = null;
		if(tabName.equalsIgnoreCase(INBOX)){
			InboxTab tab = new InboxTab();
			listenerMap.put(tabName, tab);
			t = tab.getInboxTable(this);
		}
		else if(tabName.equalsIgnoreCase(GIFT_NEIGHBORS)){
			GiftTab tab = new GiftTab();
			listenerMap.put(tabName, tab);
			t = tab.getGiftsTable(this);
		}
		else if(tabName.equalsIgnoreCase(VISIT_NEIGHBORS)) {
			VisitTab tab = new VisitTab();
			listenerMap.put(tabName, tab);
			t = tab.getVisitNeighborsTable(this);
		}
		else if(tabName.equalsIgnoreCase(INVITE_NEIGHBORS)){

			InviteTab tab = new InviteTab();
			listenerMap.put(tabName, tab);
			t= tab.getInviteTable(this);
		}
		return t;
	}

	/**
	 * Clears the static selection first, so it stays null even when no tab was selected.
	 */
	private void deactivateTab(String name) {
		selectedTabName = null;
		if(name != null ){
			changeStyleButton(name, name+"tabd");
		}
	}

	private void activateTab(String name) {
		selectedTabName = name;
		// For example, "giftneighbors" becomes "gift neighbors", and changeFlagStyle then shows it
		// as "GIFT NEIGHBORS".
		this.changeFlagStyle(name.replaceAll("neighbors", " neighbors"));
		changeStyleButton(name, name + "tab");
	}

	public void changeStyleButton(String name, String style) {
		changeStyleButton(this, name, style);
	}

	/**
	 * Restyling swaps in a new Button instead of changing the old one, so the listener has to be
	 * attached again; the static variant lets a listener other than this menu be used.
	 */
	public void changeStyleButton(GenericTable table, String name, String style) {
		Cell socialCell = table.getCell(name);
		Button b = new Button(FixedGameAsset.MONSTERLOG_SKIN.getStyle(style, Button.ButtonStyle.class), name);
		socialCell.setWidget(b);
		b.setClickListener(this);
	}

	public static void changeStyleButton(ClickListener clickListener, GenericTable table, String name, String style) {
		Cell socialCell = table.getCell(name);
		Button b = new Button(FixedGameAsset.MONSTERLOG_SKIN.getStyle(style, Button.ButtonStyle.class), name);
		socialCell.setWidget(b);
		b.setClickListener(clickListener);
	}

	private void changeFlagStyle(String name) {
		replaceLabelAlignCenter("itemflag", name.toUpperCase());
	}

	@Override
	public void show() {
		GameSound.getSound("MENU_OPEN").playSound();
		super.show();
	}

	@Override
	public void hide() {
		GameSound.getSound("MENU_CLOSE").playSound();
		super.hide();
		// Clearing the static reference lets getInstance create a fresh popup next time.
		popup = null;
	}

	/**
	 * Returns 0 until something is stored under tabName, and otherwise the size of the static
	 * friends list, whichever tab the key names.
	 */
	private int inviteNeighborSize(String tabName){
		InviteNeighborsTab tab=(InviteNeighborsTab)this.listenerMap.get(tabName);
		int size=0;
		if(tab!=null){
			size=InviteNeighborsTab.friends.size();
		}
		return size;
	}

	public void refreshInbox(boolean show) {
		// Storing null makes the next changeTab rebuild the inbox; with show false, the old table
		// stays in the pane until the tab changes.
		tableMap.put(INBOX, null);
		if(show) {
			changeTab(INBOX);
		}
	}

	public void refreshVisitTab(boolean show) {
		tableMap.put(VISIT_NEIGHBORS, null);

		if(show) {
			changeTab(VISIT_NEIGHBORS);
		}
	}
	public void refreshGiftTab(boolean show) {
		// Clears the gift tab and its gift list entry, then opens the gift tab.
		tableMap.put(GIFT_NEIGHBORS_LIST, null);
		tableMap.put(GIFT_NEIGHBORS, null);

		// With show false, both cache entries are still dropped but the current tab stays on
		// screen.
		if(show) {
			changeTab(GIFT_NEIGHBORS);
		}
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

	}

	/**
	 * Each call returns a new neighbor object.
	 */
	public static SocialNeighbor getProfessorAsNeighbor(){
		return new SocialNeighbor(KIWI_PROFESSOR_USER_ID, "kiwi",KIWI_PROFESSOR_NW_USER_ID, "Professor M");
	}

	/**
	 * Matches on the network user id, ignoring case, rather than on the numeric user id.
	 */
	public static boolean hasProfessorAsNeighbor() {
		boolean hasProfessor = false;
		for(SocialNeighbor neighbor : SocialNeighbor.getAllNeighbors()) {
			if(neighbor.networkUserId.equalsIgnoreCase(KIWI_PROFESSOR_NW_USER_ID)) {
				hasProfessor = true;
				break;
			}
		}
		return hasProfessor;
	}

	public static void addProfessorAsNeighbor() {
		ServerApi.SocialServerApi.inviteDefaultFriend(SocialNetworkName.KIWI, getProfessorAsNeighbor(), new GameServerNotifier() {
			@Override
			public String updateUserAssetIdInUrl(String s) {
				return s;
			}


			@Override
			public void onGameServerResponse(GameResponse response) {
				// The professor is added to the local neighbor list only after the server answers.
				SocialNeighbor.getAllNeighbors().add(getProfessorAsNeighbor());
			}

			// This flag belongs to the notifier, and the retry passes the same notifier, so a
			// second failure is dropped without another request.
			private boolean retried = false;

			// Resend the same request once if it fails
			@Override
			public void onGameServerRequestFailure() {
				if(!retried) {
					retried = true;
					ServerApi.SocialServerApi.inviteDefaultFriend(SocialNetworkName.KIWI, getProfessorAsNeighbor(), this);
				}
			}
		});
	}
	/**
	 * For example, "  Alex Smith " gives "Alex", "professor m" is kept whole because the check
	 * ignores case, and null or "" gives "".
	 */
	public static String getFirstName(String name){
		String firstName="";
		if(name == null) {
			firstName = "";
		} else {
			firstName = name.trim();
			if(!firstName.equalsIgnoreCase("Professor M")){
				firstName=firstName.split(" ")[0];
			}
		}
		return firstName;
	}

}
