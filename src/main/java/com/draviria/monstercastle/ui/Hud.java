/*
 * Builds and runs the game's heads-up display on the UI stage. It is made of HidingTable panels
 * loaded from layout files: resource, score, popularity and love-potion counters, a side menu,
 * bottom menus, and quest and pack scroll panes, plus extra panels for neighbor visits and theme
 * previews. Every panel reports clicks to this object, and click() dispatches by button name, with
 * a separate set of branches while Config.VISITING_NEIGHBOR is set. Mode methods swap panels on
 * and off the stage, show/hide/activate/deactivate change panel state, and the update and populate
 * methods refresh content from UserResource, Level, Quest and PackIcon data.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.Alignment;
import com.draviria.general.Config;
import com.draviria.general.Direction;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.GuidedTaskGroup;
import com.draviria.monstercastle.actors.Lobby;
import com.draviria.monstercastle.actors.NeighborGift;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.GameParameter;
import com.draviria.monstercastle.db.Level;
import com.draviria.monstercastle.db.quests.ActivityTaskType;
import com.draviria.monstercastle.db.quests.Quest;
import com.draviria.monstercastle.db.quests.QuestComparator;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.quests.WidgetActivity;
import com.draviria.monstercastle.db.user.PopularityType;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.social.SocialBanner;
import com.draviria.monstercastle.social.SocialMenu;
import com.draviria.monstercastle.social.SocialNetwork;
import com.draviria.monstercastle.social.SocialNetworkName;
import com.draviria.monstercastle.social.SocialWidget;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.themes.Theme;
import com.draviria.monstercastle.themes.ThemeAsset;
import com.draviria.social.SocialErrors;
import com.draviria.social.SocialNetworkResponseListener;
import com.draviria.social.data.SocialNeighbor;
import com.draviria.social.data.SocialUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the click listener for its own panels and as a social-network response listener whose
 * success callback opens the market table.
 */
public class Hud implements IClickListener, SocialNetworkResponseListener<SocialUser>{
	private UiStage stage;
	/**
	 * The panels are built in the constructor. socialMenu, socialBanner and neighborName are only
	 * put on the stage by vistingFriend.
	 */
	public HidingTable resources, score, menu, menuOpen,baseMenu, 
		socialMenu, socialBanner, neighborName, lovepotion;
	
	public HidingTable popularityMeter;	
	
	public static final String GOLD_BUTTON_NAME = "goldbtn";
	public static final String SILVER_BUTTON_NAME = "silverbtn";
	public static final String CRYSTAL_BUTTON_NAME = "crystalbtn";
	public static final String LP_BUTTON_NAME = "lpbtn";
	public static final String GOLD_LABEL_NAME = "gold";
	private static final String LEVEL_LABEL_NAME = "level";
	private static final String LEVEL_BAR = "levelBar";
	private static final String LEVEL_BAR_UP = "monsterlevelprogressbarfull";
	private static final String POPULARITY_LABEL_NAME = "popularity";
	private static final String POPULARITY_BUTTON1_NAME = "popularitybtn1";
	private static final String POPULARITY_BUTTON2_NAME = "popularitybtn2";
	private static final String POPULARITY_IMAGE_NAME = "pointer";
	public static final String SILVER_LABEL_NAME = "silver";
	public static final String CRYSTAL_LABEL_NAME = "crystal";
	public static final String GOLD_PLUS_NAME = "goldplusbutton";
	public static final String SILVER_PLUS_NAME = "silverplusbutton";
	public static final String CRYSTAL_PLUS_NAME = "crystalplusbutton";
	public static final String LP_PLUS_NAME = "lpplusbutton";
	public static final String LP_LABEL_NAME = "lovepotion";
	private static final String XP_BUTTON_NAME = "xpbtn";
	private static final String XP_LABEL_NAME = "xp";
	
	public static final int INITIAL_PACKS = 2;
	private static final String OPTIONS_MENU_AMAZON_BACKGROUND = "background";
	public static final int INITIAL_QUESTS = 3;
	
	/**
	 * The three segments of the XP progress bar are created once and get their nine-patches at the
	 * end of the constructor. updateLevelProgressBar places them into the "left", "mid" and
	 * "right" cells of the resources panel.
	 */
	private Image midLevelBar = new Image(), rightLevelBar = new Image(), leftLevelBar = new Image();
	/**
	 * This is a pool of quest icons that populateQuestIcons only grows. Each call reuses the first
	 * N entries for the N visible quests, and entries past N stay in the list but leave the table.
	 */
	public List<QuestIcon> questIcons = new ArrayList<QuestIcon>();
	
	private static final String QUEST_ARROW_UP = "scrollup" ;
	private static final String QUEST_ARROW_DOWN = "scrolldown";
	private static final String PACK_ARROW_UP = "scrolluppack";
	private static final String PACK_ARROW_DOWN = "scrolldownpack";
	
	/**
	 * These initial panes are replaced in the constructor by named CustomPane instances.
	 */
	public CustomPane pane = new CustomPane();
	public CustomPane customPackPane = new CustomPane();
	public HidingTable questPane,packPane;
	
