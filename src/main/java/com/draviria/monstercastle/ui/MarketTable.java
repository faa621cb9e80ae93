/*
 * Builds and drives the shop popup: a row of category tabs above a vertically scrolling pane whose
 * widget is one category table of item tiles. changeTab picks or builds the table for a tab.
 * getCategoryTable fills it with a first batch of tiles and stores the tab's full ordered asset
 * list in categoryAssetsMap. The pane's draw override then appends more tiles in batches as the
 * user nears the bottom, tracking the next index per tab in current, while the popup's own draw
 * reads tableLoadedMap to toggle the loading animation and load images for items queued in
 * unloadedItems. Every button click arrives in click, which routes it by tab and by button name;
 * one shared instance lives in popup.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.FlickScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Logger;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.billing.BaseAppBillingManager;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.general.SpriteAnimator;
import com.draviria.general.TextureAssetImage;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.GuidedTaskGroup;
import com.draviria.monstercastle.assets.AnimationAsset;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.backend.Utility;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetCategory;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.GameParameter;
import com.draviria.monstercastle.db.LeActive;
import com.draviria.monstercastle.db.Plan;
import com.draviria.monstercastle.db.SaleItem;
import com.draviria.monstercastle.db.market.DecorationItem;
import com.draviria.monstercastle.db.market.ExpansionItem;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.db.market.ResourceItem;
import com.draviria.monstercastle.db.market.RoomItem;
import com.draviria.monstercastle.db.user.CollectorEdition;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.gamecircle.GameAchievement;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.themes.Theme;
import com.draviria.monstercastle.themes.Theme.ThemeStatus;
import com.draviria.monstercastle.themes.ThemeAsset;
import com.draviria.monstercastle.themes.ThemeItem;
import com.draviria.monstercastle.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

/**
 * The popup is its own ClickListener: every buy, theme and activation button built here is given
 * this instance as listener, so click has to tell buttons apart purely by the names assigned in
 * the rename methods.
 */
public class MarketTable extends Popup implements ClickListener {

    protected static final String TAG = "MarketTable";

    /**
     * Tab names serve as category ids compared against asset.assetCategory.id, as the cell names
     * of the tab buttons, as prefixes of their lock cells and styles, and as keys of tableMap,
     * current and categoryAssetsMap.
     */
    public final static String MONSTERS = "monsters";
    public final static String RESOURCES = "resources";
    public final static String LABS = "labs";
    public final static String DECORATIONS = "decorations";
    public final static String ROOMS = "rooms";

    /**
     * Widget names of the two expansion tiles built in getExpansionsTable; updateExpansionsTab
     * finds the tiles by these names and finds the current asset by appending the expansion count
     * to them.
     */
    public final static String GOLD_EXPANSION = "expansiongold";
    public final static String SILVER_EXPANSION = "expansionsilver";
    public final static String EXPANSIONS = "expansions";

    public static final String THEMES = "themes";
    public static final String GIFT_CATEGORY = "gifts";
    public static final String NEIGHBOR_GIFT_CATEGORY = "neighbor_gifts";

    /**
     * Cell name in layout-file tiles where the special-offer icon is placed.
     */
    private final static String CHICLET = "chiclet";
    /**
     * Room id that the comparator in updateRoomTabContent always orders after every other room.
     */
    public final static String GOLD_ROOM = "goldroom";

    /**
     * Set together by scrollMarketTab and the update*Content methods; scrollToSelectedItem, run
     * from the pane's draw, scrolls to the actor with this name and clears the flag once the
     * selected tab's table is on screen.
     */
    private String selectedItemName;
    private boolean selectedItemChanged = false;


    /**
     * Skin resource names for the lock overlay, the banner cell and the limited-edition activation
     * overlay.
     */
    private static final String LOCK_IMAGE = "icongreyoutmenushop";
    private static final String LOCK_BAR = "lockbar";
    private static final String LIMITED_EDITION_BANNER = "limitededitionicon";
    private static final String LEACTIVATE_BG_IMAGE = "activatetilemask";
    private static final String LEREACTIVATE_ICON_IMAGE = "iconreactivate";
    private static final String LEPREACTIVATE_ICON_IMAGE = "iconpreactive";

    /**
     * Cell name of the placeholder buy button; renameBuyButton swaps the button in that cell for
     * one named after the item id, and that name is what click uses to find the asset, plan or
     * theme.
     */
    public final static String BUY_BUTTON_NAME = "buybutton";
    /**
     * Cell name of the placeholder activate button; renameLeActivateButton renames it to
     * "LEACTIVE_" plus the pack id for click to parse.
     */
    public final static String ACTIVATE_BUTTON_NAME = "activatebutton";

    /**
     * Each item tile is named with this prefix plus its asset, plan, theme or collection id, so
     * findActor with the same string tells whether a tile already sits in a category table.
     */
    public final static String ITEM_TABLE_PREFIX = "item_table_";

    public static String heightShift = "";

    private static final String ASSET_MARKET_IMAGE = "stack";
    public final static String MARKET_LAYOUT_DIR = "layouts/market_items/";

    public boolean LayoutCreated = true;
    List<String> buttonNames = Arrays.asList("close");
    public String selectedTabName = null;
    /**
     * This first pane is replaced in the constructor by the batch-loading subclass before it is
     * ever added.
     */
    public FlickScrollPane pane = new FlickScrollPane();
    /**
     * Layout-file tiles for themes and resource plans, keyed by theme id or item id, kept across
     * rebuilds so a rebuild only relabels them.
     */
    Map<String, GenericTable> assetTableMap = Collections.synchronizedMap(new HashMap<String, GenericTable>());
    /**
     * Code-built tiles and overlays keyed by asset id, collection name, "LOCK_" plus id or
     * "LEACTIVE_" plus id; nothing in this class removes entries, so each is built once and reused
     * by later rebuilds.
     */
    Map<String, Table> assetTableCreatedMap = Collections.synchronizedMap(new HashMap<String, Table>());
    /**
     * Built table per tab name; refresh and pause clear it so the next changeTab builds the tab
     * again.
     */
    Map<String, GenericTable> tableMap = Collections.synchronizedMap(new HashMap<String, GenericTable>());
    /**
     * Per category, items whose market image still has to be loaded; filled by addToPendingItems
     * and read by draw once the tab has finished building.
     */
    Map<String, List<MarketItem>> unloadedItems = Collections.synchronizedMap(new HashMap<String, List<MarketItem>>());
    /**
     * Per tab: no entry means building has not started, false while building (draw shows the
     * loading animation), true once built; draw removes the true entry after loading images, so
     * that step runs once per build.
     */
    Map<String, Boolean> tableLoadedMap = Collections.synchronizedMap(new HashMap<String, Boolean>());

    /**
     * Space kept above the pane; the pane's y is the background height minus this minus the pane
     * height, which keeps the pane's top edge directly under the tab panel.
     */
    private static final float TOP_PANEL_HEIGHT = 282;
    /**
     * Added to the player's level in getLimit; overwritten in the constructor from a game
     * parameter.
     */
    private int marketTableVisibilityIndex = 1000; //default value for tabvisible level

    /**
     * Largest pane size; the height shrinks to a table's preferred height when that is smaller.
     */
    public final static int SCROLLPANE_WIDTH = 620;
    public final static int SCROLLPANE_HEIGHT = 458;

    /**
     * Shared instance created by getInstance and dropped by dispose; the static helpers unlockTab
     * and pause act on it.
     */
    public static MarketTable popup;
    /**
     * Tab order used when locking and unlocking tabs; MONSTERS is skipped by every lock and unlock
     * step, so its tab is never locked.
     */
    public static List<String> tabNames = Arrays.asList(
            MONSTERS, ROOMS, LABS, DECORATIONS, EXPANSIONS, RESOURCES
    );

    static {
        // these buttons should be activated all the time .
        activatedButtons.add(MONSTERS);
    }

    public static Logger logger = new Logger(MarketTable.class.getName());

    /**
     * Size of each scroll-triggered batch, size of the first batch, and the scroll percentage that
     * triggers the next batch, read from game parameters when the popup is built.
     */
    private int BATCH_SIZE = GameParameter.getMarketBatchSize();
    private int INITIAL_SIZE = GameParameter.getMarketInitialBatchSize();
    private float SCROLLY_THRESHOLD = GameParameter.getMarketScrollYThreshold();

    /**
     * Per tab, the index in categoryAssetsMap of the next asset whose tile has not yet been
     * appended.
     */
    private Map<String, Integer> current = new HashMap<String, Integer>();
    /**
     * Per tab, the filtered and sorted asset list built by getCategoryTable; the pane's draw
     * appends tiles from it in order.
     */
    public Map<String, List<Asset>> categoryAssetsMap = new HashMap<String, List<Asset>>();
    /**
     * System times written by the pane's draw after each appended tile; the same draw stops
     * appending while the entry it reads is under three seconds old.
     */
    public Map<String, Long> tableLoadedTimeMap = new HashMap<String, Long>();

    /**
     * Scratch values used only inside the pane's draw loop.
     */
    private GenericTable tmpCategoryTable;
    private Asset tmpAsset;
    private AssetCategory tmpAssetCategory;
    private Integer tmpCurrentVal;
    /**
     * Passed to the bought item after purchase; click resets it to null whenever a tab or the
     * close button is tapped.
     */
    private String source;

    private static final int MIN_ASSETS_TO_BE_LOADED = 3;

    public static Thread loaderThread;

    private int test = 0;


    /**
     * Shown by draw while the selected tab is still building, hidden otherwise.
     */
    private SpriteAnimator loadingAnimator;


    private UiStage uistage;


