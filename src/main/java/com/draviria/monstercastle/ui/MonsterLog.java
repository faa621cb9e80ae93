/*
 * Builds and runs the monster log popup, a scrolling catalogue of monsters grouped into type and
 * collection tables, with a locked overlay over monsters not yet owned. A single shared instance
 * comes from getInstance; the UiStage variant also lays the popup out once and shows it, and hide
 * drops the instance so the next call builds a fresh one. A static map of per-monster, per-age
 * counts outlives instances; updateMonstersMap changes it and refreshes the matching entry when a
 * count reaches one or zero. Each tab switch rebuilds the whole main table, adding collection
 * tables first and then every monster in sorted order, so monster cells can land inside those
 * collection tables.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.FlickScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.events.EventManager;
import com.draviria.general.GameSound;
import com.draviria.general.TextureAssetImage;
import com.draviria.monstercastle.ImageResolver;
import com.draviria.monstercastle.actors.Babynator;
import com.draviria.monstercastle.actors.MonsterAge;
import com.draviria.monstercastle.actors.MonsterType;
import com.draviria.monstercastle.assets.AssetType;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.Collection;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.UiStage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The popup is its own click listener for itself, the tab buttons and the close button; click
 * picks the action from the name of the cell holding the clicked actor.
 */
public class MonsterLog extends Popup implements ClickListener {
	private static final String ACTIVE_COLLECTIONS = "activecollections";
	private static final String EXPIRED_COLLECTIONS = "expiredcollections";
	private static final String CLOSE_BUTTON = "close";
	private static final String MONSTER_TYPE_OVERLAY_STUB = "iconlocked?monster";
	private static final String MONSTER_PREFIX = "monster";
	private static final String DEFAULT_COLLECTION_TITLE = "summercollection";
	public static final String MONSTERLOG_PREFIX = "monsterlog";
	private static final String COLLECTION_TABLE = "collectiontable";
	private static final String COLLECTION_NAME = "collectionname";
	private static final String COLLECTION_TITLE = "collectiontitle";
	/**
	 * Width and height given to the scroll pane in setUpMonsterLog.
	 */
	public static final int SCROLLPANE_WIDTH = 420;
	public static final int SCROLLPANE_HEIGHT = 560;
	
	/**
	 * Counts change only through updateMonstersMap; in the main tab a count above zero for any age
	 * marks the monster as owned.
	 */
	private static HashMap<String,Integer> monstersMap; //key is monsterID+ "_" + age.toString
	
	private static MonsterLog popup = null;
	
	/**
	 * Also marks whether setUpMonsterLog has run: getInstance(UiStage) lays the popup out only
	 * while this is null, so a null stage lets setup run again on the next call.
	 */
	private UiStage uistage = null;
	
	/**
	 * Clears the instance and the counts but keeps the map object, so the constructor's null check
	 * does not replace it later.
	 */
	public static void dispose() {
		popup = null;
		if(monstersMap != null)
			monstersMap.clear();
	}
	
	/**
	 * The map is created only on the first construction and is shared by later instances, so
	 * counts survive hide and a new instance.
	 */
	public MonsterLog() {
		super();
		if(monstersMap==null)
			monstersMap = new HashMap<String,Integer>();
	}
	
	FlickScrollPane pane = new FlickScrollPane();

	@Override
	protected void setDimensions() {
		pad(0);
		super.setDimensions();
	}

	/**
	 * Order matters: loadTable must run first because updateTabButtons and changeTab look up named
	 * cells in the loaded layout, and changeTab needs pane to exist before it sets the table into
	 * it.
	 */
	public void setUpMonsterLog(UiStage uistage) {

		loadTable(FixedGameAsset.NEW_SKIN,
					"layouts/hud/monsterLogbackground", FixedGameAsset.BIG_POPUP);

		setClickListener(this);
		
		pane = new FlickScrollPane();
		pane.width = SCROLLPANE_WIDTH;
		pane.height = SCROLLPANE_HEIGHT;
		pane.x = 23f;
		defaults().align(2);
		addActor(pane);
		
		// Both tab buttons start with unselected styles; changeTab below gives the monster log tab
		// its selected style.
		updateTabButtons();
		
		mainTable = new GenericTable(
				"mainTable",FixedGameAsset.NEW_SKIN,
				Gdx.files.internal("layouts/hud/monsterLog"));
		isShown = true;
		addCollections(mainTable);
		// changeTab rebuilds mainTable and puts it in the pane, so the table built just above is
		// replaced at once.
		changeTab(false);
		
		pane.y = 40f;
		this.uistage = uistage;
	}