	public GenericTable questIconsTable, packIconsTable;
	/**
	 * These are the fixed cell sizes, in layout units, given to the quest pane (240x300) and the
	 * pack pane (240x190).
	 */
	public static final int SCROLLPANE_WIDTH = 240;
	public static final int SCROLLPANE_HEIGHT = 300;
	public static final int PACK_PANE_WIDTH = 240;
	public static final int PACK_PANE_HEIGHT = 190;

	/**
	 * Both values are whole seconds from getCurrentEpochTime. lastTouchedTime is the moment of the
	 * last touch, or the last check made while the HUD was hidden.
	 */
	private long currentTime;
	private long lastTouchedTime;

	/**
	 * This static flag is set to true by every updateScore call and is never cleared in this
	 * class.
	 */
	public static boolean scoreUpdated = false;
	/**
	 * The construction order matters. Panels are built before any cell is filled,
	 * initPopularityMeter creates popularityMeter before it is added to the stage and given a
	 * listener, and updateLevelProgressBar needs the resources panel to exist.
	 */
	public Hud(UiStage stage) {
		this.stage = stage;
		this.lastTouchedTime = getCurrentEpochTime();
		Skin skin = FixedGameAsset.NEW_SKIN;
		resources = new HidingTable(skin, "layouts/hud/resourceMenu", Direction.UP, Alignment.LEFT_TOP, "resources");
		// The three counter panels, and popularityMeter in initPopularityMeter, are flagged for
		// incremental update. The menus and panes are not.
		resources.incrementalUpdate = true;
		score = new HidingTable(skin, "layouts/hud/scoreMenu", Direction.UP, Alignment.RIGHT_TOP, "score");
		score.incrementalUpdate = true;
		lovepotion =  new HidingTable(skin, "layouts/hud/lovePotionMenu", Direction.UP, Alignment.RIGHT_TOP, "lovepotion");
		lovepotion.incrementalUpdate = true;
		String layout;
		// The side menu layout depends on the build flag. The alternate layout is expected to have
		// a cell named "background" holding an Image.
		if(Config.isAmazonBuild())
			layout = "layouts/hud/leftMenuAmazon";
		else 
			layout = "layouts/hud/leftMenu"; 
		// The side menu overrides show() so its social button is re-checked every time it opens.
		// For example, at level 3 the button is deactivated, and at level 4 or above it is
		// activated.
		menu = new HidingTable(skin, layout, Direction.LEFT,
				Alignment.LEFT_BOTTOM, "menu"){
				@Override
				public void show(){
					show(Config.HUD_HIDE_DURATION);
					if(UserResource.getInt(ResourceType.LEVEL)<4){
						deactivateButton("socialbutton");
					}else{
						activateButton("socialbutton");
					}
				}
		};
		// The background patch is swapped only for the alternate build. The cast requires that
		// cell's widget to be an Image, or a ClassCastException follows.
		if(Config.isAmazonBuild()){
			((Image)menu.getCell(OPTIONS_MENU_AMAZON_BACKGROUND).getWidget()).setPatch(new NinePatch(FixedGameAsset.MONSTERLOG_SKIN.getPatch("mchudTabOpenAmazon")));
		}
		// The side menu starts hidden and inactive, so the default state is menuOpen plus
		// baseMenu. The "menuname" button opens the side menu.
		menu.hideAndDeactivate();
		menuOpen = new HidingTable(skin, "layouts/hud/menuOpen",
				Direction.DOWN, Alignment.LEFT_BOTTOM, "menuOpen");
		baseMenu = new HidingTable(skin, "layouts/hud/baseMenu", Direction.DOWN,Alignment.RIGHT_BOTTOM, "baseOpen");
		// socialMenu and socialBanner reuse the "baseOpen" name given to baseMenu.
		socialMenu = new HidingTable(skin, "layouts/hud/socialmenu", Direction.DOWN,Alignment.RIGHT_BOTTOM, "baseOpen");
		socialBanner = new SocialBanner(skin, "layouts/hud/socialBanner", Direction.LEFT, Alignment.LEFT_TOP, "baseOpen");
		neighborName = new HidingTable(skin, "layouts/hud/neighborname", Direction.LEFT, Alignment.LEFT_BOTTOM, "neighbor");
		
		questPane = new HidingTable(skin, "layouts/hud/questpane", Direction.LEFT, Alignment.LEFT_TOP, "questIconsTable");
		
		packPane =  new HidingTable(skin, "layouts/hud/packpane", Direction.RIGHT, Alignment.RIGHT_TOP, "packIconsTable");
		// These replace the field initializers, giving each pane a name but no style.
		pane = new CustomPane(null, "questPane");
		customPackPane = new CustomPane(null, "packPane");
		questIconsTable = new GenericTable("Quest Icon Group");
		packIconsTable = new GenericTable("Pack Icon Group");

		// The quest pane's "pane" cell is sized and filled with the scroll pane. Scrolling is
		// disabled on one axis only, and the quest icon table becomes the scrolled content.
		Cell cell = questPane.getCell("pane");
		cell.width(SCROLLPANE_WIDTH);
		cell.height(SCROLLPANE_HEIGHT);
		cell.setWidget(pane);
		pane.setScrollingDisabled(true, false);
		questIconsTable.align(2);
		pane.setWidget(questIconsTable);
		
		// The pack pane is set up the same way in its "custompackpane" cell, with its own size and
		// the pack icon table as content.
		cell = packPane.getCell("custompackpane");
		cell.width(PACK_PANE_WIDTH);
		cell.height(PACK_PANE_HEIGHT);
		customPackPane.setScrollingDisabled(true, false);
		cell.setWidget(customPackPane);
		packIconsTable.align(3);
		customPackPane.setWidget(packIconsTable);
		
		initPopularityMeter(skin);
		updateLevelProgressBar();

		// In scene2d, actors are drawn in the order they are added, so later panels (ending with
		// lovepotion) draw over earlier ones. The social panels are not added here.
		stage.addActor(baseMenu);
		stage.addActor(menu);
		stage.addActor(menuOpen);
		stage.addActor(resources);
		stage.addActor(score);
		stage.addActor(popularityMeter);
		stage.addActor(questPane);
		stage.addActor(packPane);
		stage.addActor(lovepotion);
		// Every stage panel, plus socialMenu, routes clicks to click(). socialBanner and
		// neighborName get no listener here.
		baseMenu.setListener(this);
		socialMenu.setListener(this);
		menu.setListener(this);
		menuOpen.setListener(this);
		resources.setListener(this);
		score.setListener(this);
		popularityMeter.setListener(this);
		questPane.setListener(this);
		packPane.setListener(this);
		lovepotion.setListener(this);
		midLevelBar.setPatch(FixedGameAsset.PROGRESS_SKIN.getResource("mchudXpbar", NinePatch.class));
		rightLevelBar.setPatch(FixedGameAsset.PROGRESS_SKIN.getResource("mchudXpbarr", NinePatch.class));
		leftLevelBar.setPatch(FixedGameAsset.PROGRESS_SKIN.getResource("mchudXpbarl", NinePatch.class));
	}
	