    /**
     * Popup's constructor loads the layout and background; this then adds the batch-loading scroll
     * pane and the loading animation and fills the gold and silver labels.
     */
    public MarketTable(Skin skin, String layoutFile) {
        super(skin, layoutFile,
                FixedGameAsset.BIG_POPUP,
                "marketpopup");

        row();

        // The pane's draw doubles as the lazy loader: after drawing it applies any pending
        // scroll-to-item, then, once scrolled past SCROLLY_THRESHOLD and not flinging, appends up
        // to BATCH_SIZE tiles starting at current. Example: BATCH_SIZE 3, current 10, list size
        // 12: assets 10 and 11 get tiles, the third pass finds 12 not below 12 and does nothing,
        // and 12 is stored.
        pane = new FlickScrollPane(null, "marketpane") {
            @Override
            public void draw(SpriteBatch batch, float parentAlpha) {
                super.draw(batch, parentAlpha);

                scrollToSelectedItem();

                if (getScrollPercentY() > SCROLLY_THRESHOLD && !isFlinging()) {
                    int start = 0;

                    // No index means the tab was never started by changeTab, so nothing is
                    // appended.
                    tmpCurrentVal = current.get(selectedTabName);
                    if (tmpCurrentVal != null) {
                        while (start++ < BATCH_SIZE) {
                            // For resources, getCategoryTable stores no list, so this breaks at
                            // once.
                            if (categoryAssetsMap.get(selectedTabName) == null) break;
                            // wait till last loaded item comes fully onscreen
                            Long lastLoadedTime = tableLoadedTimeMap.get(selectedItemName);
                            // Returning here skips the store at the bottom, so current keeps its
                            // old value; assets already appended in this pass are then skipped on
                            // later passes by the findActor check below.
                            if (lastLoadedTime != null &&
                                    (System.currentTimeMillis() - lastLoadedTime) < 3000L)
                                return;
                            if (tmpCurrentVal < categoryAssetsMap.get(selectedTabName).size()) {
                                tmpCategoryTable = tableMap.get(selectedTabName);

                                tmpAsset = categoryAssetsMap.get(selectedTabName).get(tmpCurrentVal++);
                                tmpAssetCategory = AssetHelper.getAssetCategory(selectedTabName);
                                // When the category or stages are not ready, the advanced index is
                                // stored and this pass ends.
                                if(tmpAssetCategory == null || !Game.gameStagesInited || UiStage.uiStage == null){
                                    current.put(selectedTabName, tmpCurrentVal);
                                    return;
                                }
                                // If the tile already sits in the table, the asset is skipped
                                // and the index moves on to the next one.
                                if (tmpCategoryTable.findActor(ITEM_TABLE_PREFIX + tmpAsset.id) != null) continue;
                                addTableForAsset(tmpAsset, tmpAssetCategory, tmpCategoryTable);
                                tmpCategoryTable.touchable = true;
                                pane.setWidget(tmpCategoryTable);
                                // reset
                                tableLoadedTimeMap.put(selectedTabName, System.currentTimeMillis());
                            }
                        }
                        // Saves how far this pass got so the next scroll continues from there.
                        current.put(selectedTabName, tmpCurrentVal);

                    }
                }
            }
        };

        pane.width = SCROLLPANE_WIDTH;
        pane.height = SCROLLPANE_HEIGHT;
        // Only vertical scrolling and vertical overscroll are allowed.
        pane.setForceOverscroll(false, true);
        pane.setScrollingDisabled(true, false);

        pane.x = -77;
        addActor(pane);

        // The animator's x and y are set again just below to the pane's origin, raised by 50.
        loadingAnimator = new SpriteAnimator("loadingAsset", AnimationAsset.LOADING_ASSET,
                pane.width / 2 - AnimationAsset.LOADING_ASSET.frameWidth / 2,
                pane.height / 2 - AnimationAsset.LOADING_ASSET.frameHeight / 2);

        loadingAnimator.x = pane.x;
        loadingAnimator.y = pane.y + 50;
        addActor(loadingAnimator);
        updateCurrency();
        // Read once here; later changes to the parameter take effect only when a new popup is
        // built.
        marketTableVisibilityIndex = getMarketTableVisibilityIndex();
    }


    /**
     * After this, the next getInstance builds a fresh popup.
     */
    public static void dispose() {
        pause();
        popup = null;
    }

    /**
     * Clears per-tab state so each tab is built again on its next changeTab; assetTableMap and
     * assetTableCreatedMap are kept, so the same tiles are reused.
     */
    public static void pause() {
        if (popup != null) {
            popup.tableMap.clear();
            popup.unloadedItems.clear();
            popup.tableLoadedMap.clear();
            popup.current.clear();
            popup.categoryAssetsMap.clear();
        }
    }

    /**
     * Lazily creates the shared popup; the uistage argument is only used on that first call.
     * unlockTab reads the static popup, so the loop can only run after the assignment.
     */
    public static MarketTable getInstance(UiStage uistage) {
        if (popup == null) {
             popup = new MarketTable(uistage);
            for (String s : tabNames)
                unlockTab(s);
        }
        return popup;
    }

    /**
     * Uses the layout file layouts/market_items/marketnew with the new skin.
     */
    public MarketTable(UiStage uistage) {

        this(FixedGameAsset.NEW_SKIN, MARKET_LAYOUT_DIR + "marketnew");
        this.uistage = uistage;

    }

    /**
     * Falls back to 1000 when the parameter is missing or not an integer; "25" gives 25, "abc"
     * gives 1000.
     */
    private int getMarketTableVisibilityIndex() {
        int retVal = 1000;
        String value = GameParameter.getParameterValue("market_table_visibility_index");
        if (value != null) {
            try {
                retVal = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                //NOTE:Default value is already assigned.
            }
        }
        return retVal;
    }

    /**
     * Refreshes the gold and silver labels from the user's resources, resizing them to fit.
     */
    public void updateCurrency() {
        replaceLabelTextResizing("gold", UserResource.get(ResourceType.GOLD), "regular_24", getTableLayout().skin);
        replaceLabelTextResizing("silver", UserResource.get(ResourceType.SILVER), "regular_24", getTableLayout().skin);
    }

    /**
     * Nulling selectedTabName makes changeTab see a tab change, so it rebuilds the same tab; the
     * old tab style reset goes to MONSTERS. If no tab was selected, changeTab(null) does nothing.
     */
    public void refresh() {
        tableMap.clear();
        unloadedItems.clear();
        tableLoadedMap.clear();
        String oldTabName = selectedTabName;
        selectedTabName = null;
        changeTab(oldTabName);
    }

    /**
     * Walks Tables through their cells and Stacks through their children; each Button found is
     * made untouchable, tinted and added to deactivatedButtons, and any other actor type stops the
     * walk.
     */
    public void deactivateButtonsRecursively(Object object) {
        if (object != null) {
            if (object instanceof Button) {
                Button b = (Button) object;
                b.touchable = false;
                b.color.set(Config.DEACTIVATED_COLOR);
                deactivatedButtons.add(b);
            } else if (object instanceof Table) {
                List<Cell> tables = ((Table) object).getAllCells();
                for (Cell parentCell : tables) {
                    deactivateButtonsRecursively(parentCell.getWidget());
                }

            } else if (object instanceof Stack) {
                List<Actor> actors = ((Stack) object).getActors();
                for (Actor childActor : actors) {
                    deactivateButtonsRecursively(childActor);
                }

            }
        }
    }


    /**
     * Locks tabs in tabNames order, skipping MONSTERS, until it reaches the selected one, which is
     * re-activated before returning; tabs after it and the tiles are then left alone. Example with
     * LABS selected: ROOMS is locked, LABS re-activated, and DECORATIONS onward untouched. With
     * MONSTERS or nothing selected, all five other tabs are locked and the tile buttons
     * deactivated too.
     */
    @Override
    public void deactivateButtons() {
        super.deactivateButtons();
        for (String tabname : tabNames) {
            if(tabname.equals(MONSTERS)) continue;
            if (selectedTabName != null && tabname.equals(selectedTabName)) {
                activateButton(selectedTabName);
                return;
            }
            else {
            Cell<Image> lock = getCell("lock" + tabname);
            lock.getWidget().visible = true;
            }
        }
        GenericTable table = (GenericTable) pane.getWidget();

        if (table != null) {
            // Only tables sitting directly in the category table's cells are walked, which covers
            // each tile.
            List<Cell> tables = table.getAllCells();
            for (Cell parentCell : tables)  {
                if (parentCell.getWidget() instanceof Table) {
                    Table t = (Table) parentCell.getWidget();
                    deactivateButtonsRecursively(t);
                }
            }
        }


    }

    /**
     * Hides the lock image in the cell named "lock" plus the tab name; MONSTERS is skipped.
     */
    public static void unlockTab(String tabname) {
        if(!tabname.equals(MONSTERS)) {
            Cell<Image> lock = popup.getCell("lock" + tabname);
            lock.getWidget().visible = false;

        }
    }

    /**
     * Unlocks every tab before Popup re-enables the remaining buttons.
     */
    @Override
    public void activateButtons() {
        for (String tabname : tabNames)
            unlockTab(tabname);
        super.activateButtons();
    }