	private final String MONSTERLOG_TAB = "monsterlogtab";
	private final String BABYNATED_TAB = "babynatedtab";
	private String selectedTabName = MONSTERLOG_TAB;

	/**
	 * A selected tab uses the bare style name and an unselected one appends "d", so
	 * "monsterlogtab" versus "monsterlogtabd".
	 */
	private String getTabName(String tabname, boolean selected) {
		if(selected)
			return tabname;
		else
			return tabname + "d";
	}
	
	/**
	 * Replaces the widgets of the two tab cells in the loaded layout with skinned buttons that
	 * report clicks to this popup.
	 */
	private void updateTabButtons() {
		Cell cell;
		cell = getCell(MONSTERLOG_TAB);
		Button mltab = new Button(FixedGameAsset.MONSTERLOG_SKIN.getStyle(getTabName(MONSTERLOG_TAB, false), Button.ButtonStyle.class)); 
		cell.setWidget(mltab);
		mltab.setClickListener(this);
		
		cell = getCell(BABYNATED_TAB);
		Button btab = new Button(FixedGameAsset.MONSTERLOG_SKIN.getStyle(getTabName(BABYNATED_TAB, false), Button.ButtonStyle.class)); 
		cell.setWidget(btab);
		btab.setClickListener(this);
	}
	
	/**
	 * updateMonsterItems runs before the state check; expired collections go into the expired
	 * table, started ones into the active table, and the rest are left out.
	 */
	private void addCollections(GenericTable mainTable) {
		List<Collection> collections =  AssetHelper.getAllCollections();
		for(Collection collection : collections ) {
			String colectionId;
			collection.updateMonsterItems();
			if(collection.isExpired())
				colectionId = EXPIRED_COLLECTIONS;
			else if(collection.hasStarted())
				colectionId = ACTIVE_COLLECTIONS;
			else
				continue;
			mainTable.getCell(colectionId).padLeft(-10);
			Table monstersTable = (Table) mainTable.getCell(colectionId).getWidget();
			monstersTable.add(getCollectionTable(collection));
			monstersTable.row();
		}
	}

	/**
	 * The header uses the collection's own bar texture cut to 353 by 32 when one exists, otherwise
	 * the default title patch from the monster log skin.
	 */
	private Actor getCollectionTable(Collection collection) {
		GenericTable collectionTable = new GenericTable(
				FixedGameAsset.NEW_SKIN,
				Gdx.files.internal("layouts/popups/monsterlogCollection"));
		collectionTable.replaceLabelAlignCenter(COLLECTION_NAME, collection.name);
		Image headerImage = (Image) collectionTable.getCell(COLLECTION_TITLE).getWidget();
		// The inner table carries collection.collectionName as its name, so getMonsterTypeTable
		// can reach it through findActor when mainTable has no cell of that name.
		collectionTable.getCell(COLLECTION_TABLE).setWidget(new Table(collection.collectionName));
		if(collection.isMonsterLogBarExisting()) {
			
			GameAssetManager.TextureAsset tAsset = GameAssetManager.TextureAsset.getTextureAsset(collection.getMonsterLogBarPath(), false);
			tAsset.setRegion(353,32);
			UiHelper.setTextureAssetImageInCell(collectionTable.getCell(COLLECTION_TITLE), tAsset);
			
		} else {
			headerImage.setPatch(FixedGameAsset.MONSTERLOG_SKIN.getPatch(DEFAULT_COLLECTION_TITLE));
		}
		return collectionTable;
	}

	private GenericTable mainTable = null;

	/**
	 * The button is added under the CLOSE_BUTTON name, which click matches to hide the popup; it
	 * is pinned top-right with 16 and 19 pixels of padding.
	 */
	private void addCloseButton() {
		Skin skin = FixedGameAsset.NEW_SKIN;
		Button close = new Button(
				skin.getStyle(CLOSE_BUTTON, Button.ButtonStyle.class),
				CLOSE_BUTTON);
		align(2);
		add(close).expandX().align("top,right").padTop(16).padRight(19);
		close.setClickListener(this);
	}
	
