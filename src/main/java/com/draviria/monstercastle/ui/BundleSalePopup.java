/*
 * Shows a full-screen bundle-sale offer for one BundleSale pack and handles its purchase.
 * getInstance loads the shared background texture, builds a popup and calls updateTable, which
 * fills the layout cells, records first and last shown times in preferences and calls show. While
 * the popup is shown, draw refreshes the countdown each frame and keeps the close button hidden
 * for the first three seconds. click routes the later and buy buttons, and a successful purchase
 * comes back through onSuccess, which applies a theme, activates a LeActive or grants a monster.
 * Widget references and timing sit in static fields shared by every instance; hide and dispose
 * reset them.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.billing.BaseAppBillingManager;
import com.draviria.events.EventManager;
import com.draviria.general.Config;
import com.draviria.general.GamePreference;
import com.draviria.general.GameSound;
import com.draviria.general.TextureAssetImage;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.GuidedTaskGroup;
import com.draviria.monstercastle.actors.Nursery;
import com.draviria.monstercastle.assets.AssetType;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.BundleSale;
import com.draviria.monstercastle.db.Collection;
import com.draviria.monstercastle.db.LeActive;
import com.draviria.monstercastle.db.PlanItem;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.themes.Theme;
import com.draviria.monstercastle.themes.ThemeAsset;
import com.draviria.monstercastle.user.User;

import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click listener, so button presses on the layout arrive in click by button name.
 */
public class BundleSalePopup extends Popup implements IClickListener {

    /**
     * Cell and button names from the layout; LATER and BUY are also the names compared in click.
     */
    private static final String CLOSE = "later";
    private static final String CLOSE_TEXT = "laterText";
    private static final String DESCRIPTION = "description";
    private static final String REWARDS = "rewards";
    private static final String ICON = "icon";
    private static final String TIMEREMAINING = "timeremaining";
    private static final String DAY_LABEL = "day";
    private static final String HOURS_LABEL = "hr";
    private static final String MINUTES_LABEL = "min";
    private static final String SECONDS_LABEL = "sec";
    private static final String ICONCHEST = "iconchestof";
    private static final String TITLE = "title";
    private static final String SHOP = "shop";
    private static final String BUNDLESALE = "bundle_sale";
    private static final String LATER = "later";
    private static final String BUY = "buy";
    private static final String BUTTON_TEXT = "buttonText";
    private static final String MOREDEALS = "moredeals";
    private static final String PLUS = "plus";
    
    private static String BGFILENAME = "ui/NewFixedAsset/bgfullsizesale.png";
    /**
     * Prefix for the internal files loaded in updateTable.
     */
    private static String BUNDLESALE_PATH = "bundlesale/";

    /**
     * The offer this popup shows; updateTable, draw, click and hide all read it.
     */
    BundleSale pack;
    /**
     * Static widget references are filled from cells on first use and read by later calls, even
     * from another instance; hide sets them to null so the next popup looks them up in its own
     * cells.
     */
    private static Table startTable = null;
    private static Image bgFullSizeTimerTable = null;
    private static Table endTable = null;
    /**
     * Server time in milliseconds when draw first ran after updateTable set it to 0; together with
     * waitTime, the 3000 ms delay, it decides when the close controls appear.
     */
    private static long popupStart = 0;
    private static final int waitTime = 3000;
    private static Table closeButton = null;
    private static Label closeLabel = null;

    /**
     * Only reset here, in hide and in dispose.
     */
    public static boolean isBeingShown = false;
    public static boolean bundleSaleActive = true;
    /**
     * Set to true only for the duration of the requestPurchase call in click.
     */
    public static boolean bundleSaleEditmode = false;

    /**
     * The background asset passed here is the shared BUNDLESALEPOPUP texture, which getInstance
     * loads before calling this constructor.
     */
    private BundleSalePopup(BundleSale pack) {
        super(FixedGameAsset.NEW_SKIN, "layouts/popups/bundleSalePopup",
                FixedGameAsset.BUNDLESALEPOPUP);
        setListener(this);
        this.pack = pack;
    }