	/**
	 * Disables the buttons of every own-castle panel, and the labels of menuOpen and the four top
	 * panels; the social panels are left alone. If the open popup is the monster menu, the
	 * resources, score and popularity panels then have ungreyButtons called on them.
	 */
	public void deactivateButtons(){
		baseMenu.deactivateButtons();
		menu.deactivateButtons();
		menuOpen.deactivateButtons();
		
		menuOpen.deactivateLabels();

		resources.deactivateButtons();
		resources.deactivateLabels();

		score.deactivateButtons();
		score.deactivateLabels();
		
		popularityMeter.deactivateButtons();
		popularityMeter.deactivateLabels();
		
		lovepotion.deactivateButtons();
		lovepotion.deactivateLabels();
		
		Popup currentPopup = Popup.getCurrentPopup();
		if(currentPopup !=null && MonsterMenu.menu !=null && currentPopup.equals(MonsterMenu.menu)){
			resources.ungreyButtons();
			score.ungreyButtons();
			popularityMeter.ungreyButtons();
		}
		
		questPane.deactivateButtons();
		packPane.deactivateButtons();
	}
	
	/**
	 * Re-adds the three top counter panels to the stage. While GuidedTaskGroup.isFueActive() is
	 * true, it also calls ungreyButtons on them.
	 */
	public void addUpperHud(){
		stage.addActor(resources);
		stage.addActor(score);
		stage.addActor(popularityMeter);
		
		if(GuidedTaskGroup.isFueActive()){
			resources.ungreyButtons();
			score.ungreyButtons();
			popularityMeter.ungreyButtons();
		}
	}
	
	/**
	 * Looks for the actor's cell in baseMenu, then menu, then menuOpen, and returns the first hit.
	 * It returns null if none of the three holds the actor.
	 */
	public Cell getCellForActor(Actor newActor){
		Cell cell = baseMenu.getCellForActor(newActor);
		if(cell == null){
			cell = menu.getCellForActor(newActor);
		}
		
		if(cell == null){
			cell = menuOpen.getCellForActor(newActor);
		}
		
		return cell;
	}
	
	/**
	 * Activates buttons on every own-castle panel. The social panels are not included.
	 */
	public void activateButtons(){
		baseMenu.activateButtons();
		menu.activateButtons();
		menuOpen.activateButtons();
		resources.activateButtons();
		score.activateButtons();
		popularityMeter.activateButtons();
		questPane.activateButtons();
		packPane.activateButtons();
		lovepotion.activateButtons();
	}
	
	/**
	 * Switches to neighbor-visit mode. It takes the quest, pack and bottom-menu panels off the
	 * stage and adds the social menu, neighbor name label and banner.
	 */
	public void vistingFriend(){
		activateButtons();

		questPane.remove();
		packPane.remove();
		menuOpen.remove();
		baseMenu.remove();
		
		stage.addActor(socialMenu);		
		addNeighborNameToHud();		
		stage.addActor(socialBanner);
		// The narration container is removed and re-added so it becomes the last child and draws
		// above the panels just added. The same step appears in every mode switch.
		if(GuidedTaskGroup.narrationContainer!=null){
			GuidedTaskGroup.narrationContainer.remove();
			stage.addActor(GuidedTaskGroup.narrationContainer);
		}
	}
	