	/**
	 * Creates the instance when needed without laying it out, so mainTable stays null on such an
	 * instance.
	 */
	public static MonsterLog getInstance(){
		if(popup == null) 
			popup = new MonsterLog();
		return popup;
	}
	
	
	/**
	 * An item is kept if its asset has started or it belongs to a collection; the flag only
	 * decides, in add, how owned state and image age are chosen.
	 */
	private void addAllMonsters(final boolean isAddToBabyNatedTab){
		List<MonsterItem> monsterItems = new ArrayList<MonsterItem>();
		for (Map.Entry<String, MonsterItem> entry : MonsterItem.monsterItems.entrySet()) {
			final MonsterItem  mItem = entry.getValue();
			if(mItem.asset.hasStarted()
					|| mItem.collectionId != null)
				monsterItems.add(mItem);
		}
		// Limited-edition items sort after regular ones, and items of a collection after the rest.
		// Items of a collection are grouped by collection id and follow that collection's asset
		// list; all others follow displayOrder ascending, with equal values as ties.
		Collections.sort(monsterItems, new  Comparator<MonsterItem>() {
		    public int compare(MonsterItem mi1, MonsterItem mi2) {
		    	if(!(mi1.asset.isLimitedEdition() == mi2.asset.isLimitedEdition())) {
		    		return mi1.asset.isLimitedEdition() ? 1 : -1;
		    	}	
			    else if(mi1.collectionId != null && mi2.collectionId != null) {
		    		// each collection has its own table, so collections are grouped by id
		    		if(!mi1.collectionId.equals(mi2.collectionId))
		    			return mi1.collectionId.compareTo(mi2.collectionId);
		    		// If mi1's asset sits at index 4 of its collection's asset list and mi2's at
		    		// index 1, the result is 3 and mi1 sorts later; an asset absent from the list
		    		// has index -1 and sorts first.
		    		return (Collection.getCollection(mi1.collectionId) == null
		    				|| Collection.getCollection(mi1.collectionId) == null ? 0 // Collections loading issue
		    				: Collection.getCollection(mi1.collectionId).getAllAssets().indexOf(mi1.asset)
		    				- Collection.getCollection(mi2.collectionId).getAllAssets().indexOf(mi2.asset));
		    		
		    	}
		    	else if(mi1.collectionId != null || mi2.collectionId != null) {
		    		// Only one of the two items has a collection here; when neither has one,
		    		// displayOrder decides, so 3 against 5 gives -1 and equal values give 0.
		    		return mi1.collectionId != null ? 1 : -1;
		    	}
		    	else return mi1.asset.displayOrder >= mi2.asset.displayOrder ? (mi1.asset.displayOrder > mi2.asset.displayOrder ? 1 : 0)
		    										: -1;
		    	
		    }
		});
		
		// Items are added in sorted order, so the row breaks every three images follow that order.
		for (MonsterItem monsterItem : monsterItems) {
			add(monsterItem, isAddToBabyNatedTab);
		}
	}
	
	/**
	 * Swaps the selected and unselected tab styles, then rebuilds the whole table and sets it into
	 * the scroll pane in place of the old one.
	 */
	private void changeTab(boolean isToShowBabyNated) {
		Button mltab = (Button)getCell(MONSTERLOG_TAB).getWidget();
		Button btab =  (Button)getCell(BABYNATED_TAB).getWidget();
		if(isToShowBabyNated) {
			mltab.setStyle(FixedGameAsset.MONSTERLOG_SKIN.getStyle(getTabName(MONSTERLOG_TAB, false), Button.ButtonStyle.class));
			btab.setStyle(FixedGameAsset.MONSTERLOG_SKIN.getStyle(getTabName(BABYNATED_TAB, true), Button.ButtonStyle.class));
		}
			
		else {
			mltab.setStyle(FixedGameAsset.MONSTERLOG_SKIN.getStyle(getTabName(MONSTERLOG_TAB, true), Button.ButtonStyle.class));
			btab.setStyle(FixedGameAsset.MONSTERLOG_SKIN.getStyle(getTabName(BABYNATED_TAB, false), Button.ButtonStyle.class));
		}
		updateMonstersTable(isToShowBabyNated);
		pane.setWidget(mainTable);
	}
	
	/**
	 * Each call builds a new main table from the layout, so cells from the other tab are never
	 * reused; collections come first so their tables exist when monsters are placed.
	 */
	public void updateMonstersTable(boolean isToShowBabyNated) {
		mainTable = new GenericTable(
				"mainTable",FixedGameAsset.NEW_SKIN,
				Gdx.files.internal("layouts/hud/monsterLog"));
		addCollections(mainTable);
		addAllMonsters(isToShowBabyNated);	
	}