    /**
     * Restores the static state to its starting values; closeButton and closeLabel are cleared
     * only in hide.
     */
    public static void dispose() {
        startTable = null;
        endTable = null;
        bgFullSizeTimerTable = null;
        bundleSaleActive = true;
        bundleSaleEditmode = false;
        isBeingShown = false;
        popupStart = 0;

    }

    /**
     * A fixed 480 by 800 size with no padding, matching the 480 by 800 region of the background
     * texture created in getInstance.
     */
    @Override
    protected void setDimensions() {
        pad(0);
        width = 480;
        height = 800;
        resetCoordinates();
    }
    @Override
    protected float getMarginX() {
        return 0;
    }

    protected boolean update() {
        return false;
    }

    /**
     * Grants a monster from a bundle: when the asset's category is monsters, a MonsterItem marked
     * free runs its bundle purchase step. Unknown ids and other categories do nothing, and the
     * result is always true.
     */
    private static boolean buyAsset(String assetid) {
        MarketItem itemMonster;
        Asset asset = AssetHelper.getAsset(assetid);
        if (asset != null) {
            String category = asset.assetCategory.id;
            if ("monsters".equals(category)) {
                itemMonster = new MonsterItem(asset);
                itemMonster.free = true;
                itemMonster.onPurchaseFromBundle();
            }
        }
        return true;
    }

    /**
     * Theme and activation sales need no check. For other sale types the pack's asset is looked
     * up; only the monsters category can pass, through the nursery check, and any other category
     * returns false.
     */
    private boolean prerequisiteCheck() {
        BundleSale.BundleSaleType type = pack.getSaleType();
        boolean retFlag = false;
        if ((type == BundleSale.BundleSaleType.THEME)
                || type == BundleSale.BundleSaleType.ACTIVATION) {
            retFlag = true;
        } else {
            Asset asset = AssetHelper.getAsset(pack.assetid);
            String category = asset.assetCategory.id;
            MarketItem itemMonster = null;
            if ("monsters".equals(category)) {
                 retFlag = MonsterItemPrerequisiteCheck();
            }
            if (itemMonster != null) {
                itemMonster.category = category;
            }
        }
        return retFlag;
    }