	/**
	 * Enters theme preview. The own-castle panels are removed, and a new preview banner and
	 * preview menu are created for the two themes. They are stored in ThemeAsset's static fields
	 * so endTheme can remove them.
	 */
	public void previewTheme(Theme fromTheme, Theme toTheme) {
		activateButtons();		
		
		questPane.remove();
		packPane.remove();
		menuOpen.remove();
		baseMenu.remove();
		
		if(GuidedTaskGroup.narrationContainer!=null){
			GuidedTaskGroup.narrationContainer.remove();
			stage.addActor(GuidedTaskGroup.narrationContainer);
		}
		
		ThemeAsset.previewBanner =  new ThemeAsset.PreviewBanner(FixedGameAsset.NEW_SKIN, "layouts/hud/previewBanner", Direction.LEFT, Alignment.LEFT_TOP, "previewTheme", toTheme);
		UiStage.getInstance().addActor(ThemeAsset.previewBanner);
		
		ThemeAsset.previewMenu = new ThemeAsset.PreviewMenu(FixedGameAsset.NEW_SKIN, "layouts/hud/previewmenu",
																					Direction.DOWN, Alignment.RIGHT_BOTTOM, "previewMenu",
																					fromTheme, toTheme);
		UiStage.getInstance().addActor(ThemeAsset.previewMenu);
	}
	
	/**
	 * Leaves theme preview by restoring the panels that previewTheme removed. The null checks
	 * cover a call made without a preceding preview.
	 */
	public void endTheme() {
		stage.addActor(questPane);
		stage.addActor(packPane);
		stage.addActor(baseMenu);
		stage.addActor(menuOpen);
		
		if(GuidedTaskGroup.narrationContainer!=null){
			GuidedTaskGroup.narrationContainer.remove();
			stage.addActor(GuidedTaskGroup.narrationContainer);
		}
		
		if(ThemeAsset.previewBanner != null)
			ThemeAsset.previewBanner.remove();
		
		if(ThemeAsset.previewMenu != null)
			ThemeAsset.previewMenu.remove();
	}
	
	/**
	 * Puts a new background image in the name panel and sets its label to the neighbor's first
	 * name followed by "'s Park". If the neighbor id from NeighborGift has no SocialNeighbor, the
	 * name is empty and the label reads just "'s Park".
	 */
	private void addNeighborNameToHud(){
		Cell cell = neighborName.getCell("background");
		Image im  = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource("iconneighborsname", NinePatch.class));
		cell.setWidget(im);
		
		SocialNeighbor neighbor = SocialNeighbor.get(NeighborGift.getNeighborUserId());
		String name ="";
		if(neighbor!=null){
			name = SocialMenu.getFirstName(neighbor.getNetworkUserName());
		}
		neighborName.replaceLabelTextResizing("name",  name+ "'s Park", "regular_18", FixedGameAsset.NEW_SKIN, 2f);
		