	/**
	 * Swaps the skin on the live popup and does nothing when no instance exists.
	 */
	public static void reInitialize(){
		if(popup != null) {
			Skin skin = UiHelper.getSkin("skin/newskin2");
			popup.setSkin(skin);
		}
			
	}
	
	/**
	 * Items with minLevel above 900 are not shown. In the main tab the ages are scanned in enum
	 * order until one has a count above zero; if none does, val keeps the last age's count or null
	 * and the overlay shows, and the image is always ADULT. In the babynated tab a non-null age
	 * from Babynator counts as owned and picks the image; null shows the adult image with the
	 * overlay.
	 */
	private void add(MonsterItem monsterItem, final boolean isAddToBabyNatedTab){
		if(monsterItem.asset.minLevel <= 900) {
			Integer val = null;
			MonsterAge selectedAge = MonsterAge.ADULT;
			if(!isAddToBabyNatedTab) {
				for (MonsterAge age : MonsterAge.values()) {
					val = monstersMap.get(monsterItem.asset.id+"_"+age.toString());
					if(val !=null && val > 0) {
						break;
					}
				}
				selectedAge= MonsterAge.ADULT;
			} else {
				selectedAge= Babynator.getMonsterLogAge(monsterItem);
				val = selectedAge == null ? null : 1;
				selectedAge= selectedAge == null ? MonsterAge.ADULT : selectedAge;
			}
			
			addMonsterImage(monsterItem,  (val==null || val == 0), selectedAge);
		}
	}

	/**
	 * Looks for a direct cell of that name in mainTable, padding it 10 left, and otherwise
	 * searches mainTable's actors, which reaches tables nested inside collection tables; returns
	 * null when neither matches.
	 */
	private Table getMonsterTypeTable(MonsterItem monsterItem) {
		String tableName = getTableName(monsterItem);
		Cell cell = mainTable.getCell(tableName);
		Table typeTable;
		if(cell != null) {
			cell.padLeft(-10);
			typeTable =  (Table) cell.getWidget();
		} else {
			typeTable =  (Table) mainTable.findActor(tableName);
		}
		return (typeTable);
	}

	private void addMonsterImage(MonsterItem monsterItem, boolean showQuestionmarkOverlay, MonsterAge selectedAge) {
		Table typeTable;
		Table imageTable;
		// Any exception during either lookup drops this item without adding it.
		try {

			typeTable = getMonsterTypeTable(monsterItem);				

			imageTable = (Table) typeTable.findActor(monsterItem.asset.id);

		} catch (Exception e) {
			//TODO Fix NPE and remove try..catch
			return;
		}
		// Built once per asset id in each table; later calls for the same id reuse it and only set
		// the overlay's visibility.
		if(imageTable == null) {
			
			imageTable = new Table(monsterItem.asset.id);
			
			Stack stack = new Stack();

			stack.addActor(getMonsterMenuImage(monsterItem, selectedAge));
			stack.addActor(getMonsterTypeOverlay(monsterItem));
			
			imageTable.add(stack);
			imageTable.row();
			imageTable.add(getMonsterNameTable(monsterItem));
			// The size is checked before adding, so a new row starts when the table already holds
			// 3, 6, 9 images, and also before the first.
			if(typeTable.getActors().size() % 3 == 0) {
				// three monsters per row
				typeTable.row();
			}
			
			typeTable.add(imageTable).padLeft(5);
		}

		// Relies on the stack order built above: index 0 is the monster image, index 1 the type
		// overlay whose visibility marks the monster as not owned.
		Stack stack = (Stack)(imageTable.getActors().get(0));

		List<Actor> actors = stack.getActors();
		if (showQuestionmarkOverlay) {
			actors.get(1).visible = true;// questionmark
		} else {
			actors.get(1).visible = false;// questionmark
		}
	}

	private Actor getMonsterNameTable(MonsterItem monsterItem) {
		Table nameTable = new Table();
		Label name = new Label(monsterItem.name + "  ", "bold_14",Color.WHITE, FixedGameAsset.NEW_SKIN);
		nameTable.add(name).align(1).padTop(-10);
		return nameTable;
	}

	/**
	 * The overlay gets a background only when mainTable's skin has a nine-patch of that name;
	 * otherwise it stays an empty table.
	 */
	private Actor getMonsterTypeOverlay(MonsterItem monsterItem) {
		Table tOverlay = new Table();
		String overlay = getMonsterTypeOverlayName(monsterItem.monsterType);
		Skin overlaySkin = mainTable.getTableLayout().skin;
		if(overlaySkin.hasResource(overlay, NinePatch.class))
			tOverlay.setBackground(overlaySkin.getPatch(overlay));
		return tOverlay;
	}
	