    /**
     * Replaces the cell's widget with the "new" badge, 25 above the cell's bottom.
     */
    private void attachNewLabel(Cell cell){
        Image image;
         image = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource("iconnewshop", NinePatch.class));
        cell.padBottom(25);
        cell.setWidget(image);
    }
    /**
     * Same as attachNewLabel but with the collector-edition badge; static so other classes can
     * call it.
     */
    public static void attachCELabel(Cell cell){
        Image image = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource("iconcebadge", NinePatch.class));
        cell.padBottom(25);
        cell.setWidget(image);
    }

    /**
     * For layout-file tiles: a non-limited asset's banner cell gets the new badge, else the
     * collector-edition badge, else its widget is hidden; limited assets keep the banner and also
     * get the special icon in the chiclet cell. A GdxRuntimeException while building that icon is
     * ignored and the cell keeps its old widget.
     */
    public void handleLimitedEditionItems(GenericTable assetTable, Asset asset) {

        Cell cell = assetTable.getCell(LIMITED_EDITION_BANNER);

        Actor actor = null;
        if (cell != null && cell.getWidget() != null)
            actor = (Actor) cell.getWidget();

        if (FixedGameAsset.MONSTERLOG_SKIN != null) {

            if (actor != null && !asset.isLimitedEdition()) {
                if (asset.shouldShowNewLabel())
                    attachNewLabel(cell);

                else if(asset.isCollectorEditionAvailable())
                    attachCELabel(cell);
                else
                    actor.visible = false;
            }

            cell = assetTable.getCell(CHICLET);
            if (cell != null) {
                try {
                    Image image;
                    if (asset.isLimitedEdition()) {
                        image = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource("iconspecialmenushop", NinePatch.class));
                        cell.setWidget(image);

                    }
                } catch (GdxRuntimeException e) {
                    // do nothing
                }
            }
        }
    }


    /**
     * For code-built tiles, badges are stacked over the tile instead of set into cells, and each
     * call adds new actors to its "stacklayout" stack. Tiles showing an activation overlay get no
     * badge, since that overlay has its own icons.
     */
    public void handleLimitedEditionItems(Table assetTable, Asset asset) {

        Cell cell = assetTable.getCell(LIMITED_EDITION_BANNER);

        Actor actor = null;
        if (cell != null && cell.getWidget() != null)
            actor = (Actor) cell.getWidget();

        if (FixedGameAsset.MONSTERLOG_SKIN != null) {

            if (LeActive.isLeActivated(asset.id) || LeActive.isAvailableForLeReActivation(asset.id)) {
                // activation tiles carry their own icons
            } else if (asset.isLimitedEdition()) {
                if (asset.isCollectorEditionAvailable()) {
                    // align(8) keeps the badge at the left edge; the collector badge sits 75 from
                    // the top, the limited-edition badge at 90.
                    Table ttable = new Table(getTableLayout().skin).align(8).padLeft(5).padTop(75);
                    Image im = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource("iconcebadge", NinePatch.class));
                    ttable.add(im);
                    ((Stack) assetTable.getWidget("stacklayout")).addActor(ttable);
                } else {
                    Table ttable = new Table(getTableLayout().skin).align(8).padLeft(5).padTop(90);
                    Image im = new Image(FixedGameAsset.NEW_SKIN.getResource("iconlimitededitiondailynews", NinePatch.class));
                    ttable.add(im);
                    ((Stack) assetTable.getWidget("stacklayout")).addActor(ttable);
                }

            } else if (asset.shouldShowNewLabel()) {

                Table ttable = new Table(getTableLayout().skin).align(8).padLeft(5).padTop(75);
                Image im = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource("iconnewshop", NinePatch.class));
                ttable.add(im);
                ((Stack) assetTable.getWidget("stacklayout")).addActor(ttable);
            }

            cell = assetTable.getCell(CHICLET);

            try {

                // Inserting at index 1 puts the special icon right above the background image,
                // which addAssetInCategoryTableCreated always adds first.
                if (asset.isLimitedEdition()) {
                    Image image = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource("iconspecialmenushop", NinePatch.class));
                    ((Stack) assetTable.getWidget("stacklayout")).addActorAt(1, image);
                }

            } catch (GdxRuntimeException e) {
                // do nothing
            }
        }
    }


    /**
     * Theme version of the layout-tile logic: non-limited themes show the new badge or hide the
     * banner, and limited ones get the special chiclet icon.
     */
    public void handleLimitedEditionItems(GenericTable assetTable, Theme theme) {

        Cell cell = assetTable.getCell(LIMITED_EDITION_BANNER);

        Actor actor = null;
        if (cell != null && cell.getWidget() != null)
            actor = (Actor) cell.getWidget();

        if (FixedGameAsset.MONSTERLOG_SKIN != null) {

            if (actor != null && !theme.isLimitedEdition()) {
                 if (theme.shouldShowNewLabel()) {
                     attachNewLabel(cell);
                } else {
                    actor.visible = false;
                }
            }

            cell = assetTable.getCell(CHICLET);

            if (cell != null) {
                try {
                    Image image;
                    if (theme.isLimitedEdition()) {
                        image = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource("iconspecialmenushop", NinePatch.class));
                        cell.setWidget(image);

                    }
                } catch (GdxRuntimeException e) {
                }
            }
        }
    }


    /**
     * Builds a fresh lock bar on each call for locked assets, showing "UNLOCKS AT LEVEL" and the
     * minimum level, and puts it in the tile's lock bar cell; unlocked assets get an empty table
     * there. With no NEW_SKIN it returns before touching the cell.
     */
    public void handleLockedItems(GenericTable assetTable, Asset asset) {
        GenericTable lockbarTable = new GenericTable();

        if (!asset.isLocked()) {
            lockbarTable.clear();
        } else {

            Stack lock = new Stack();
            Table textTable = new Table();

            if (FixedGameAsset.NEW_SKIN == null)
                return;
            Label textLabel = new Label("UNLOCKS AT LEVEL", "bold_18", Color.WHITE, FixedGameAsset.NEW_SKIN);

            textTable.add(textLabel).align(1).padTop(10).padLeft(130);
            textTable.row();


            Label minLevelLabel = new Label("  " + asset.minLevel, "bold_52", Color.WHITE, FixedGameAsset.NEW_SKIN);

            textTable.add(minLevelLabel).align(1).padLeft(90);


            // touchDown returns the image's touchable flag, so while touchable the lock image
            // claims touches that land on it.
            Image im = new Image(assetTable.getTableLayout().skin.getResource(LOCK_IMAGE, NinePatch.class)) {
                @Override
                public boolean touchDown(float x, float y, int pointer) {
                    return touchable;
                }
            };
            lock.addActor(im);

            lock.addActor(textTable);


            lock.touchable = true;
            lock.color.a = 0.9f;

            lockbarTable.clear();
            lockbarTable.add(lock);
        }

        Cell cell = assetTable.getCell(LOCK_BAR);

        if (cell != null)
            cell.setWidget(lockbarTable);
    }

    /**
     * Code-built tile version: the lock bar is cached under "LOCK_" plus the asset id and its
     * content built only the first time; if the asset has since been unlocked, the cached bar is
     * emptied. On every call the bar is wrapped in a new table and added on top of the tile's
     * stack.
     */
    public void handleLockedItems(Table assetTable, Asset asset) {
        Table lockbarTable = assetTableCreatedMap.get("LOCK_" + asset.id);
        boolean flagisnull = false;

        if (lockbarTable == null) {
            lockbarTable = new Table();
            flagisnull = true;
        }

        if (!asset.isLocked()) {
            lockbarTable.clear();
        } else {
            if (flagisnull) {
                Stack lock = new Stack();
                Table textTable = new Table();

                if (FixedGameAsset.NEW_SKIN == null)
                    return;
                Label textLabel = new Label("UNLOCKS AT LEVEL", "bold_18", Color.WHITE, FixedGameAsset.NEW_SKIN);

                textTable.add(textLabel).align(1).padTop(10).padLeft(130);
                textTable.row();


                Label minLevelLabel = new Label("  " + asset.minLevel, "bold_52", Color.WHITE, FixedGameAsset.NEW_SKIN);

                textTable.add(minLevelLabel).align(1).padLeft(90);
                Table bgimTable = new Table();

                Image im = new Image(assetTable.getTableLayout().skin.getResource(LOCK_IMAGE, NinePatch.class)) {
                    @Override
                    public boolean touchDown(float x, float y, int pointer) {
                        return touchable;
                    }
                };
                lock.addActor(im);

                lock.addActor(textTable);


                lock.touchable = true;
                lock.color.a = 0.9f;

                lockbarTable.clear();
                lockbarTable.add(lock);

                assetTableCreatedMap.put("LOCK_" + asset.id, lockbarTable);

                // hidden while the activation tile is shown
                if (!LeActive.isLeActivated(asset.id) && LeActive.isAvailableForLeReActivation(asset.id)) {
                    lockbarTable.visible = false;
                }


            }
        }


        Table ttable = new Table(getTableLayout().skin).padBottom(5);
        ttable.add(lockbarTable);
        ((Stack) assetTable.getWidget("stacklayout")).addActor(ttable);

    }


    /**
     * Builds the reactivation overlay for an asset or collection at most once, caching it under
     * "LEACTIVE_" plus the id. It is built only when a pack is found and the id is not activated
     * but can be reactivated; when the condition fails nothing is cached, so the next call checks
     * again.
     */
    public void handleLeActivate(Table assetTable, String leActiveId, String imagePath) {
        Table lockbarTable = assetTableCreatedMap.get("LEACTIVE_" + leActiveId);

        if (lockbarTable == null) {
            Table leTable = new Table("LEACTIVE_" + leActiveId);
            LeActive pack = LeActive.assetLeActiveItems.get(leActiveId);
            if (pack == null) {
                // Collections are looked up by lower-cased id; Locale.ENGLISH keeps the result the
                // same on every device locale.
                pack = LeActive.collectionLeActiveItems.get(leActiveId.toLowerCase(Locale.ENGLISH));
            }
            if (pack != null && !LeActive.isLeActivated(leActiveId) && LeActive.isAvailableForLeReActivation(leActiveId)) {


                leTable.clear();
                Stack lock = new Stack();

                Table bgimTable = new Table().padLeft(-5).padTop(-10);
                bgimTable.setBackground(assetTable.getTableLayout().skin.getResource(LEACTIVATE_BG_IMAGE, NinePatch.class));

                if (FixedGameAsset.NEW_SKIN != null) {

                    lock.addActor(bgimTable);


                    Table imicontable = new Table().align(8).padLeft(5);
                    // Collections show a reactivate or preactivate icon depending on ispreactive;
                    // single assets show their market image, loaded through UiHelper with a
                    // placeholder shown meanwhile.
                    if (pack.iscollection == 1) {
                        Image imicon;
                        if (pack.ispreactive == 0) {
                            imicon = new Image(assetTable.getTableLayout().skin.getResource(LEREACTIVATE_ICON_IMAGE, NinePatch.class));
                        } else {
                            imicon = new Image(assetTable.getTableLayout().skin.getResource(LEPREACTIVATE_ICON_IMAGE, NinePatch.class));
                        }
                        imicontable.add(imicon);
                    } else {


                        TextureAssetImage monsterImage = new TextureAssetImage(FixedGameAsset.LOADING_SHOP_ASSET, Scaling.stretch, 8, "marketimage");
                        monsterImage.setLoadingAsset(FixedGameAsset.LOADING_SHOP_ASSET);
                        monsterImage.visible = true;
                        imicontable.add(monsterImage);
                        UiHelper.addMarketImage(imicontable, imagePath, true);
                    }


                    lock.addActor(imicontable);

                    Table universalcostTable = new Table(getTableLayout().skin).align(16);
                    universalcostTable.padTop(75).padRight(55);
                    Stack coststack = new Stack();
                    coststack.addActor(new Image(FixedGameAsset.NEW_SKIN.getResource("costactivate", NinePatch.class), Scaling.stretch, 1, "costactivate"));
                    Table currencyicon = new Table(getTableLayout().skin);
                    currencyicon.align(8);
                    Image currencyiconimage = new Image(FixedGameAsset.NEW_SKIN.getResource("icongoldsmall", NinePatch.class), Scaling.stretch, 1, "currencyicon");
                    currencyiconimage.visible = true;
                    currencyicon.add(currencyiconimage);
                    coststack.addActor(currencyicon);
                    Table quantitytable = new Table(getTableLayout().skin);
                    quantitytable.align(1).padRight(40);
                    // The activation price is always shown with the gold icon and the pack's
                    // goldCost.
                    quantitytable.add(new Label("" + pack.goldCost, new LabelStyle(FixedGameAsset.NEW_SKIN.getFont("bold_18"), Color.BLACK), "quantity"));
                    coststack.addActor(quantitytable);
                    universalcostTable.add(coststack);

                    lock.addActor(universalcostTable);

                    //name table
                    Table nametable = new Table(getTableLayout().skin).padLeft(90).padBottom(115);
                    nametable.add(new Label(pack.getName(), new LabelStyle(FixedGameAsset.NEW_SKIN.getFont("bold_18"), Color.YELLOW), "name"));
                    lock.addActor(nametable);


                    //description table
                    Table description = new Table(getTableLayout().skin).align(1).align(2).padLeft(90).padTop(25);
                    Label desclebel = new Label(pack.chicletText, new Label.LabelStyle(FixedGameAsset.NEW_SKIN.getFont("bold_14"), Color.WHITE), "description");
                    desclebel.setWrap(true);
                    desclebel.setAlignment(1, 1);
                    description.add(desclebel).width(160);

                    lock.addActor(description);

                    //button table
                    Table buttontable = new Table(getTableLayout().skin).padTop(75).padLeft(235);
                    Stack buttonstack = new Stack();
                    Table buttonicon = new Table();
                    buttonicon.add(new Button(FixedGameAsset.NEW_SKIN.getStyle("activatebutton", ButtonStyle.class), ACTIVATE_BUTTON_NAME)).align(8);
                    buttonstack.addActor(buttonicon);
                    Table buttonText = new Table();

                    buttonText.add(new Label("ACTIVATE", new LabelStyle(FixedGameAsset.NEW_SKIN.getFont("bold_18"), Color.WHITE), "activate")).align(1).padBottom(5);

                    buttonstack.addActor(buttonText);
                    buttontable.add(buttonstack);

                    lock.addActor(buttontable);

                    // Gives the activate button the name "LEACTIVE_" plus the pack id, which click
                    // parses to open the confirmation popup.
                    renameLeActivateButton(buttonicon, pack);


                    lock.touchable = true;
                    lock.color.a = 0.9f;

                    leTable.clear();
                    leTable.add(lock);

                    assetTableCreatedMap.put("LEACTIVE_" + leActiveId, leTable);

                    Table ttable = new Table(getTableLayout().skin).padBottom(5);
                    ttable.add(leTable);
                    ((Stack) assetTable.getWidget("stacklayout")).addActor(ttable);

                }


            } else {

                leTable.clear();
            }

        }


    }


    /**
     * Builds a collection tile once and caches it under the collection name; its stack holds, in
     * order, background, image, cost, name, description, buy button and monster details. The tile
     * name matches ITEM_TABLE_PREFIX plus the collection name, which addLECollections checks.
     */
    public Table addCollectionInCategoryTableCreated(LeActive leCollection) {

        Table assetTable = assetTableCreatedMap.get(leCollection.collectionName);
        if (assetTable == null) {
            assetTable = new Table("item_table_" + leCollection.collectionName);


            assetTable.setSkin(getTableLayout().skin);

            Stack stackLayout = new Stack("stacklayout");
            assetTable.add(stackLayout);

            stackLayout.addActor(addBackgroundImage());
            stackLayout.addActor(addMarketImage(leCollection.getCollectionShopImagePath()));
            stackLayout.addActor(getCost(null, assetTable, leCollection));
            stackLayout.addActor(getName(leCollection));
            stackLayout.addActor(getDescription(leCollection));
            stackLayout.addActor(getButton(leCollection));
            stackLayout.addActor(getDetails(MONSTERS, leCollection));
            assetTableCreatedMap.put(leCollection.collectionName, assetTable);

        }
        return assetTable;
    }

    /**
     * Builds an asset's tile once and caches it under the asset id, stacking background, market
     * image, cost, name, description, buy button and category details in that order;
     * handleLimitedEditionItems relies on the background being at index 0.
     */
    public Table addAssetInCategoryTableCreated(Asset asset, AssetCategory category) {
        Table assetTable = assetTableCreatedMap.get(asset.id);
        if (assetTable == null) {
            assetTable = new Table(ITEM_TABLE_PREFIX + asset.id);

            assetTable.setSkin(getTableLayout().skin);
            MarketItem mItem = getCategoryItem(asset);

            Stack stackLayout = new Stack("stacklayout");
            assetTable.add(stackLayout);

            stackLayout.addActor(addBackgroundImage());
            stackLayout.addActor(addMarketImage(mItem.getMarketImagePath()));
            stackLayout.addActor(getCost(asset, assetTable, mItem));
            stackLayout.addActor(getName(mItem));
            stackLayout.addActor(getDescription(mItem));
            stackLayout.addActor(getButton(mItem));
            stackLayout.addActor(getDetails(category.id, mItem));

            assetTableCreatedMap.put(asset.id, assetTable);
        }
        return assetTable;
    }

    /**
     * Selects the first single-item plan whose resource type matches; combo plans with more than
     * one plan item are skipped. The tab is not changed here.
     */
    public void updateResourceTabContent(ResourceType resourceType) {
        for (Plan plan : AssetHelper.getAllPlans()) {
            if (plan.getPlanItems().size() > 1)
                continue;
            ResourceItem item = new ResourceItem(plan);
            if (item.type.name().equalsIgnoreCase(resourceType.name())) {
                selectedItemName = ITEM_TABLE_PREFIX + plan.id;
                selectedItemChanged = true;
                return;
            }
        }
    }

    public void updateResourceTabContent(String marketId) {

        // Unknown market ids leave the current selection unchanged.
        Plan plan = AssetHelper.getPlanByMarketId(marketId);
        if (plan != null) {
            selectedItemName = ITEM_TABLE_PREFIX + plan.id;
            selectedItemChanged = true;
        }
    }

    // Scroll to gold expansion.
    public void updateExpansionContent() {
        // The gold expansion tile is named without ITEM_TABLE_PREFIX, so this bare name is what
        // scrollToSelectedItem must find.
        selectedItemName = GOLD_EXPANSION;
        selectedItemChanged = true;
    }

    /**
     * Scrolls to the qualified room with the lowest minLevel, with GOLD_ROOM ordered after all
     * others. Example: rooms at levels 5 and 3 plus goldroom at level 1 give the level-3 room.
     */
    public void updateRoomTabContent(MarketItem monsterItem) {
        Asset roomAsset = null;
        List<Asset> roomAssets = ((MonsterItem) monsterItem).getQualifiedRoomAssets();
        if (!roomAssets.isEmpty()) {
            roomAsset = Collections.min(roomAssets, new Comparator<Asset>() {
                @Override
                public int compare(Asset arg0, Asset arg1) {
                    int i = 1;
                    if (GOLD_ROOM.equals(arg0.id))
                        i = 1;
                    else if (GOLD_ROOM.equals(arg1.id))
                        i = -1;
                    else if (arg0.minLevel < arg1.minLevel)
                        i = -1;
                    else if (arg0.minLevel == arg1.minLevel)
                        i = 0;
                    return i;
                }
            });
        }
        if (roomAsset != null)
            scrollMarketTab(roomAsset);
    }

    /**
     * The tab is changed first, building it if needed, and the selection set afterwards, so the
     * scroll happens on a later frame once that tab's table is the pane's widget.
     */
    public void scrollMarketTab(Asset asset) {
        if (asset != null) {
            changeTab(asset.assetCategory.id);
            selectedItemName = ITEM_TABLE_PREFIX + asset.id;
            selectedItemChanged = true;
        }
    }

    /**
     * Only switches to the monsters tab; the collection is checked for null but not scrolled to.
     */
    public void scrollMarketTabToLeCollection(LeActive asset) {
        if (asset != null) {
            changeTab(MONSTERS);
        }

    }

    /**
     * Acts when the tab differs, has no table yet, or is expansions or labs, which are refreshed
     * on every call. Other tabs are built synchronously by getCategoryTable; for them t stays
     * null, so the pane is sized later by draw once tableLoadedMap turns true. Re-selecting an
     * already built tab does nothing.
     */
    public void changeTab(String tabName) {
        Gdx.app.log(TAG, "Changing market tab to: " + tabName);
        if (tabName != null && tabName.equals(MONSTERS))
            CollectorEdition.updateMarketCEEntries(this);
        if (tabName != null && (!tabName.equals(selectedTabName) || tableMap.get(tabName) == null
                || tabName.equals(EXPANSIONS) || tabName.equals(LABS)))  {
            // Every switch starts at the top with default overscroll.
            pane.setScrollY(0);
            pane.setupOverscroll(50f, 30f, 200f);
            if (selectedTabName != null)
                deactivateTab(selectedTabName);
            else
                deactivateTab(MONSTERS);
            activateTab(tabName);
            selectedTabName = tabName;
            GenericTable t = tableMap.get(tabName);

            // since content in expansion and labs is updated dynamically
            // expansion and labs table are not created once.
            if (tabName.equals(EXPANSIONS) || tabName.equals(LABS)) {
                if(t == null) {
                    if(tabName.equals(EXPANSIONS)) {
                        t = getExpansionsTable();
                    }
                    else if(tabName.equals(LABS)) {
                        t = getLabsTable(AssetHelper.getAssetCategory(tabName));
                    }
                    tableMap.put(tabName, t);
                }
                if(tabName.equals(EXPANSIONS)) {
                    updateExpansionsTab(t);
                }
                else if(tabName.equals(LABS)) {
                    updateLabsTab(t);
                }
            }
            else {
                if (t == null) {
                    pane.setWidget(new GenericTable());

                    if (tableLoadedMap.get(tabName) == null) {
                        Gdx.app.log(TAG, "Loading market for " + tabName);
                        if(current.get(tabName) ==  null){
                            current.put(tabName, 0);
                        }
                        tableLoadedMap.put(tabName, false);
                        final AssetCategory category = AssetHelper.getAssetCategory(tabName);
                        // Returning here leaves tableLoadedMap false, so draw keeps showing the
                        // loading animation and later calls skip building until refresh or pause
                        // clears the map.
                        if(category == null ||  !Game.gameStagesInited || UiStage.uiStage == null) return ;
                        // getCategoryTable reads selectedTabName, which must already be set to
                        // this tab above.
                        GenericTable table = getInstance(UiStage.uiStage).getCategoryTable(category);
                        if(!Game.gameStagesInited)
                            return;
                        tableMap.put(tabName, table);
                        // in case another tab is opened while we are loading this tab..
                        if (tabName.equals(selectedTabName)) {
                            table.touchable = true;
                            pane.setWidget(table);
                        }
                        tableLoadedMap.put(tabName, true);
                    }
                }
            }
            if (t != null) {
                t.touchable = true;
                t.parent = null; // hack
                pane.setWidget(t);
                // Example: preferred height 300 gives a pane of 300 placed at background height
                // minus 282 minus 300; tables taller than 458 are capped there and scroll.
                pane.height = Math.min(t.getPrefHeight(), SCROLLPANE_HEIGHT);
                pane.y = asset.getHeight() - TOP_PANEL_HEIGHT - pane.height;
            }
        }
    }

    /**
     * Tab and close buttons are cells of the popup layout and are matched by cell name; every
     * other Button is routed by the selected tab and the button's name.
     */
    @Override
    public void click(Actor actor, float x, float y) {

        if (isShown) {
            Cell<Actor> cell = getCell(actor);
            if (cell != null) {
                if (tabNames.contains(cell.getName())) {

                    GameSound.getSound("TAP").playSound();
                    changeTab(cell.getName());
                } else if ("close".equals(cell.getName())) {
                    GameSound.getSound("TAP").playSound();
                    hide();
                }
                setSource(null);
            } else if (actor instanceof Button) {
                Button b = (Button) actor;
                if (RESOURCES.equals(selectedTabName)) {
                    GameSound.getSound("TAP").playSound();
                    if (b.name.contains("tapjoy")) {
                        GameSound.getSound("TAP").playSound();
                        String assetId = "";
                        String questId = "";
                        String activityId = "";
                        // With the ids all empty, the payload becomes the source, then three "|"
                        // separators with nothing between them.
                        String devPayLoad = NotEnoughResourcePopup.NotEnoughResourcePopupSource.MARKET + "|" + assetId + "|" + questId + "|" + activityId;
                        // The rest of the button name after "tapjoy" is upper-cased and must name
                        // a ResourceType constant, as for a button named "tapjoygold".
                        Game.tapjoyInstance.displayTapjoyOfferWall(ResourceType.valueOf(Utility.toUpperCase(b.name.replace("tapjoy", ""))), devPayLoad);
                    } else {
                        // Other buttons in this tab carry a numeric plan id as their name, given
                        // by renameBuyButton; parseInt throws on any other name.
                        Plan plan = AssetHelper.getPlanById(Integer.parseInt(b.name));
                        if (plan != null) {
                            BaseAppBillingManager billingManager = Game.getBillingManager();
                            if (billingManager != null)
                                billingManager.requestPurchase(plan.getMarketId(),
                                        NotEnoughResourcePopup.NotEnoughResourcePopupSource.MARKET.toString().toLowerCase() + ",,,");
                        }
                    }
                } else if (EXPANSIONS.equals(selectedTabName) && b.name.startsWith("theme")) {
                    // Theme button names are the theme id plus APPLY, BUY or PREVIEW, as set by
                    // renameBuyButton; the suffix picks the action, and both the new and the
                    // current theme's tiles are relabelled afterwards.
                    try {
                        Theme newTheme = Theme.getTheme(b.name);
                        Theme oldTheme = Theme.getTheme(ThemeAsset.getCurrentTheme());
                        GenericTable categoryTable = tableMap.get(selectedTabName);
                        GenericTable newTable = (GenericTable) categoryTable.findActor(ITEM_TABLE_PREFIX + newTheme.themeid);
                        GenericTable oldTable = (GenericTable) categoryTable.findActor(ITEM_TABLE_PREFIX + oldTheme.themeid);
                        if (b.name.endsWith("APPLY")) {
                            ServerApi.applyTheme(newTheme, oldTheme);
                            newTheme.applyTheme();
                            User.userThemesMap.put(newTheme.themeIndex, (long) ThemeStatus.APPLIED.ordinal());
                            User.userThemesMap.put(oldTheme.themeIndex, (long) ThemeStatus.DEACTIVATED.ordinal());
                            renameBuyButton(newTable, newTheme, null);
                            renameBuyButton(oldTable, oldTheme, null);
                        } else if (b.name.endsWith("BUY")) {
                            ThemeItem tItem = new ThemeItem(newTheme);
                            // The sale price is worked out before onPurchase so the purchase uses
                            // it; only a purchase that returns true is recorded as BOUGHT.
                            tItem.salePrice = SaleItem.handleSaleItems(newTable, newTheme, tItem);
                            if (tItem.onPurchase()) {
                                ServerApi.purchaseTheme(newTheme);
                                User.userThemesMap.put(newTheme.themeIndex, (long) ThemeStatus.BOUGHT.ordinal());
                                renameBuyButton(newTable, newTheme, null);
                                UiStage.marketTable.updateCurrency();
                            }
                        } else if (b.name.endsWith("PREVIEW")) {
                            ServerApi.previewTheme(newTheme);
                            newTheme.previewTheme();
                            User.userThemesMap.put(newTheme.themeIndex, (long) ThemeStatus.PREVIEW_SEEN.ordinal());
                            renameBuyButton(newTable, newTheme, null);
                            // Preview closes the shop so the previewed theme can be seen.
                            hide();
                        }
                    } catch (Exception e) {
                        hide();
                    }
                }

                else if (b.name.startsWith("LEACTIVE_")) {
                    try {
                        // The pack id is the part after the first "_": "LEACTIVE_42" opens the
                        // confirmation for pack 42.
                        LeActivateConfirmationPopup.getInstance(LeActive.getLeActive(Integer.parseInt(b.name.split("_")[1])));
                    } catch (Exception e) {
                        hide();
                    }
                } else {
                    GameSound.getSound("TAP").playSound();
                    // Any remaining button is named by an asset id, as set in renameBuyButton.
                    Asset item = AssetHelper.getAsset(b.name);
                    purchase(item);
                }
            }
        }
    }

    /**
     * Builds the category's market item for the asset, buys it, reports gold purchases for the
     * achievement and then hands the item the current source. Resources and themes are bought
     * through click's other branches instead.
     */
    public void purchase(Asset asset) {
        if (asset != null) {
            MarketItem item = null;
            String category = asset.assetCategory.id;
            if (ROOMS.equals(category))
                item = RoomItem.getInstance(asset);
            if (MONSTERS.equals(category))
                item = MonsterItem.getInstance(asset);
            if (EXPANSIONS.equals(category))
                item = ExpansionItem.getInstance(asset);
            if (LABS.equals(category))
                item = LabItem.getInstance(asset);
            if (DECORATIONS.equals(category))
                item = DecorationItem.getInstance(asset);
            item.onPurchase();
            if (ResourceType.GOLD.equals(item.type))
                GameAchievement.notify(GameAchievement.GameAchievementType.BUY_WITH_GOLD);
            item.setSource(source);
        }
    }
    /**
     * Tab button styles are the tab name plus "tabd" when inactive and plus "tab" when active,
     * e.g. "monsterstabd".
     */
    private void deactivateTab(String name) {
        changeButtonStyle(name, name + "tabd");
    }

    private void activateTab(String name) {
        changeFlagStyle(name);
        changeButtonStyle(name, name + "tab");
    }

    /**
     * The banner shows the upper-cased tab name, except expansions, which is titled "THEMES &
     * EXPANSIONS".
     */
    private void changeFlagStyle(String name) {
        String title = name.toUpperCase();
        if (name.equalsIgnoreCase(EXPANSIONS))
            title = "THEMES & EXPANSIONS";
        replaceLabelAlignCenter("itemflag", title);
    }

    /**
     * Returns null if game stages stop being ready during the loop. The list is stored under
     * selectedTabName, not category.id, so callers must set the selected tab first. Unavailable
     * assets are dropped; limited or on-sale ones are left out entirely while
     * GuidedTaskGroup.isFueActive() is true; and locked assets without either mark move to the
     * end.
     */
    public GenericTable getCategoryTable(AssetCategory category) {
        GenericTable categoryTable = null;

        if (!category.id.equals(RESOURCES)) {
            categoryTable = new GenericTable(category.id);

            List<Asset> assetList = AssetHelper.getAllAssetsForCategory(category, getLimit());

            // The tab's existing list object is reused and emptied in place.
            List<Asset> assets = categoryAssetsMap.get(selectedTabName);
            if(assets == null)
            {
                assets = new ArrayList<Asset>();
            }
            else
                assets.clear();

            assetList = sortLimitedSaleAssets(assetList);


            List<Asset> lockedAssets = new ArrayList<Asset>();


            for (Asset asset : assetList) {
                if(!Game.gameStagesInited) return  null;
                if (!asset.isAvailable())
                    continue;
                boolean isLimited = asset.isLimitedEdition();
                boolean isOnSale = SaleItem.isSaleItem(asset);
                if (!asset.isLocked() || isLimited || isOnSale) {

                    if (isLimited || isOnSale) {

                        if (!GuidedTaskGroup.isFueActive()) {
                            assets.add(asset);
                        }

                    } else {
                        assets.add(asset);
                    }

                } else {
                    lockedAssets.add(asset);
                }
            }
            for (Asset asset : lockedAssets) {
                assets.add(asset);
            }

            categoryAssetsMap.put(selectedTabName, assets);


            // Limited-edition collections go in before any asset tile, so they head the monsters
            // tab.
            if (selectedTabName.equalsIgnoreCase(MONSTERS) && !GuidedTaskGroup.isFueActive())
                addLECollections(categoryTable);

            // The check runs before adding, so INITIAL_SIZE plus one tiles are built: with
            // INITIAL_SIZE 5 and 20 assets, indexes 0 to 5 get tiles and current becomes 6.
            int index = 0;
            for (Asset asset : assets) {
                if (index > INITIAL_SIZE) {
                    break;
                }
                addTableForAsset(asset, category, categoryTable);
                index++;
            }
            current.put(selectedTabName, index);


        } else {
            categoryTable = getResourcesTable();

        }
        return categoryTable;

    }


    /**
     * Adds each collection to show that is not already in the table, each in its own row, with its
     * activation overlay and renamed activate button.
     */
    private void addLECollections(GenericTable categoryTable) {
        List<LeActive> leCollections = LeActive.getCollectionsToShow();

        if (!leCollections.isEmpty()) {
            for (LeActive leCollection : leCollections) {
                Table collectionTable = addCollectionInCategoryTableCreated(leCollection);
                if (collectionTable != null && categoryTable.findActor(ITEM_TABLE_PREFIX + leCollection.collectionName) == null) {
                    handleLeActivate(collectionTable, leCollection.collectionName, leCollection.getCollectionShopImagePath());
                    renameLeActivateButton(collectionTable, leCollection);
                    categoryTable.row();
                    categoryTable.add(collectionTable);
                    categoryTable.row();
                }
            }
        }


    }

    /**
     * Sorts in place and returns the same list: collector-edition first, then reactivatable, then
     * limited edition, then on sale, then ascending displayOrder. Example: two plain assets with
     * displayOrder 7 and 3 come out as 3, 7.
     */
    private List<Asset> sortLimitedSaleAssets(List<Asset> assetList) {
        Collections.sort(assetList, new Comparator<Asset>() {
            @Override
            public int compare(Asset a1, Asset a2) {
                int i = -1;
                if (a1.isCollectorEditionAvailable() && !a2.isCollectorEditionAvailable())
                    i = -1;
                else if (a2.isCollectorEditionAvailable() && !a1.isCollectorEditionAvailable())
                    i = 1;
                else if (LeActive.isAvailableForLeReActivation(a1.id) && !LeActive.isAvailableForLeReActivation(a2.id))
                    i = -1;
                else if (LeActive.isAvailableForLeReActivation(a2.id) && !LeActive.isAvailableForLeReActivation(a1.id))
                    i = 1;

                else if (a1.isLimitedEdition() && !a2.isLimitedEdition())
                    i = -1;
                else if (a2.isLimitedEdition() && !a1.isLimitedEdition())
                    i = 1;
                else if (SaleItem.isSaleItem(a1) && !SaleItem.isSaleItem(a2))
                    i = -1;
                else if (SaleItem.isSaleItem(a2) && !SaleItem.isSaleItem(a1))
                    i = 1;
                else {
                    i = a1.displayOrder - a2.displayOrder;
                }
                return i;
            }
        });
        return assetList;
    }


    /**
     * The tile comes from the cache or is built once, then gets its lock, badge and activation
     * overlays and is queued for image loading before being added in a new row. With no UiStage
     * only the empty row is added.
     */
    private void addTableForAsset(Asset asset, AssetCategory category, GenericTable categoryTable) {
        categoryTable.row();

        if(UiStage.uiStage != null) {
            MarketItem mItem = getCategoryItem(asset);
            Table itemTable = null;
            itemTable = getInstance(UiStage.getInstance()).addAssetInCategoryTableCreated(asset, category);

            handleLockedItems(itemTable, asset);
            handleLimitedEditionItems(itemTable, asset);
            MarketItem item = getCategoryItem(asset);
            handleLeActivate(itemTable, asset.id, item.getMarketImagePath());
            addToPendingItems(mItem, category.id);

            categoryTable.add(itemTable);
        }
    }

    /**
     * Lists are created per category on first use; the same item can be queued more than once, and
     * draw loads images for each entry.
     */
    private synchronized void addToPendingItems(MarketItem item, String category) {
        if (item == null || category == null)
            return;
        List<MarketItem> pendingItems = unloadedItems.get(category);
        if (pendingItems == null) {
            pendingItems = new ArrayList<MarketItem>();
            unloadedItems.put(category, pendingItems);
        }
        pendingItems.add(item);
    }

    /**
     * Passed as the limit to getAllAssetsForCategory: with the default index 1000 and level 12 it
     * is 1012.
     */
    private int getLimit() {
        return marketTableVisibilityIndex + UserResource.getInt(ResourceType.LEVEL);
    }

    @Override
    protected void setDimensions() {
        // Padding is zeroed before Popup sizes the popup.
        pad(0);
        super.setDimensions();
    }

    /**
     * One layout tile per default lab asset, named by that default asset's id so updateLabsTab can
     * find it again; nulls and assets without a market item are skipped.
     */
    private GenericTable getLabsTable(AssetCategory category) {
        GenericTable categoryTable = new GenericTable();
        List<Asset> labAssets = LabItem.getDefaultLabsAssets();
        labAssets = sortLimitedSaleAssets(labAssets);

        for (Asset asset : labAssets) {
            if (asset == null) {
                continue;
            }
            MarketItem defaultItem = getCategoryItem(asset);
            if (defaultItem == null) {
                continue;
            }
            categoryTable.row();
            GenericTable itemTable = new GenericTable(ITEM_TABLE_PREFIX + asset.id, getTableLayout().skin,
                    Gdx.files.internal(MARKET_LAYOUT_DIR + category.id));
            handleLockedItems(itemTable, asset);
            categoryTable.add(itemTable);
        }
        return categoryTable;
    }

    /**
     * The map runs from each default lab id to its current asset or null. For null the tile's cell
     * is ignored by layout and the tile hidden; otherwise the tile is shown again and relabelled,
     * repriced, given its icon and renamed buy button, and its image reloaded.
     */
    private void updateLabsTab(GenericTable categoryTable) {
        Map<String, Asset> labAssetsMap = LabItem.getLabsAssets();
        for (Entry<String, Asset> entry : labAssetsMap.entrySet()) {
            String defaultAssetId = entry.getKey();
            Asset asset = entry.getValue();
            if (asset == null) {
                GenericTable itemTable = (GenericTable) categoryTable.findActor(ITEM_TABLE_PREFIX + defaultAssetId);
                Cell cell = categoryTable.getCell(itemTable);
                if (cell != null) {
                    cell.ignore();
                    itemTable.visible = false;
                }
            } else {
                MarketItem item = getCategoryItem(asset);
                GenericTable itemTable = (GenericTable) categoryTable.findActor(ITEM_TABLE_PREFIX + defaultAssetId);
                Cell itemCell = categoryTable.getCell(itemTable);
                if (itemCell != null)  {
                    itemCell.ignore(false);
                    itemTable.visible = true;
                }
                if (item == null || itemTable == null)
                    continue;
                unsetLimitedEditionIcon(itemTable);
                item.replaceValues(itemTable);
                item.salePrice = SaleItem.handleSaleItems(itemTable, asset, item);
                // A sale price of 0 means no sale, so the new badge may take the banner cell.
                if(item.salePrice == 0){
                    Cell cell = itemTable.getCell(LIMITED_EDITION_BANNER);
                    if(cell != null && asset.shouldShowNewLabel()){
                        attachNewLabel(cell);
                    }
                }
                UiHelper.updateSmallCurrencyIcon(itemTable, item.type, getTableLayout().skin);
                renameBuyButton(itemTable, item);
                UiHelper.addMarketImage(itemTable, item);
            }
        }
    }

    /**
     * Hides whatever widget sits in the tile's banner cell.
     */
    private void unsetLimitedEditionIcon(GenericTable assetTable) {
        Cell<?> cell = assetTable.getCell(LIMITED_EDITION_BANNER);
        Actor actor = null;
        if (cell != null && cell.getWidget() != null)
            actor = (Actor) cell.getWidget();
        if (actor != null)
            actor.visible = false;
    }

    /**
     * Lists themes the user has bought or that are currently available, provided their images are
     * present; layout tiles are cached in assetTableMap by theme id and relabelled on each build,
     * and queued for image loading under EXPANSIONS.
     */
    private GenericTable getThemesMarketTable() {
        GenericTable table = new GenericTable();
        for (Theme theme : Theme.getThemes()) {
            // check if user has bought theme or theme is currently available in the server.
            if (!(User.hasBoughtTheme(theme) || theme.isAvailable()))
                continue;

            // check if theme images are available.
            if (!theme.areThemeImagesAvailable())
                continue;

            ThemeItem item = new ThemeItem(theme);

            String tid = theme.themeid;
            GenericTable themeTable;
            if (assetTableMap.get(tid) == null) {

                themeTable = new GenericTable(
                        ITEM_TABLE_PREFIX + tid, getTableLayout().skin,
                        Gdx.files.internal(MARKET_LAYOUT_DIR + THEMES));

                assetTableMap.put(tid, themeTable);
            } else {
                themeTable = assetTableMap.get(tid);
            }
            handleLimitedEditionItems(themeTable, theme);
            UiHelper.addMarketImage(themeTable, item);
            UiHelper.updateSmallCurrencyIcon(themeTable, item.rType, FixedGameAsset.NEW_SKIN);
            renameBuyButton(themeTable, theme, item);
            addToPendingItems(item, EXPANSIONS);
            table.add(themeTable);
            table.row();
        }
        table.padTop(10);
        return table;
    }

    /**
     * One layout tile per plan, cached by item id: combo plans show the "ComboPack" part and
     * single plans "SinglePack". Offer-wall plans hide the "tablex" stack, read "FREE" and get the
     * special chiclet icon.
     */
    private GenericTable getResourcesTable() {
        GenericTable resourceTable = new GenericTable();

        for (Plan plan : AssetHelper.getAllPlans()) {
            ResourceItem item = new ResourceItem(plan);
            String pid = item.id;
            GenericTable itemTable;
            if (assetTableMap.get(pid) == null) {
                itemTable = new GenericTable(
                        ITEM_TABLE_PREFIX + plan.id, getTableLayout().skin,
                        Gdx.files.internal(MARKET_LAYOUT_DIR + RESOURCES));
                assetTableMap.put(pid, itemTable);
            } else {
                itemTable = assetTableMap.get(pid);
            }
            replaceResourceLabels(itemTable, item);
            Table singlePack = (Table) itemTable.getCell("SinglePack").getWidget();
            Table comboPack = (Table) itemTable.getCell("ComboPack").getWidget();
            if (item.noPlanItems > 1) {
                singlePack.visible = false;
                comboPack.visible = true;
            } else {
                singlePack.visible = true;
                comboPack.visible = false;
            }
            SaleItem.handleSaleItems(itemTable, item);
            renameBuyButton(itemTable, item);
            if (item.isTapjoyOffer) {
                ((Stack)(itemTable.getCell("tablex").getWidget())).visible = false;
                itemTable.replaceLabel("buylabel", "FREE");
                Cell chicletCell = itemTable.getCell(CHICLET);
                if (chicletCell != null) {
                    try {
                        Image image = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource("iconspecialmenushop", NinePatch.class));
                        chicletCell.setWidget(image);
                    } catch (GdxRuntimeException e) {
                    }
                }
            }
            addToPendingItems(item, RESOURCES);
            resourceTable.add(itemTable);
            resourceTable.row();
        }
        return resourceTable;
    }

    private void replaceResourceLabels(GenericTable itemTable, ResourceItem item) {
        // The amount gets a dollar sign in front: an amount of 4.99 shows as "$4.99".
        itemTable.replaceLabel("amount", "$" + item.amount);
        itemTable.replaceLabel("quantity", item.quantity);
        itemTable.replaceLabel("singleDescription", item.singleDescription);
        itemTable.replaceLabel("comboDescription", item.comboDescription);
        itemTable.replaceLabel("name", item.name);
    }

    /**
     * Theme tiles only carry a quantity and a name.
     */
    private void replaceResourceLabels(GenericTable itemTable, ThemeItem item) {
        itemTable.replaceLabel("quantity", item.quantity);
        itemTable.replaceLabel("name", item.name);
    }

    /**
     * Section header: a shop label image with centred text, in a stack named after that text.
     */
    private void addLabelWithName(GenericTable categoryTable, String name) {
        Stack stack = new Stack(name);
        Image labelImage = new Image(FixedGameAsset.NEW_SKIN.getResource("shoplabel", NinePatch.class));
        labelImage.setAlign(8);
        stack.addActor(labelImage);
        Label label = new Label(name, FixedGameAsset.NEW_SKIN.getStyle("babychangelevel", LabelStyle.class));
        label.setAlignment(1);
        stack.addActor(label);
        categoryTable.add(stack).padLeft(-8);
    }

    /**
     * The themes section and its header appear only when at least one theme passes the filters;
     * the expansions section always shows the gold tile above the silver one, both built from the
     * base expansion assets and brought up to date by updateExpansionsTab.
     */
    private GenericTable getExpansionsTable() {
        GenericTable categoryTable = new GenericTable();
        GenericTable themesTable = getThemesMarketTable();
        if (themesTable.getCells().size() > 0) {
            addLabelWithName(categoryTable, "THEMES");
            categoryTable.row();
            categoryTable.add(themesTable);
            categoryTable.row();
        }
        addLabelWithName(categoryTable, "EXPANSIONS");
        categoryTable.row();
        Asset assetSilver = AssetHelper.getAsset(SILVER_EXPANSION);
        Asset assetGold = AssetHelper.getAsset(GOLD_EXPANSION);
        GenericTable itemTableSilver = new GenericTable(
                SILVER_EXPANSION, getTableLayout().skin,
                Gdx.files.internal(MARKET_LAYOUT_DIR + EXPANSIONS));
        MarketItem item = getCategoryItem(assetSilver);
        itemTableSilver.replaceLabels(new MarketItem(assetSilver));
        itemTableSilver.replaceLabels(item);
        UiHelper.addMarketImage(itemTableSilver, item);
        UiHelper.updateSmallCurrencyIcon(itemTableSilver, item.type, getTableLayout().skin);
        renameBuyButton(itemTableSilver, item);

        GenericTable itemTableGold = new GenericTable(
                GOLD_EXPANSION, getTableLayout().skin,
                Gdx.files.internal(MARKET_LAYOUT_DIR + EXPANSIONS));
        MarketItem goldItem = getCategoryItem(assetGold);
        itemTableGold.replaceLabels(new MarketItem(assetGold));
        itemTableGold.replaceLabels(goldItem);
        UiHelper.addMarketImage(itemTableGold, goldItem);
        UiHelper.updateSmallCurrencyIcon(itemTableGold, goldItem.type, getTableLayout().skin);
        renameBuyButton(itemTableGold, goldItem);

        itemTableGold.padTop(10);
        categoryTable.add(itemTableGold);
        categoryTable.row();
        categoryTable.add(itemTableSilver);
        return categoryTable;
    }

    /**
     * Looks up the expansion asset named by the current count, stepping the count down until an
     * asset exists or the suffix is empty. Example: silverExpansionsCount 3 tries
     * "expansionsilver3", then 2, then 1, then the bare name, where the loop stops.
     */
    private void updateExpansionsTab(GenericTable t) {
        String assetNameSuffix = GameStage.silverExpansionsCount == 0 ? "" :
                Integer.toString(GameStage.silverExpansionsCount);
        Asset silverExpansionAsset = AssetHelper.getAsset(SILVER_EXPANSION + assetNameSuffix);

        int i = 1;
        while (silverExpansionAsset == null) {
            assetNameSuffix = (GameStage.silverExpansionsCount-i) <= 0 ? "" :
                    Integer.toString(GameStage.silverExpansionsCount-i);
            silverExpansionAsset = AssetHelper.getAsset(SILVER_EXPANSION + assetNameSuffix);
            if(i >= GameStage.silverExpansionsCount){
                break;
            }
            i = i+1;
        }

        // Once the maximum silver expansions are reached, the silver tile is removed from the
        // table.
        if (GameStage.silverExpansionsCount < GameParameter.getMaxSilverExpansions()) {
            if (silverExpansionAsset != null) {
                MarketItem silverItem = getCategoryItem(silverExpansionAsset);
                GenericTable itemTableSilver = (GenericTable) t.getWidget(SILVER_EXPANSION);
                unsetLimitedEditionIcon(itemTableSilver);
                silverItem.replaceValues(itemTableSilver);
                renameBuyButton(itemTableSilver, silverItem);
            }
        } else {
            if (t.getWidget(SILVER_EXPANSION) != null) {
                t.removeActor(t.getWidget(SILVER_EXPANSION));
            }
        }

        assetNameSuffix = GameStage.goldExpansionsCount == 0 ? "" :
                Integer.toString(GameStage.goldExpansionsCount);
        Asset goldExpansionAsset = AssetHelper.getAsset(GOLD_EXPANSION + assetNameSuffix);

        i = 1;
        while (goldExpansionAsset == null) {
            assetNameSuffix = (GameStage.goldExpansionsCount-i) <= 0 ? "" :
                    Integer.toString(GameStage.goldExpansionsCount-i);
            goldExpansionAsset = AssetHelper.getAsset(GOLD_EXPANSION + assetNameSuffix);
            if(i >= GameStage.goldExpansionsCount){
                break;
            }
            i = i+1;
        }

        // Unlike silver, the gold tile is also repriced for sales.
        if (goldExpansionAsset != null) {
            GenericTable itemTableGold = (GenericTable) t.getWidget(GOLD_EXPANSION);
            MarketItem goldItem = getCategoryItem(goldExpansionAsset);
            unsetLimitedEditionIcon(itemTableGold);
            goldItem.replaceValues(itemTableGold);
            goldItem.salePrice = SaleItem.handleSaleItems(itemTableGold, goldExpansionAsset, goldItem);
            renameBuyButton(itemTableGold, goldItem);
        }
    }

    /**
     * Returns null for categories other than rooms, monsters, expansions, labs and decorations.
     */
    public static MarketItem getCategoryItem(Asset asset) {
        MarketItem item = null;
        String id = asset.assetCategory.id;
        if (ROOMS.equals(id))
            item = RoomItem.getInstance(asset);
        else if (MONSTERS.equals(id))
            item = MonsterItem.getInstance(asset);
        else if (EXPANSIONS.equals(id))
            item = ExpansionItem.getInstance(asset);
        else if (LABS.equals(id))
            item = LabItem.getInstance(asset);
        else if (DECORATIONS.equals(id))
            item = DecorationItem.getInstance(asset);
        return item;
    }

    /**
     * Replaces the placeholder with a button of the same style named after the item's id, with
     * this popup as listener; for fields Java uses the static type, so the casts read id as
     * declared for ResourceItem or ThemeItem.
     */
    public Button renameBuyButton(GenericTable itemTable, MarketItem item) {
        Button button = null;
        Cell<Button> cell = itemTable.getCell(BUY_BUTTON_NAME);
        if (cell != null) {
            Button b = cell.getWidget();
            String id = item.id;
            if (item instanceof ResourceItem)
                id = ((ResourceItem) item).id;
            else if (item instanceof ThemeItem)
                id =  ((ThemeItem)item).id;
            button = new Button(b.getStyle(), id);
            cell.setWidget(button);
            button.setClickListener(this);
        }
        return button;
    }


    /**
     * Same rename for code-built tiles; getButton calls it on the table holding the placeholder.
     */
    public Button renameBuyButton(Table itemTable, MarketItem item) {
        Button button = null;
        Cell<Button> cell = itemTable.getCell(BUY_BUTTON_NAME);
        if (cell != null) {
            Button b = cell.getWidget();
            String id = item.id;
            if (item instanceof ResourceItem)
                id = ((ResourceItem) item).id;
            else if (item instanceof ThemeItem)
                id =  ((ThemeItem)item).id;
            button = new Button(b.getStyle(), id);
            cell.setWidget(button);
            button.setClickListener(this);
        }
        return button;
    }

    /**
     * The new name is "LEACTIVE_" plus the pack id, which click splits at "_" to find the pack.
     */
    public Button renameLeActivateButton(Table itemTable, LeActive pack) {
        Button button = null;
        Cell<Button> cell = itemTable.getCell(ACTIVATE_BUTTON_NAME);
        if (cell != null) {
            Button b = cell.getWidget();
            String id = "LEACTIVE_" + pack.leactiveid;
            button = new Button(b.getStyle(), id);
            cell.setWidget(button);
            button.setClickListener(this);
        }
        return button;
    }

    /**
     * Brings built tabs up to date after an activation. In monsters, collections get tiles for any
     * missing members; single assets get their activation overlay hidden and lock bar shown if an
     * overlay exists, otherwise a tile. Decoration and room ids each get a tile added.
     */
    public void updateLeActivatedAsset(LeActive leActive) {

        if(leActive.ispreactive >0) {

        }


        GenericTable monsterTable = tableMap.get(MONSTERS);
        if(monsterTable != null) {

            for(String assetId : leActive.getMonsterIds()) {

                if(leActive.isCollection()) {

                    if(monsterTable.findActor(ITEM_TABLE_PREFIX + assetId) == null)
                        addTableForAsset(AssetHelper.getAsset(assetId), AssetHelper.getAssetCategory(MONSTERS),
                                monsterTable);
                }
                else {
                    Table assetTable =assetTableCreatedMap.get("LEACTIVE_"+assetId);
                    Table lockbarTable =assetTableCreatedMap.get("LOCK_" + assetId);
                    if(assetTable != null){
                        assetTable.visible = false;
                        if(lockbarTable != null){
                            lockbarTable.visible = true;
                        }
                    }
                    else {
                        addTableForAsset(AssetHelper.getAsset(assetId), AssetHelper.getAssetCategory(MONSTERS),
                                monsterTable);
                    }
                }
            }



        }
        GenericTable decorationtable = tableMap.get(DECORATIONS);

        if(decorationtable != null) {

            for(String assetId : leActive.getDecorationIds()) {
                addTableForAsset(AssetHelper.getAsset(assetId), AssetHelper.getAssetCategory(DECORATIONS),
                        decorationtable);

            }
        }
        GenericTable roomtable = tableMap.get(ROOMS);

        if(roomtable != null) {

            for(String assetId : leActive.getRoomIds()) {
                addTableForAsset(AssetHelper.getAsset(assetId), AssetHelper.getAssetCategory(ROOMS),
                        roomtable);

            }
        }

    }

    /**
     * Finds a cached tile by asset id: with remove set it detaches the tile and rebuilds the
     * selected tab through refresh, otherwise it refreshes the tile's description.
     */
    public void updateCollectorEditionItems(String assetId, boolean remove) {
        Table assetTable = assetTableCreatedMap.get(assetId);
        if (assetTable != null) {
            assetTable.findActor(assetId);
            if (remove) {
                assetTable.remove();
                UiStage.marketTable.refresh();
            }
            else {
                MarketItem mItem = MarketItem.getMarketItem(assetId);
                mItem.replaceDescription(assetTable);
            }
        }
    }

    /**
     * Maps the stored theme status to the action shown: APPLIED stays "APPLIED" with the button
     * deactivated, BOUGHT or DEACTIVATED gives "APPLY", PREVIEW_SEEN gives "BUY", anything else
     * "PREVIEW". The button is named theme id plus that word for click. Owned themes hide the
     * price; others show it and, when an item is given, the sale.
     */
    public Button renameBuyButton(GenericTable itemTable, Theme theme, ThemeItem item) {
        Button button = null;
        Cell<Button> cell = itemTable.getCell(BUY_BUTTON_NAME);
        Long status = User.userThemesMap.get(theme.themeIndex);
        // A free theme that is already the current theme and has no stored status is recorded as
        // APPLIED.
        if (theme.isFree > 0 && status == null && ThemeAsset.getCurrentTheme().equalsIgnoreCase(theme.themeid)) {
            status = (long) ThemeStatus.APPLIED.ordinal();
            User.userThemesMap.put(theme.themeIndex, status);
        }

        String prependId;

        // status is a Long; comparing it with an int ordinal unboxes it, so the values compare
        // numerically.
        if (status != null && (status == ThemeStatus.APPLIED.ordinal())) {
            prependId = "APPLIED";
        } else if (status != null && (status == ThemeStatus.DEACTIVATED.ordinal() || status == ThemeStatus.BOUGHT.ordinal())) {
            prependId = "APPLY";
        } else if (status != null && (status == ThemeStatus.PREVIEW_SEEN.ordinal())) {
            prependId = "BUY";
        } else
            prependId = "PREVIEW";

        itemTable.replaceLabelTextResizing("buyText", prependId, "bold_18", FixedGameAsset.NEW_SKIN);
        Cell c = itemTable.getCell("currencyicon");
        Image im = null;
        if (c != null) {
            im = (Image) c.getWidget();
            im.visible = false;
        }

        if (status != null &&
                (status == ThemeStatus.APPLIED.ordinal()
                        || status == ThemeStatus.BOUGHT.ordinal()
                        || status == ThemeStatus.DEACTIVATED.ordinal())) {

            if (im != null)
                im.visible = false;

            itemTable.replaceLabel("quantity", "");
            itemTable.replaceLabel("name", theme.themeName);
            SaleItem.unsetCells(itemTable);

        } else {
            if (im != null)
                im.visible = true;

            if (item != null) {
                replaceResourceLabels(itemTable, item);
                item.salePrice = SaleItem.handleSaleItems(itemTable, theme, item);
            }

        }
        if (cell != null) {
            Button b = cell.getWidget();
            String id = theme.themeid + prependId;
            button = new Button(ThemeAsset.getButtonStyle(prependId), id);
            cell.setWidget(button);
            button.setClickListener(this);

            if (status != null && status == ThemeStatus.APPLIED.ordinal()) {
                itemTable.deactivateButton(BUY_BUTTON_NAME);
            }
        }
        return button;
    }


    @Override
    public void onShowingAnimationComplete() {
        // The first show opens the monsters tab; later shows reopen the last tab.
        if (selectedTabName == null)
            selectedTabName = MONSTERS;
        changeTab(selectedTabName);
        super.onShowingAnimationComplete();

        GuidedTaskGroup.setDefaultCamPosition();
    }


    /**
     * Each frame the loading animation is hidden unless the selected tab is still building. When a
     * build has finished it calls Popup's onShowingAnimationComplete, not this class's override,
     * which would rerun changeTab; sizes the pane; and loads images for the queued items.
     */
    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        loadingAnimator.visible = false;

        if (Boolean.TRUE.equals(tableLoadedMap.get(selectedTabName))) {
            super.onShowingAnimationComplete();
            tableLoadedMap.remove(selectedTabName);
            GenericTable categoryTable = tableMap.get(selectedTabName);
            if (categoryTable != null) {
                pane.height = Math.min(categoryTable.getPrefHeight(), SCROLLPANE_HEIGHT);
                pane.y = asset.getHeight() - TOP_PANEL_HEIGHT - pane.height;
                List<MarketItem> pendingItems = unloadedItems.get(selectedTabName);
                // The list is copied so items queued while loading images do not disturb the loop.
                if (pendingItems != null)
                    pendingItems = new ArrayList<MarketItem>(pendingItems);
                if (pendingItems != null && !pendingItems.isEmpty()) {
                    for (MarketItem item : pendingItems) {
                        if (item != null) {
                            // Layout-file tiles are found in assetTableMap and code-built tiles in
                            // assetTableCreatedMap.
                            GenericTable itemTable = assetTableMap.get(item.id);
                            if (itemTable != null) {
                                UiHelper.addMarketImage(itemTable, item, true);
                            }
                            else {
                                Table itemTableCreated = assetTableCreatedMap.get(item.id);
                                if(itemTableCreated != null) {
                                    UiHelper.addMarketImage(itemTableCreated, item, true);
                                }
                            }
                        }
                    }
                }
            }
        } else if (Boolean.FALSE.equals(tableLoadedMap.get(selectedTabName))) {
            loadingAnimator.visible = true;
        }
    }

    /**
     * Sizes the pane like draw does, but measures from the popup's preferred height instead of the
     * background asset's height.
     */
    private void adjustPaneHeight(GenericTable categoryTable) {
        pane.height = Math.min(categoryTable.getPrefHeight(), SCROLLPANE_HEIGHT);
        pane.y = this.getPrefHeight() - TOP_PANEL_HEIGHT - pane.height;
    }

    /**
     * An ad is shown and the currency refreshed before the popup opens.
     */
    @Override
    public void show() {
        Game.app.showAd("shop_open", "" + UserResource.getInt(ResourceType.LEVEL), UserResource.getInt(ResourceType.LEVEL));
        GameSound.getSound("MENU_OPEN").playSound();
        updateCurrency();

        super.show();
    }

    @Override
    public void hide() {
        Game.app.closeAd();
        GameSound.getSound("MENU_CLOSE").playSound();
        super.hide();
    }

    public String getSelectedTab() {
        return selectedTabName;
    }

    /**
     * Runs only while shown and once the selected tab's table is the pane's widget; until then the
     * flag stays set and it retries next frame. The scroll is the sum of the heights of the direct
     * children before the named one. If that name is not a direct child, the sums cover every
     * child.
     */
    private void scrollToSelectedItem() {
        if (selectedItemChanged) {
            if (isShown) {
                Group paneWidget = (Group) pane.getWidget();
                if (paneWidget != null) {
                    Actor selectedActor = paneWidget.findActor(selectedItemName);
                    GenericTable t = tableMap.get(selectedTabName);

                    if (t == paneWidget) {

                        if (selectedActor != null) {
                            float scrollVal = 0f;
                            float actorHieght = 0f;
                            int numScrolledActor = 0;
                            for (Actor actor : t.getActors()) {

                                numScrolledActor = numScrolledActor + 1;
                                 if (actor.name != null && actor.name.equals(selectedItemName)) {
                                    break;
                                } else {
                                    scrollVal = scrollVal + actor.height;
                                     actorHieght = actor.height;
                                }
                            }

                                int numTotalActors = t.getActors()==null?0:t.getActors().size();

                                // The last two tiles need extra overscroll to reach the top: with
                                // 10 tiles, position 10 gives twice the height before it plus 1,
                                // position 9 once that height plus 1, and others just 1.
                                if(numScrolledActor >= numTotalActors -1) {

                                    pane.setupOverscroll((2-numTotalActors+numScrolledActor) * actorHieght +1, 0f, 0f);

                                }
                                else {
                                    pane.setupOverscroll(1, 0f, 0f);

                                }
                            pane.setScrollY(scrollVal);
                        }


                        // The flag is cleared even when no actor of that name was found.
                        selectedItemChanged = false;
                    }

                }
            }
        }
    }

    /**
     * Scrolls to the romance room lab asset at its current count, falling back to the gold one;
     * the popup is shown before the tab is switched.
     */
    public static void scrollToRomanceRoomMarketItem() {
        if (UiStage.marketTable != null) {
            Asset asset = LabItem.getLabAsset("romanceroom", LabItem.romanceroomcount);
            if (asset == null) {
                asset = LabItem.getLabAsset("goldromanceroom", LabItem.goldromanceroomcount);
            }
            if (asset != null) {
                UiStage.marketTable.show();
                UiStage.marketTable.scrollMarketTab(asset);
            }
        }
    }

    /**
     * Source passed on to the item bought next; see purchase.
     */
    public void setSource(String source) {
        this.source = source;
    }


    /**
     * Adds the sale badge over a code-built tile, 95 from the top at the left edge.
     */
    public static void addSaleLabelToMarketItem(Table assetTable) {
        Table tTable = new Table().align(8).padLeft(5).padTop(95);
        Image imageNewIcon = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource("iconsaleshop", NinePatch.class));
        tTable.add(imageNewIcon);
        ((Stack) assetTable.getWidget("stacklayout")).addActor(tTable);

    }

    /**
     * Adds the item's quantity to a cost stack in a label named "checkedquantity".
     */
    public static void addCheckedQuantityToMarketItem(Stack costStack, MarketItem mItem) {
        Table checkedQuantity = new Table();
        checkedQuantity.align(1).padRight(55);
        checkedQuantity.add(new Label("" + mItem.quantity, new LabelStyle(FixedGameAsset.NEW_SKIN.getFont("regular_14"), Color.WHITE), "checkedquantity"));
        costStack.addActor(checkedQuantity);
    }


    public static void addCheckmarkToMarketItem(Stack costStack) {
        Table checkMark = new Table();
        checkMark.align(1).padRight(55);
        Image imageMark = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource("saleredcheckmark", NinePatch.class));
        checkMark.add(imageMark);
        costStack.addActor(checkMark);
    }


    /**
     * Adds the sale price to a cost stack in a label named "salequantity".
     */
    public static void addSaleQuantityToMarketItem(Stack costStack, int salePrice) {
        Table saleQuantity = new Table();
        saleQuantity.align(1).padLeft(20);
        saleQuantity.add(new Label("" + salePrice, new LabelStyle(FixedGameAsset.NEW_SKIN.getFont("regular_14"), Color.WHITE), "salequantity"));
        costStack.addActor(saleQuantity);
    }

    /**
     * Background of each code-built tile; it is always the first actor of the stack.
     */
    public Image addBackgroundImage() {
        Image bgTableImage = new Image(FixedGameAsset.NEW_SKIN.getResource("iconmenupopup", NinePatch.class), Scaling.stretch, 1, "iconmenupopup");
        bgTableImage.visible = true;
        return bgTableImage;

    }

    /**
     * A loading placeholder fills the image slot until UiHelper.addMarketImage loads the real
     * picture; padRight 240 keeps it on the left of the tile.
     */
    public Table addMarketImage(String imagePath) {
        Table imageTable = new Table(getTableLayout().skin).align(8);
        imageTable.padLeft(5);
        TextureAssetImage monsterImage = new TextureAssetImage(FixedGameAsset.LOADING_SHOP_ASSET, Scaling.stretch, 8, "marketimage");
        monsterImage.setLoadingAsset(FixedGameAsset.LOADING_SHOP_ASSET);
        monsterImage.visible = true;
        imageTable.add(monsterImage).padRight(240);
        UiHelper.addMarketImage(imageTable, imagePath, true);

        return imageTable;

    }


    /**
     * Gold is the default currency. A MarketItem with an asset is priced for sales and uses its
     * own currency; a LeActive uses its type. Collections pass a null asset, so no sale handling
     * runs for them.
     */
    public Table getCost(Asset asset, Table assetTable, Object item) {

        Table universalCostTable = new Table(getTableLayout().skin).align(16);
        ResourceType rType = ResourceType.GOLD;
        universalCostTable.padTop(75).padRight(55);
        Stack costStack = new Stack();
        costStack.addActor(new Image(FixedGameAsset.NEW_SKIN.getResource("iconuniversalcost", NinePatch.class), Scaling.stretch, 1, "iconuniversalcost"));
        Table currencyIcon = new Table(getTableLayout().skin);
        currencyIcon.align(8);
        Image currencyIconImage = new Image(FixedGameAsset.NEW_SKIN.getResource("icongoldsmall", NinePatch.class), Scaling.stretch, 1, "currencyicon");
        currencyIconImage.visible = true;
        currencyIcon.add(currencyIconImage);
        costStack.addActor(currencyIcon);
        universalCostTable.add(costStack);
        if (item instanceof MarketItem && asset != null) {
            MarketItem mItem = (MarketItem) item;
            //Check SALE Price here
            mItem.salePrice = SaleItem.handleSaleItems(assetTable, costStack, asset, mItem);
            rType = mItem.type;

        } else if (item instanceof LeActive) {
            rType = ((LeActive) item).type;
        }

        UiHelper.updateSmallCurrencyIcon(currencyIcon, rType, getTableLayout().skin);
        return universalCostTable;
    }

    /**
     * The label starts blank and is filled by replaceName; the Object parameter lets the same
     * builder take a MarketItem or a LeActive.
     */
    public Table getName(Object item) {
        Table nametable = new Table(getTableLayout().skin).align(8).padLeft(135).padBottom(115);

        nametable.add(new Label(" ", new LabelStyle(FixedGameAsset.NEW_SKIN.getFont("bold_18"), Color.BLACK), "name")).align(8);

        if (item instanceof MarketItem)
            ((MarketItem) item).replaceName(nametable);
        else if (item instanceof LeActive)
            ((LeActive) item).replaceName(nametable);
        return nametable;
    }

    /**
     * Wrapped description, 160 wide, filled by replaceDescription of the item or pack.
     */
    public Table getDescription(Object item) {

        Table description = new Table(getTableLayout().skin).align(8).align(2).padLeft(65).padTop(30);
        Label descLabel = new Label(" ", new LabelStyle(FixedGameAsset.NEW_SKIN.getFont("regular_18"), Color.BLACK), "description");
        descLabel.setWrap(true);
        descLabel.setAlignment(1, 8);
        description.add(descLabel).width(160);

        if (item instanceof MarketItem)
            ((MarketItem) item).replaceDescription(description);
        else if (item instanceof LeActive)
            ((LeActive) item).replaceDescription(description);
        return description;
    }

    /**
     * Only MarketItems get a renamed buy button; for anything else the placeholder keeps the name
     * "buybutton".
     */
    public Table getButton(Object item) {
        Table buttonTable = new Table(getTableLayout().skin).padTop(75).padLeft(250);
        Stack buttonStack = new Stack();
        Table buttonIcon = new Table();
        buttonIcon.add(new Button(FixedGameAsset.NEW_SKIN.getStyle("marketbuy", ButtonStyle.class), BUY_BUTTON_NAME)).align(8);
        buttonStack.addActor(buttonIcon);
        Table buttonText = new Table();
        buttonText.add(new Label("BUY", new LabelStyle(FixedGameAsset.NEW_SKIN.getFont("bold_18"), Color.BLACK), "buy")).align(1).padBottom(5);
        buttonStack.addActor(buttonText);
        buttonTable.add(buttonStack);

        if (item instanceof MarketItem)
            renameBuyButton(buttonIcon, (MarketItem) item);

        return buttonTable;
    }

    /**
     * Placeholder label "popularityReward" above the popularity icon, filled later by
     * replaceValues.
     */
    public Table getDecorationDetails() {
        Table details = new Table(getTableLayout().skin).padLeft(280).padBottom(50);
        details.add(new Label(" ", new LabelStyle(FixedGameAsset.NEW_SKIN.getFont("regular_18"), Color.BLACK), "popularityReward")).align(16);
        details.row();
        details.add(new Image(FixedGameAsset.NEW_SKIN.getResource("mcpopHigh", NinePatch.class), Scaling.fill, 16, "mcpopHigh")).align(16);

        return details;
    }

    /**
     * Rate heading with a "rewardCoins" label and silver icon, filled by replaceValues.
     */
    public Table getMonsterDetails() {
        Table details = new Table(getTableLayout().skin).padLeft(280).padBottom(50);
        details.add(new Label("Rate", new LabelStyle(FixedGameAsset.NEW_SKIN.getFont("bold_18"), Color.BLACK), "rate")).align(16);
        details.row();
        details.add(new Label(" ", new LabelStyle(FixedGameAsset.NEW_SKIN.getFont("regular_14"), Color.BLACK), "rewardCoins")).align(16);
        details.row();
        details.add(new Image(FixedGameAsset.NEW_SKIN.getResource("iconsilversmall", NinePatch.class), Scaling.fill,
                16, "currencyicon")).align(16);
        return details;
    }

    /**
     * Limit heading with a "silverLimit" label and silver icon, filled by replaceValues.
     */
    public Table getRoomDetails() {
        Table details = new Table(getTableLayout().skin).align(16).padRight(10).padBottom(50);
        details.add(new Label("Limit:", new LabelStyle(FixedGameAsset.NEW_SKIN.getFont("bold_18"), Color.BLACK), "Limit:")).align(16);
        details.row();
        details.add(new Label(" ", new LabelStyle(FixedGameAsset.NEW_SKIN.getFont("regular_14"), Color.BLACK), "silverLimit")).align(16);
        details.row();
        details.add(new Image(FixedGameAsset.NEW_SKIN.getResource("iconsilversmall", NinePatch.class), Scaling.fill, 16, "currencyicon")).align(16);
        return details;
    }

    /**
     * Returns null for categories other than decorations, monsters and rooms, and then no values
     * are filled in.
     */
    public Table getDetails(String categoryId, Object item) {

        Table details = null;
        if (DECORATIONS.equals(categoryId))
            details = getDecorationDetails();
        else if (MONSTERS.equals(categoryId))
            details = getMonsterDetails();
        else if (ROOMS.equals(categoryId))
            details = getRoomDetails();


        if (item instanceof MarketItem && details != null)
            ((MarketItem) item).replaceValues(details);

        else if (item instanceof LeActive && details != null)
            ((LeActive) item).replaceValues(details);
        return details;
    }

}