		stage.addActor(neighborName);
	}
	
	/**
	 * Undoes vistingFriend by removing the social panels and restoring the quest, pack and
	 * bottom-menu panels.
	 */
	public void returningBack() {
		socialMenu.remove();
		socialBanner.remove();
		neighborName.remove();

		stage.addActor(questPane);
		stage.addActor(packPane);
		stage.addActor(baseMenu);
		stage.addActor(menuOpen);
		
		if(GuidedTaskGroup.narrationContainer!=null){
			GuidedTaskGroup.narrationContainer.remove();
			stage.addActor(GuidedTaskGroup.narrationContainer);
		}
	}
	
	/**
	 * Sorts the shared Quest.activeQuests list in place, then copies the visible quests in sorted
	 * order into an array sized for all active quests. length ends as the count of visible quests.
	 */
	public void populateQuestIcons(){
		Collections.sort(Quest.activeQuests, new QuestComparator());
		int length = 0;
		int size = Quest.activeQuests.size();
		Quest[] activeVisibleQuests = new Quest[size];
		
		for(Quest qst:Quest.activeQuests){
			if(qst.isVisible()){
				activeVisibleQuests[length] = qst;
				length++;
			}
		}
		
		// The icon pool grows to length and never shrinks.
		for(int k=questIcons.size();k<length;k++) {
			QuestIcon questIcon = new QuestIcon(FixedGameAsset.NEW_SKIN,
					"layouts/hud/questQueue", "icontable", Direction.LEFT, Alignment.LEFT_TOP);
			questIcons.add(questIcon);
		}
		// Rebuilds the table with one pool icon per row, so the icon order matches the sorted
		// quest order.
		questIconsTable.clear();
		for(int k=0;k<length;k++) {
			questIconsTable.add(questIcons.get(k)).padLeft(-110);
			questIconsTable.row();
		}
		// Binds quest k to icon k, working from the last entry to the first. Null or
		// no-longer-visible entries are skipped.
		for(int k=length-1;k>=0;k--) {
			Quest quest = activeVisibleQuests[k];
			
			if(quest == null || !quest.isVisible())
				continue;
			
			questIcons.get(k).setQuest(quest);
		}
		
		// Scroll arrows appear only when more than three quests are visible. For example, 5 active
		// quests with 2 hidden give length 3, so the arrows are hidden.
		if(length<=3)
			updatePaneButtons(questPane,QUEST_ARROW_UP,QUEST_ARROW_DOWN,true);
		else
			updatePaneButtons(questPane,QUEST_ARROW_UP,QUEST_ARROW_DOWN,false);
	}
	
	/**
	 * With ignore set, both arrow cells are dropped from the table layout and their buttons are
	 * made invisible. Otherwise the buttons are shown and tinted from the scroll position of the
	 * quest pane field, whichever table is passed in.
	 */
	private void updatePaneButtons(HidingTable paneTable, String scrollUp, String scrollDown, boolean ignore){
		if(ignore){
			Cell cell = paneTable.getCell(scrollUp);
			cell.ignore(true);
			Button upButton = (Button)cell.getWidget();
			upButton.visible = false;
			
			cell = paneTable.getCell(scrollDown);
			cell.ignore(true);
			Button downButton = (Button)cell.getWidget();
			downButton.visible = false;
		}else{
			Cell cell = paneTable.getCell(scrollUp);
			cell.ignore(false);
			Button upButton = (Button)cell.getWidget();
			upButton.visible = true;
			// The up arrow is greyed at the top (amountY 0). The down arrow is greyed at the
			// bottom only when maxY is nonzero. So with maxY 0 and amountY 0, up is grey and down
			// stays white.
			if(pane.amountY==0) {
				upButton.color.set(Color.DARK_GRAY);
			} else {
				upButton.color.set(Color.WHITE);
			}
			
			cell = paneTable.getCell(scrollDown);
			cell.ignore(false);
			Button downButton = (Button)cell.getWidget();
			downButton.visible = true;
			if(pane.amountY==pane.maxY && pane.maxY != 0) {
				downButton.color.set(Color.DARK_GRAY);
			} else {
				downButton.color.set(Color.WHITE);
			}
		}
	}
	
	/**
	 * Works on a copy of the static PackIcon list, treating null as empty, so sorting does not
	 * reorder the shared list. PackIcon must therefore be Comparable.
	 */
	public void populatePackIcons(){
		List<PackIcon> allPackIcons = new ArrayList<PackIcon>();
		if(PackIcon.packIcons!=null){
			allPackIcons.addAll(PackIcon.packIcons);
		} 
		
		Collections.sort(allPackIcons);
		
		int length = 0;
		
		packIconsTable.clear();
		// Only active packs are added, each on its own row. length counts them to decide the
		// arrows: more than two active packs show them.
		for(PackIcon pIcon : allPackIcons){
			if(pIcon.isActive()){
				packIconsTable.row();
				packIconsTable.add(pIcon).padLeft(-110).padBottom(12);;
				length++;
			}
		}
		
		if(length<=2)
			updatePaneButtons(packPane,PACK_ARROW_UP,PACK_ARROW_DOWN,true);
		else
			updatePaneButtons(packPane,PACK_ARROW_UP,PACK_ARROW_DOWN,false);
	}

	/**
	 * Checks every pooled icon, including icons not currently in the table. For each icon bound to
	 * the given quest, it starts the lobby professor's waving animation (when a lobby exists) and
	 * shows the quest arrow.
	 */
	public void showProgressAnimation(Quest quest, boolean progress){
		for(QuestIcon icon : questIcons){
			if(icon.quest.equals(quest)){
				if(Lobby.lobby!=null)
					Lobby.lobby.startProfessorWavingAnimation(6);
				icon.showQuestArrow(progress);
			}
		}
	}
	
	/**
	 * If either bottom menu or the social menu is hidden, resetBaseMenus restores the default
	 * layout. The counter panels are shown only when hidden, and the two panes are shown every
	 * time.
	 */
	public void show() {
		if(socialMenu.isHidden()){
			resetBaseMenus();
		} 
		if(baseMenu.isHidden()){
			resetBaseMenus();
		}
		if(resources.isHidden()) {
			resources.show();
		}
		if(score.isHidden()) {
			score.show();
		}
		
		if(popularityMeter.isHidden()){
			popularityMeter.show();
		}
		
		if(lovepotion.isHidden()){
			lovepotion.show();
		}
		
		questPane.show();
		
		packPane.show();
	}
	
	/**
	 * If the side menu is open, only it is hidden and menuOpen and baseMenu stay up. Otherwise
	 * menuOpen, baseMenu and any visible social panels slide away. The counter panels and both
	 * panes are hidden in either case.
	 */
	public void hide() {
		if(!menuOpen.isHidden()) {
			if(menu.isHidden()) {
				menuOpen.hide();
				if(!baseMenu.isHidden()){
					baseMenu.hide();
				}
				if(!socialMenu.isHidden()){
					socialMenu.hide();
					socialBanner.hide();
					neighborName.hide();
				}
			} else {
				menu.hide();
			}
		}
		if(!resources.isHidden()) {
			resources.hide();
		}
		if(!score.isHidden()) {
			score.hide();
		}
		
		if(!popularityMeter.isHidden()){
			popularityMeter.hide();
		}
		
		if(!lovepotion.isHidden()){
			lovepotion.hide();
		}
		
		questPane.hide();
		
		packPane.hide();
	}

	/**
	 * Disables the side menu alone when it is showing, and otherwise the bottom and social panels.
	 * The counters and panes are disabled in both cases.
	 */
	public void deactivate() {
		if(!menu.isHidden()){
			menu.deactivate();
		}else{
			menuOpen.deactivate();
			baseMenu.deactivate();
			socialMenu.deactivate();
			socialBanner.deactivate();
			neighborName.deactivate();
		}
		
		resources.deactivate();
		score.deactivate();

		popularityMeter.deactivate();
		
		lovepotion.deactivate();
		
		questPane.deactivate();
		packPane.deactivate();
	}
	
	/**
	 * Mirrors deactivate, then calls show() so every re-enabled panel is also visible.
	 */
	public void activate() {
		if(!menu.isHidden()){
			menu.activate();
		}else{
			menuOpen.activate();
			baseMenu.activate();
			socialMenu.activate();
			socialBanner.activate();
			neighborName.activate();
		}
		
		resources.activate();
		score.activate();
		
		popularityMeter.activate();
		
		lovepotion.activate();
		
		questPane.activate();
		packPane.activate();
		show();
	}
	
	/**
	 * Returns to the default layout: the bottom and social panels are shown and the side menu is
	 * hidden.
	 */
	public void resetBaseMenus() {
		baseMenu.show();
		socialMenu.show();
		socialBanner.show();
		neighborName.show();
		menuOpen.show();
		menu.hide();
	}
	
	/**
	 * The score panel's visibility stands in for the whole HUD being up.
	 */
	public boolean isActivated() {
		return score.visible;
	}
	/**
	 * While the HUD is down, the timer keeps being reset, so it counts fresh when the HUD returns.
	 * While up, a touch re-shows it and restarts the timer.
	 */
	public void checkHideHud(){
		if (!isActivated()) {
			lastTouchedTime = getCurrentEpochTime();
			return;
		} else {
			currentTime = getCurrentEpochTime();
			if (Gdx.input.isTouched()) {
				show();
				lastTouchedTime = getCurrentEpochTime();
			}
			// currentTime is read before any touch reset, so a touched frame gives a difference of
			// 0 or less. If the interval were 5, a last touch at second 100 with no further touch
			// would hide the HUD at second 105. A guided task blocks the hide.
			if (currentTime - lastTouchedTime >= Config.HUD_HIDE_TIME_INTERVAL && !GuidedTaskGroup.isFueActive()) {
				hide();
			}
		}
	}
	
	/**
	 * Integer division drops milliseconds, so 1999 ms counts as second 1. All HUD timing is in
	 * whole seconds.
	 */
	private long getCurrentEpochTime(){
		return System.currentTimeMillis()/1000;
	}
	
	/**
	 * Visits the first neighbor, in getAllNeighbors order, that is not in
	 * SocialWidget.visitedNeighbors. It returns false when the list is empty or everyone has been
	 * visited. The input processor must be the Game.
	 */
	public boolean visitNextNeighbor() {
		Game game  = (Game)Gdx.input.getInputProcessor();
		for(SocialNeighbor n :  SocialNeighbor.getAllNeighbors()) {
			if(!SocialWidget.visitedNeighbors.contains(n)) {
				game.visitNeighbor(n.userId+"");
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void click(String buttonName) {
		// In visit mode only the home, social and next-neighbor buttons respond, and every other
		// name is ignored.
		if(Config.VISITING_NEIGHBOR) {
			if(buttonName.equals("neighborhudhome")) {
				GameSound.getSound("TAP").playSound();
				Game game  = (Game)Gdx.input.getInputProcessor();
				game.revertback();
			}else if(buttonName.equals("socialbutton")) {
				GameSound.getSound("TAP").playSound();
				SocialMenu.getInstance(UiStage.getInstance()).changeTab("visitneighbors");
				
			}else if(buttonName.equals("neighborhudnextneighbor")){
				GameSound.getSound("TAP").playSound();
				if(!visitNextNeighbor()){
					UiStage.showNoMoreNeighborsPopup();
				}
			}
		}else{
			if(Config.DEBUG) Gdx.app.log(getClass().getName(), "Button "+ buttonName+" clicked with focused actor "+getClass().getName());
			// Opening the side menu deactivates, but does not hide, the bottom menus.
			// "mchudtabopen" reverses this by hiding the side menu and reactivating and showing
			// both bottom menus.
			if(buttonName.equals("menuname")) {
				GameSound.getSound("HUD_SWOOSH").playSound();
				menuOpen.deactivate();
				baseMenu.deactivate();
				menu.show();
			} else if(buttonName.equals("mchudtabopen")) {
				GameSound.getSound("HUD_SWOOSH").playSound();
				menu.hide();
				menuOpen.activate();
				menuOpen.show();
				baseMenu.activate();
				baseMenu.show();
			}else if(buttonName.equals("newsbutton")) {
				GameSound.getSound("TAP").playSound();
				stage.showDailyNewsPopup(false);
			}else if(buttonName.equals("settingsbutton")){
				GameSound.getSound("TAP").playSound();
				stage.ShowSettingsPopup();
			}else if(buttonName.equals("gamecirclebutton")) {
				GameSound.getSound("TAP").playSound();
				Game.app.showAchievementsOverlay();
			} else if(buttonName.equals("socialbutton")) {
				// When GameParameter.isSocialEnabled() is positive, the social menu opens on the
				// visit tab during the social guided task, or on the invite tab when not logged in
				// to FACEBOOK; otherwise only its instance is fetched. When it is not positive, a
				// logout or login popup is shown instead. No tap sound plays on this path.
				if(GameParameter.isSocialEnabled() > 0) {
					SocialMenu socialMenu = SocialMenu.getInstance(UiStage.getInstance());
					if(GuidedTaskGroup.isSocialGUEActive())
						socialMenu.changeTab("visitneighbors");
					else if(!SocialNetwork.isLoggedIn(SocialNetworkName.FACEBOOK))
						socialMenu.changeTab("inviteneighbors");
				} else if(SocialNetwork.isLoggedIn(SocialNetworkName.FACEBOOK)){
					FbLogoutPopup.getInstance(stage);
				} else {
					FbLoginPopup.getInstance(stage);
				}
			} else if(buttonName.equals("mchudedit")) {
				GameSound.getSound("TAP").playSound();
				stage.enableEditMode();
			}
			else if(buttonName.equals("close")) {
				GameSound.getSound("TAP").playSound();
				stage.hideEditTopMenu();
			} 
			else if(buttonName.equals("mchudshop")) {
				GameSound.getSound("TAP").playSound();
				stage.marketTable.setSource(buttonName);
				stage.showMarket();
			} else if(buttonName.equals("monsterlog")) {
				GameSound.getSound("TAP").playSound();
				stage.showMonsterLog();
				QuestTask.notifyAction(ActivityTaskType.WIDGET_ACTIVITY, "monsterlog", WidgetActivity.CLICK);
			} else if(buttonName.equals("crystalbtn") ||
				 buttonName.equals(CRYSTAL_PLUS_NAME)) {
				showResourceMarket(CRYSTAL_BUTTON_NAME, stage, ResourceType.CRYSTAL);
			} else if(buttonName.equals(GOLD_BUTTON_NAME) ||
					 buttonName.equals(GOLD_PLUS_NAME)) {
				showResourceMarket(GOLD_BUTTON_NAME, stage, ResourceType.GOLD);
			} else if(buttonName.equals(SILVER_BUTTON_NAME) ||
					 buttonName.equals(SILVER_PLUS_NAME)) {
				showResourceMarket(SILVER_BUTTON_NAME, stage, ResourceType.SILVER);
			} else if(buttonName.equals("lpbtn") || buttonName.equals(LP_PLUS_NAME)) {
				showResourceMarket(LP_BUTTON_NAME, stage, ResourceType.LP);
			}
			else if(buttonName.equals(XP_BUTTON_NAME)) {
				GameSound.getSound("TAP").playSound();
				stage.showXPMenu();
			}
			else if(buttonName.equals("popularitybtn1") ||
					 buttonName.equals("popularitybtn2")) {
				GameSound.getSound("TAP").playSound();
				stage.showPopularityMenu();
			}else if(buttonName.equals(QUEST_ARROW_UP)) {
				// The helper returns true when the pressed arrow was already grey, so the tap
				// sound plays only for a live arrow. The pane's click flag is set either way.
				if(!setPaneScrollArrowStates(questPane, pane, QUEST_ARROW_UP,QUEST_ARROW_DOWN,true))
				{
					GameSound.getSound("TAP").playSound();
				}
				pane.clickUp = true;
			}else if(buttonName.equals(QUEST_ARROW_DOWN)){
				if(!setPaneScrollArrowStates(questPane, pane, QUEST_ARROW_UP,QUEST_ARROW_DOWN,false))
				{
					GameSound.getSound("TAP").playSound();
				}
				pane.clickDown = true;
			} 
			else if(buttonName.equals(PACK_ARROW_UP)) {
				if(!setPaneScrollArrowStates(packPane, customPackPane, PACK_ARROW_UP,PACK_ARROW_DOWN,true))
				{
					GameSound.getSound("TAP").playSound();
				}
				customPackPane.clickUp = true;
			}else if(buttonName.equals(PACK_ARROW_DOWN)){
				if(!setPaneScrollArrowStates(packPane, customPackPane, PACK_ARROW_UP,PACK_ARROW_DOWN,false))
				{
					GameSound.getSound("TAP").playSound();
				}
				customPackPane.clickDown = true;
			}
		}
	}
	
	/**
	 * Sets the source before showing the market, then switches to the resources tab and loads the
	 * content for the given resource type.
	 */
	public static void showResourceMarket(String srcName, UiStage stage, ResourceType rType) {
		GameSound.getSound("TAP").playSound();
		stage.marketTable.setSource(srcName);
		stage.showMarket();
		stage.marketTable.changeTab("resources");
		stage.marketTable.updateResourceTabContent(rType);
	}

	/**
	 * While visiting, the neighbor's values are shown instead of the user's. Gold and silver go to
	 * the score panel; crystal, XP and level go to resources; popularity and LP go to their own
	 * panels. Any type without a case is skipped.
	 */
	public void updateScore(){
		for(ResourceType r : ResourceType.values()){
			Long value ;
			if(Config.VISITING_NEIGHBOR) { 
				value = UserResource.getNeighbor(r);
			} else {
				value = UserResource.get(r);
			}
			switch (r) {
			case GOLD:
				score.replaceLabelTextResizing(GOLD_LABEL_NAME, value, "bold_18", FixedGameAsset.NEW_SKIN);
				break;
			case SILVER:
				score.replaceLabelTextResizing(SILVER_LABEL_NAME, value, "bold_18", FixedGameAsset.NEW_SKIN);
				break;
			case CRYSTAL:
				resources.replaceLabelTextResizing(CRYSTAL_LABEL_NAME, value, "bold_18", FixedGameAsset.NEW_SKIN);
				break;
			case XP:
				resources.replaceLabelTextResizing(XP_LABEL_NAME, value, "bold_18", FixedGameAsset.NEW_SKIN);
				break;
			case LEVEL:
				// Level is the only value written without the resizing font call.
				resources.replaceLabel(LEVEL_LABEL_NAME, value);
				break;
			case POPULARITY:
				popularityMeter.replaceLabelTextResizing(POPULARITY_LABEL_NAME, value, "bold_18", FixedGameAsset.NEW_SKIN);
				break;
			case LP:
				lovepotion.replaceLabelTextResizing(LP_LABEL_NAME, value, "bold_18", FixedGameAsset.NEW_SKIN);
				break;
			}
		}
		
		scoreUpdated = true;
	}
	
	/**
	 * The bar fills in proportion to XP gained within the current level, capped at 1, and is full
	 * when no next level exists. For example, minimums of 100 and 300 with 250 XP give 150/200 =
	 * 0.75, and ceil(84 * 0.75) = 63 for the middle cell's minimum width.
	 */
	public void updateLevelProgressBar() {
		Integer currXp = UserResource.getInt(ResourceType.XP);
		
		Integer level = UserResource.getInt(ResourceType.LEVEL);
		// A Level must exist for the current level id, because its minimum XP is read right away.
		Level currLevel = Level.getLevelById(level);
		Integer currLevelMinXp = currLevel.getMinXp();
		
		Level nextLevel = Level.getLevelById(level + 1);
		float ratio = 1.0f;
		if(nextLevel != null) {
			Integer nextLevelMinXp = nextLevel.getMinXp();
			ratio = Math.min(ratio, (currXp - currLevelMinXp) / (float)(nextLevelMinXp - currLevelMinXp));
		}
		int span = 84;
		Cell midCell = resources.getCell("mid");
		midCell.minWidth((int) Math.ceil(span * ratio));
		midCell.fill();
		midCell.setWidget(midLevelBar);
		
		Cell leftCell = resources.getCell("left");
		leftCell.setWidget(leftLevelBar);
		
		Cell rightCell = resources.getCell("right");
		rightCell.setWidget(rightLevelBar);
	}
	
	/**
	 * The pointer image is set only when a current popularity type exists. Otherwise the layout's
	 * own "pointer" cell content stays.
	 */
	private void initPopularityMeter(Skin skin) {
		popularityMeter = new HidingTable(skin, "layouts/hud/popularityMeter",
				Direction.UP, Alignment.CENTER_TOP, "popularity");
		popularityMeter.incrementalUpdate = true;
		PopularityType type = UserResource.getCurrentPopularityType();
		if(type != null)
			setPopularityMeterImage(type.getImage());
	}

	/**
	 * Replaces the "pointer" cell widget with a new Image built from the named NinePatch in the
	 * popularity table's own skin.
	 */
	public void setPopularityMeterImage(String name) {
		Cell cell = popularityMeter.getCell(POPULARITY_IMAGE_NAME);
		cell.setWidget(new Image(popularityMeter.getTableLayout().skin.getResource(name, NinePatch.class)));
	}
	/**
	 * Called before the pane moves, it predicts the next state. Pressing up greys the up arrow if
	 * one more step would reach or pass 0, and always un-greys the down arrow. For example,
	 * amountY 30 with a step of 40 greys up. Pressing down does the same against maxY.
	 */
	public boolean setPaneScrollArrowStates(HidingTable paneTable, CustomPane customPane, String scrollUp, String scrollDown, boolean up)
	{
		boolean isGray= false;
		if(up)
		{
			Button b1 = (Button)paneTable.getCell(scrollUp).getWidget();
			// An arrow that is already grey makes the method return true, and its tint is left
			// unchanged.
			if(b1.color.equals(Color.DARK_GRAY))
			{
				isGray = true;
			}
			else if(customPane.amountY-Config.QUEST_ICON_SCROLL_DISTANCE_PER_CLICK <=0)
			{
				b1.color.set(Color.DARK_GRAY);
			}
			Button b2 = (Button)paneTable.getCell(scrollDown).getWidget();
			if(b2.color.equals(Color.DARK_GRAY))
			{
				b2.color.set(Color.WHITE);
			}
		}
		else
		{
			Button b1 = (Button)paneTable.getCell(scrollDown).getWidget();
			if(b1.color.equals(Color.DARK_GRAY))
			{
				isGray = true;
			}
			else if(customPane.amountY+Config.QUEST_ICON_SCROLL_DISTANCE_PER_CLICK >=customPane.maxY)
			{
				b1.color.set(Color.DARK_GRAY);
			}
			Button b2 = (Button)paneTable.getCell(scrollUp).getWidget();
			if(b2.color.equals(Color.DARK_GRAY))
			{
				b2.color.set(Color.WHITE);
			}
		}
		return isGray;
	}
	/**
	 * On a successful social response the market table is shown. The other listener callbacks
	 * below do nothing.
	 */
	@Override
	public void onSuccess(SocialUser responseObj) {
			Gdx.app.log("Facebook","got success");
			stage.marketTable.show();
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

	public void onError() {
		Gdx.app.log("Facebook","got an error");		
	}
	 
}