    /**
     * Walks the nurseries in group order. A nursery that has capacity but is not loaded sets
     * LabItem.nurseryUnderConstruction and the walk goes on; the first loaded one with capacity is
     * kept (index stays 0) and the walk stops. Example: full A, unloaded B with room, loaded C
     * with room gives flag true, C chosen, true returned. If none is found, it offers a nursery
     * purchase, or the no-more-nurseries popup when LabItem.getNursery returns null, and returns
     * false.
     */
    private boolean MonsterItemPrerequisiteCheck() {
        List<Actor> nurseries = GameStage.nurseriesGroup.getActors();
        LabItem.nurseryUnderConstruction = false;
        int index = 0;
        Nursery nursery = null;
        for (Actor n : nurseries) {
            if (((Nursery) n).hasCapacity()) {
                if (!((Nursery) n).isLoaded()) {
                    LabItem.nurseryUnderConstruction = true;
                } else {
                    if (index == 0) {
                        nursery = (Nursery) n;
                    }
                    break;
                }
            }
        }
        if (nursery == null) {
            LabItem item = LabItem.getNursery();
            if (item != null) {
                UiStage.showPurchasePopup(item);
            } else {
                SellConfirmMenu.getInstance(UiStage.uiStage,
                        LabItem.getInstance(AssetHelper.getAsset("nursery")));
                SellConfirmMenu.showNoMoreNurseryPopup();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * A theme whose images are not yet available blocks the popup even when the asset image
     * resolves.
     */
    public boolean isImageExisting() {
        Theme theme = pack.getTheme();
        if (theme != null && !theme.areThemeImagesAvailable()) {
            return false;
        }

        return GameAssetManager.assetManager.resolve(getImagePath());
    }

    /**
     * The stored image name gets the letter a in front, so an imageName of x.png resolves to
     * storagePath plus bundlesale/ax.png.
     */
    public String getImagePath() {
        return Game.storagePath + "bundlesale/a" + pack.imageName;
    }

    /**
     * Returns false without showing anything when the pack has no event, fails isValidBundleSale
     * or lacks its image. Otherwise it styles the widgets, builds up to two reward rows, writes
     * the shown times, picks the start or end layout, logs the event and calls show itself, so
     * true means the popup is on screen.
     */
    public boolean updateTable() {
        if (pack == null || pack.event == null || !pack.isValidBundleSale()) {
            return false;
        }
        if (isImageExisting()) {

            ((Image) getCell("titlefullsizesale").getWidget())
                    .setPatch(new NinePatch(FixedGameAsset.getBabynatorSkin()
                            .getPatch("titlefullsizesale")));
            ((Image) getCell("bgstarburstlarge").getWidget()).setPatch(new NinePatch(
                    new TextureRegion(new Texture(Gdx.files.internal(BUNDLESALE_PATH + "bgstarburstspecialoffer.png")),321,178)));

            UiHelper.setNonTwoImageToCell(getCell("assetimage"),
                    getImagePath(), 288, 278);

            replaceLabelAlignCenter("assetname", pack.getName().toUpperCase(Locale.ENGLISH));
            ((Label) getCell("assetname").getWidget())
                    .setColor(pack.getTextColor());
            
            ((Image) getCell("onlychance").getWidget()).setPatch(new NinePatch(
                    new TextureRegion(new Texture(Gdx.files.internal(BUNDLESALE_PATH + "icononly1chance.png")))));
            Image plusIcon = (Image) getCell(PLUS).getWidget();
            plusIcon.setPatch(new NinePatch(
                    FixedGameAsset.getBabynatorSkin().getPatch("iconplus")));
            Button buyButton = (Button) getCell(BUY).getWidget();
            buyButton.setStyle(FixedGameAsset.MONSTERLOG_SKIN.getStyle(MOREDEALS, Button.ButtonStyle.class));
            Button laterButton = ((Button) getCell(LATER).getWidget());
            laterButton .setStyle(FixedGameAsset.MONSTERLOG_SKIN.getStyle(LATER,  Button.ButtonStyle.class));
            
            
            // The rewards cell is taken before filling and gets the built table at the end of the
            // loop.
            Cell cell = getCell(REWARDS);
            replaceLabelTextResizing(TITLE, pack.getTitle().toUpperCase(Locale.ENGLISH),
                    "bold_24", FixedGameAsset.NEW_SKIN);

            ((Label) getCell("lastText").getWidget())
                    .setColor(pack.getTextColor());
            
            ((Label) getCell("tobuythis").getWidget())
            .setColor(pack.getTextColor());
            
            ((Label) getCell("offertext").getWidget())
            .setColor(pack.getTextColor());
            
            GenericTable rewardsTable = new GenericTable();
            rewardsTable.defaults().space(7);
            int count = 0;
            // Only plan items with a positive quantity get a row, and the loop stops once two rows
            // exist. Example: quantities 0, 5, 10, 3 give rows for 5 and 10, and 3 is never
            // reached.
            for (PlanItem planItem : pack.getPlan().getPlanItems()) {
                if (planItem.quantity > 0) {
                    GenericTable rewardTable = new GenericTable(
                            FixedGameAsset.NEW_SKIN, Gdx.files.internal(
                                    "layouts/popups/bundleRewards"));
                    ((Image) rewardTable.getCell("bgitemflame").getWidget())
                            .setPatch(
                                    new NinePatch(FixedGameAsset
                                            .getBabynatorSkin().getPatch(
                                                    "bgitemflame")));
                    // The chest icon name is the prefix followed by the resource id; crystal uses
                    // the plural name instead.
                    String chestIcon = ICONCHEST + planItem.resource.id;
                    if ("crystal".equals(
                            planItem.resource.id)) {
                        chestIcon = "iconchestofcrystals";
                    }
                    ((Image) rewardTable.getCell(ICON).getWidget())
                            .setPatch(new NinePatch(FixedGameAsset
                                    .getBabynatorSkin().getPatch(chestIcon)));
                    // Resource ids other than the four below leave the name empty, so the label
                    // shows only the quantity and a space.
                    String resourceName = "";
                    
                    if (planItem.resource.id.equals("lp")){
                        resourceName = "LOVE POTIONS";
                    }
                    else if (planItem.resource.id.equals("silver")){
                        resourceName = "SILVER";
                    }
                    else if (planItem.resource.id.equals("gold")){
                        resourceName = "GOLD";
                    }
                    else if (planItem.resource.id.equals("crystal")){
                        resourceName = "CRYSTALS";
                    }
                    rewardTable.replaceLabelAlignCenter("quantity", planItem.quantity + " " + resourceName);
                    ((Label) rewardTable.getCell("quantity").getWidget())
                            .setColor(pack.getTextColor());
                    rewardsTable.add(rewardTable);
                    count++;
                    rewardsTable.row();
                }
                if (count > 1)
                    break;
            }
            cell.setWidget(rewardsTable);
            ((Label) getCell("oldprice").getWidget()).setColor(pack.getTextColor());

            replaceLabel("saleprice", "$" + pack.salePrice);
            replaceLabel(TIMEREMAINING, pack.packDuration / 3600 + " HOURS");
                
            // The first shown time is written only while the stored value is 0 or missing; the
            // last shown time is overwritten on every call.
            GamePreference pref = GamePreference.getPreferences();
            if (pref.getLong(pack.getFirstShownTimeString(), 0) == 0) {
                pref.putLong(pack.getFirstShownTimeString(), GameStage.getServerTime());
            }
            
            pref.putLong(pack.getLastShownTimeString(), GameStage.getServerTime());
            // An END event shows the end table and hides the start table and timer background,
            // with the close text No Thanks; any other event shows the timer layout with LATER.
            if (pack.event.equals(Collection.DAY_EVENT.END)) {
                if (endTable == null) {
                    endTable = (Table) getCell("endTable").getWidget();
                }
                endTable.visible = true;
                if (bgFullSizeTimerTable == null) {
                    bgFullSizeTimerTable = (Image) getCell("bgfullsizetimer").getWidget();
                }
                
                if (startTable == null) {
                    startTable = (Table) getCell("startTable").getWidget();
                }
                startTable.visible = false;
                bgFullSizeTimerTable.visible = false;
                replaceLabel(CLOSE_TEXT, "No Thanks");
            
            }else {

                if (bgFullSizeTimerTable == null) {
                    bgFullSizeTimerTable =  (Image) getCell("bgfullsizetimer").getWidget();
                }
                if (startTable == null) {
                    startTable = (Table) getCell("startTable").getWidget();
                }
                startTable.visible = true;
                bgFullSizeTimerTable.visible = true;
                if (endTable == null) {
                    endTable = (Table) getCell("endTable").getWidget();
                }
                endTable.visible = false;
                replaceLabel(CLOSE_TEXT, "LATER");
                ((Image) getCell("bgfullsizetimer").getWidget()).setPatch(new NinePatch(
                        FixedGameAsset.getBabynatorSkin().getPatch("bgfullsizetimer")));
            }

            // Cached so draw can hide and reveal the close controls each frame.
            if (closeButton == null) {
                closeButton = (Table) getCell("later").getWidget();
            }
            if (closeLabel == null) {
                closeLabel = (Label) getCell("laterText").getWidget();
            }
            
             
             // Clearing the start makes draw stamp a new one on its first frame, so each showing
             // restarts the three-second delay.
             popupStart = 0;
             long firstShownTime = pref.getLong(pack.getFirstShownTimeString());
             // The log carries the player's level, the first shown time and the plan id.
             EventManager.logStarterPackEvent(UserResource.getInt(ResourceType.LEVEL), "bundle_sale_popup_shown","", firstShownTime+"", pack.plan.id+"");
             show();


            return true;
        }
        return false;
    }

    /**
     * Does nothing unless the popup is shown and has a pack. Each frame the close controls are
     * hidden and then revealed once the server clock passes popupStart plus waitTime, e.g. a start
     * of 10000 reveals them after 13000. It also stamps BabynatorMenu.lastShownTime and loads the
     * Babynator skin if it is missing.
     */
    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
         if (isShown && pack != null) {
            if (isShown && FixedGameAsset.BABYNATOR_SKIN != null) {
                BabynatorMenu.lastShownTime = System.currentTimeMillis();
            }
    
            if (FixedGameAsset.BABYNATOR_SKIN == null) {
                    FixedGameAsset.BABYNATOR_SKIN = FixedGameAsset.getBabynatorSkin();
                }
           
                
                
            if (closeButton != null) {
                closeButton.visible = false;
            }
            if (closeLabel != null) {
                closeLabel.visible = false;
            }
            if (popupStart == 0) {
                popupStart = GameStage.getServerTimeInMillis();
            }
            if (GameStage.getServerTimeInMillis() > (popupStart + waitTime)) {
                if (closeButton != null) {
                    closeButton.visible = true;
                }
                if (closeLabel != null) {
                    closeLabel.visible = true;
                }
            }
    
            // update time
            long serverTime = GameStage.getServerTime();
            // While time remains and the event is not END, the countdown string is split on colons
            // with hours first, and the hours are split into days, e.g. 50 hours shows 2 days and
            // 2 hours.
            long expiryTime = pack.getPackEndTime();
            long timeRemaining = expiryTime - serverTime;
            if (timeRemaining > 0 && !pack.event.equals(Collection.DAY_EVENT.END)) {
                String[] timeString = UiHelper.convertSecondsToString(
                        timeRemaining).split(":");
                int hours = Integer.parseInt(timeString[0]);
                int days = hours / 24;
                hours = hours % 24;
                replaceLabel(DAY_LABEL, days);
                replaceLabel(HOURS_LABEL, hours);
                replaceLabel(MINUTES_LABEL, timeString[1]);
                replaceLabel(SECONDS_LABEL, timeString[2]);
            } else {
                // Clearing the references first forces the lookups below to read this popup's own
                // cells rather than widgets cached by another instance.
                if (startTable != null) {
                    startTable = null;
                }
                if (bgFullSizeTimerTable != null) {
                    bgFullSizeTimerTable = null;
                }
            
              if (endTable == null) {
                  endTable = (Table) getCell("endTable").getWidget();
              }
              endTable.visible = true;
              if (bgFullSizeTimerTable == null) {
                  bgFullSizeTimerTable = (Image) getCell("bgfullsizetimer").getWidget();
              }
              
              if (startTable == null) {
                  startTable = (Table) getCell("startTable").getWidget();
              }
              startTable.visible = false;
              bgFullSizeTimerTable.visible = false;
              replaceLabel(CLOSE_TEXT, "No Thanks");
              // While expired, the last shown time is rewritten on every frame.
              GamePreference prefs = GamePreference.getPreferences();
              prefs.putLong(pack.getLastShownTimeString(), GameStage.getServerTime());
            }
            super.draw(batch, parentAlpha);
        }
    }
    /**
     * Ignored unless the popup is shown. LATER on an END event also removes the pack's icon and
     * logs a decline before hiding; BUY hides the popup whether or not the check passes or a
     * purchase is requested.
     */
    @Override
    public void click(String buttonName) {
        if (isShown && buttonName != null) {
            if (buttonName.equals(LATER)) {
                GameSound.getSound("TAP").playSound();
                if (pack.event.equals(Collection.DAY_EVENT.END)){
                    PackIcon.remove(pack.plan.getMarketId());
                    EventManager.logStarterPackEvent(UserResource.getInt(ResourceType.LEVEL), "bundle_sale_popup_declined","", "", pack.plan.id+"");
                }
                hide();
                
            } else if (buttonName.equals(BUY)) {
                GameSound.getSound("TAP").playSound();
                pack.getSaleType();
                if (prerequisiteCheck()) {
                    BaseAppBillingManager billingManager = Game
                            .getBillingManager();
                    if (billingManager != null) {
                       
                        
                        if (pack != null && pack.event != null && (pack.event == Collection.DAY_EVENT.START || pack.event != Collection.DAY_EVENT.END)) {
                        }
                        // The purchase payload is bundleSale, the pack id, the first shown time
                        // and the plan id, joined by commas.
                        GamePreference pref = GamePreference.getPreferences();
                        long firstShownTime = pref.getLong(pack.getFirstShownTimeString());
                        bundleSaleEditmode = true;
                        billingManager.requestPurchase(pack.marketid,
                                "bundleSale," + pack.getId() + "," +  firstShownTime + "," + pack.plan.id+"");
                        bundleSaleEditmode = false;
                    }

                }
                hide();
            }
        }
    }

    /**
     * Returns the full path under the fixed-asset folder, or null when the asset manager cannot
     * resolve it.
     */
    public static String getBackgroundForPopups(String imagepath) {
        String fileName;
        
        fileName = Game.storagePath + "ui/NewFixedAsset/" + imagepath;
        if (!GameAssetManager.assetManager.resolve(fileName)) {
            fileName = null;
        }
        
        return fileName;
    }

    /**
     * Returns false without building anything when GuidedTaskGroup.isFueActive() is true, while
     * visiting a neighbour or when the pack's background file is missing. The background asset is
     * created once from the first pack's bgimage and later only reloaded if unloaded, so later
     * packs keep that image.
     */
    public static boolean getInstance(UiStage uiStage, BundleSale pack) {
        
        boolean shown = false;
        if (!GuidedTaskGroup.isFueActive() && !Config.VISITING_NEIGHBOR) {
            if (FixedGameAsset.BUNDLESALEPOPUP == null) {
                String imagepath = getBackgroundForPopups(pack.bgimage);
                if (imagepath == null) {
                    return false;
                }
                FixedGameAsset.BUNDLESALEPOPUP = new GameAssetManager.TextureAsset(imagepath,
                        0, 0, 480, 800, AssetType.GAMEASSET);
                FixedGameAsset.BUNDLESALEPOPUP.syncLoad();
            } else if (!FixedGameAsset.BUNDLESALEPOPUP.isLoaded()) {
                FixedGameAsset.BUNDLESALEPOPUP.syncLoad();
            }
            BundleSalePopup popup = new BundleSalePopup(pack);
            shown = popup.updateTable();
        }
        return shown;

    }

    /**
     * For an END event the assets of texture-image widgets in the cells are disposed. The static
     * references are cleared so the next popup reads its own cells.
     */
    @Override
    public void hide() {
        if (pack.event == Collection.DAY_EVENT.END) {
            for (Cell cell : getAllCells()) {
                Object w = cell.getWidget();
                if (w instanceof TextureAssetImage) {
                    ((TextureAssetImage) w).asset.dispose();
                }
            }
        }
        startTable = null;
        bgFullSizeTimerTable = null;
        endTable = null;
        closeButton = null;
        closeLabel  = null;
        isBeingShown = false;
        super.hide();
    }

    /**
     * Handles a completed purchase by id. A theme id applies the theme on the server and locally
     * and marks the old and new themes in userThemesMap; a theme that is not found falls through
     * to buyAsset. An id starting with LeActive.PREFIX has the number after the prefix parsed,
     * e.g. the prefix followed by 12 activates LeActive 12. Any other id goes to buyAsset.
     */
    public static void onSuccess(String id) {
        if (id != null && id.startsWith("theme")) {
            Theme theme = Theme.getTheme(id);
            Theme oldTheme = Theme.getTheme(ThemeAsset.getCurrentTheme());
            if (theme != null) {
                ServerApi.applyTheme(theme, oldTheme);
                theme.applyTheme();
                User.userThemesMap.put(oldTheme.themeIndex,
                        (long) Theme.ThemeStatus.DEACTIVATED.ordinal());
                User.userThemesMap.put(theme.themeIndex,
                        (long) Theme.ThemeStatus.APPLIED.ordinal());
                return;
            }
        } else if (id != null && id.startsWith(LeActive.PREFIX)) {
            LeActive leActive = LeActive.getLeActive(Integer.parseInt(id
                    .split(LeActive.PREFIX)[1]));
            leActive.onPurchaseSuccess();
            return;
        }
        buyAsset(id);
    }

}