	/**
	 * Replaces the "?" in the stub with the lowercased type name; RAREBASE gives
	 * "iconlockedbasemonster".
	 */
	private String getMonsterTypeOverlayName(MonsterType monsterType) {
		String monstertype = monsterType.toString().toLowerCase();
		if(MonsterType.RAREBASE.equals(monsterType))
			monstertype = "base";
			
		String overlay =  MONSTER_TYPE_OVERLAY_STUB.replaceFirst("\\?", monstertype);
		return overlay;
	}
	
	/**
	 * Reuses a loaded texture asset for the path or creates one sized by ImageResolver, then cuts
	 * its region to 121 by 122.
	 */
	private Actor getMonsterMenuImage(MonsterItem monsterItem, MonsterAge monsterAge ) {
		String monsterMenuImagePath = monsterItem.getMonsterMenuImagePath(monsterAge);
		
		GameAssetManager.TextureAsset monsterMenuImage = GameAssetManager.TextureAsset.get(monsterMenuImagePath);
		if(monsterMenuImage == null)
			monsterMenuImage = new GameAssetManager.TextureAsset(monsterMenuImagePath ,0,0,ImageResolver.getMarketImageWidth(monsterMenuImagePath), ImageResolver.getMarketImageHeight(monsterMenuImagePath), AssetType.UIPOPUP);
		
		monsterMenuImage.setRegion(121,122);
		
		Actor mImage = new TextureAssetImage(monsterMenuImage);
		return mImage;
	}

	/**
	 * Uses the lowercased type name, "rarebase" for RAREBASE, and any collection id takes
	 * priority, so collection monsters go into their collection's table.
	 */
	private String getTableName(MonsterItem monsterItem) {
		MonsterType type = monsterItem.monsterType;
		String tableName = type.toString().toLowerCase();
		if(MonsterType.RAREBASE.equals(type))
			tableName = "rarebase";
		
        if(monsterItem.collectionId!=null)
        	tableName = monsterItem.collectionId;
        
		return tableName;
	}
	
	/**
	 * getInstance runs first so monstersMap exists. A count going from 0 to 1 or from 1 to 0
	 * refreshes the entry, while 2 to 3 does not; the refresh only happens once mainTable is
	 * built, and always in main-tab mode.
	 */
	public static void updateMonstersMap(MonsterItem monsterItem, MonsterAge monsterAge, int updateNum) {
		MonsterLog ml = getInstance();
		Integer val = monstersMap.get(monsterItem.asset.id+"_"+monsterAge.toString());
		if(val == null)
			val = 0;
		
		val += updateNum;

		monstersMap.put(monsterItem.asset.id+"_"+monsterAge.toString(), val);
		
		if((val == 1 || val == 0) && ml.mainTable!=null) {
			ml.add(monsterItem,false);
		}
	}

	/**
	 * Creates the instance on the first call, lays it out once per instance, and shows it on every
	 * call.
	 */
	public static MonsterLog getInstance(UiStage uiStage) {
		if(popup == null) {
			popup = new MonsterLog();
		}
		if(popup.uistage == null)
			popup.setUpMonsterLog(uiStage);
		popup.show();
		return popup;
	}

	/**
	 * Clicks are ignored while the popup is not shown, and cells with any other name do nothing.
	 */
	@Override
	public void click(Actor actor, float x, float y) {
		if(isShown)
		{
			Cell cell = getCell(actor);
			if(cell != null) {
				String name = cell.getName();
				if (name.equals(CLOSE_BUTTON)) {
					GameSound.getSound("TAP").playSound();
					this.hide();
				} else if(name.equals(MONSTERLOG_TAB)) {
					changeTab(false);
				} else if(name.equals(BABYNATED_TAB)) {
					changeTab(true);
				}
			}
		}
	}
	/**
	 * Logs the open event with the player's current level.
	 */
	@Override
	public void show() {
		GameSound.getSound("MENU_OPEN").playSound();
		super.show();
		EventManager.logOpenMonsterLogEvent(UserResource.getInt(ResourceType.LEVEL));
	}

	/**
	 * Dropping the instance means the next getInstance builds a fresh popup that is not laid out,
	 * while the counts in monstersMap stay.
	 */
	@Override
	public void hide() {
		GameSound.getSound("MENU_CLOSE").playSound();
		super.hide();
		popup = null;
	}
	
}
