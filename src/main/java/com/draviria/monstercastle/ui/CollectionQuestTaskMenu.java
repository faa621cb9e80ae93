/*
 * Builds and runs a popup that lists the market items a collection quest asks for, one row per
 * task, with a tick or empty mark, a lock overlay and a live countdown on each row. The
 * constructor puts a vertically scrolling pane into the "panecell" cell, reads the quest's
 * limited-edition activation state and calls refresh, which rebuilds every row through
 * populateItems and getTable. Each frame, draw recomputes the row timers and the quest timer from
 * server time before drawing. click handles the close and activate buttons and otherwise treats a
 * clicked Button's name as an asset id to buy, then hides the popup.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.FlickScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.ImageResolver;
import com.draviria.monstercastle.actors.MonsterAge;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.DbObjectCache;
import com.draviria.monstercastle.db.LeActive;
import com.draviria.monstercastle.db.SaleItem;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.db.quests.LeActiveQuest;
import com.draviria.monstercastle.db.quests.Quest;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CollectionQuestTaskMenu extends Popup implements ClickListener {
    
    public Quest quest;
    private UiStage uistage = null;
    private GenericTable paneTable;
    private FlickScrollPane pane = null;
    private Cell paneCell = null;
    /**
     * Used only as the log tag in click.
     */
    private static final String CLASS_NAME = "DailyNewsPopup";
    private static final String MESSAGE = "message2";
    private LeActive leActive = null;
    /**
     * Holds the "preactive" cell widget when the chiclet is shown, while the timer field holds the
     * same cell's widget when it is hidden.
     */
    Actor preactiveChiclet;
    private boolean isLeActivated = false;
    Actor timer;
    private boolean showLEChiclet = false;
    private static final String HEADING = "heading";
    private static final String DESCRIPTION = "description";
    private static final String ASSET_MARKET_IMAGE = "marketimage";
    private static final String CLOSE_BUTTON = "close";
    private static final String LOCK_BAR = "lockbar";
    private static final String ITEM_LABEL = "item";
    private static final String QUANTITY_LABEL = "quantity";
    private static final String LIMITED_EDITION_BANNER = "limitededitionicon";
    private static final String LOCK_IMAGE ="iconmenudailynewsgreyout";
    private static final String DAY_LABEL = "day";
    private static final String HOURS_LABEL = "hr";
    private static final String MINUTES_LABEL = "min";
    private static final String SECONDS_LABEL = "sec";
    private static final String OFFER_ENDS_IN = "Offer ends in:";
    private static final String ACTIVATE_BUTTON = "activatebutton";
    private static final String TIMER = "timer";
    private static final String PANE_CELL = "panecell";
    private static final String BREEDING_ENDS_IN = "Breeding ends in: ";
    private static final String BREEDING_OVER = "BREEDING OVER!";
    private static final String MONSTER_ICON = "monstericon";
    private static final String MONSTER_QUEST_ICON = "iconmonstercheck";
    private static final String MONSTER_UNCHECKED_QUEST_ICON = "iconmonsteruncheck";
    private static final String QUEST_ICON = "questicon";
    private static final String COLLECTION_QUEST = "collection_quest";
    

    /**
     * The pane must be placed in its cell before refresh runs, because populateItems fills that
     * pane. When the quest's collection is already activated, the popup-level timer widget is
     * hidden once here.
     */
    public CollectionQuestTaskMenu(UiStage stage, Quest quest) {
        super(FixedGameAsset.NEW_SKIN, "layouts/popups/collectionQuestTasks" , FixedGameAsset.LEVEL_UP_POPUP);
        
        setClickListener(this);
        this.quest = quest;
        uistage = stage;
        
        pane = new FlickScrollPane();
        paneCell = getCell(PANE_CELL).setWidget(pane);
        // Horizontal scrolling is turned off and vertical scrolling is left on.
        pane.setScrollingDisabled(true, false);
        leActive = LeActiveQuest.getCollectionLeActiveFromQuest(quest);
        isLeActivated = LeActiveQuest.isLeActivatedCollection(quest);
        if (isLeActivated) {
            ((Actor) getCell(TIMER).getWidget()).visible = false;
        } 
        refresh();
    }
    
    /**
     * Always builds the menu and its rows, but only shows it when the quest is a collection quest.
     * Otherwise the caller gets back a menu that is built but not shown.
     */
    public static CollectionQuestTaskMenu getInstance(UiStage stage, Quest quest) {

        CollectionQuestTaskMenu menu = new CollectionQuestTaskMenu(stage, quest);
        if (quest.isCollectionQuest())
            menu.show();
        return menu;
    }

    public void refresh() {
        populateItems();
    }
    
    /**
     * Sets the heading and description first, then the optional chiclet.
     * showLePreactivationchiclet may overwrite the description just set. After that it sizes the
     * quest icon and rebuilds the scroll pane's table from the quest tasks.
     */
    private void populateItems() {
        replaceLabelTextResizing(HEADING, quest.name ,"bold_24", FixedGameAsset.NEW_SKIN);
        replaceLabelAlignCenter(DESCRIPTION, quest.description);
        showLEChiclet = LeActiveQuest.showChicletInCollectionQuestPopup(quest);
        // Both branches read the same "preactive" cell. When the chiclet is not wanted, its widget
        // is hidden here, and draw also hides it again on every frame.
        if(showLEChiclet) {
            showLePreactivationchiclet(this);
            preactiveChiclet = (Actor) getCell("preactive").getWidget();
            preactiveChiclet.visible = true;
        } else {
            timer = (Actor) getCell("preactive").getWidget();
            timer.visible = false;
        }
        Cell cell = getCell(QUEST_ICON);
        // Stays true when the quest has no icon asset, so such quests also get the fixed 85 by 85
        // icon cell.
        boolean isFromApk = true;
        if(quest.getIconAsset() != null ) {
            // The special icon is used only when the asset manager can resolve its file. Otherwise
            // the regular icon is used.
            GameAssetManager.TextureAsset tAsset = quest.getSpecialQuestIconAsset();
            if(tAsset == null) {
                tAsset = quest.getIconAsset();
            } else {
                if(!GameAssetManager.assetManager.resolve(tAsset.fileName)) {
                    tAsset = quest.getIconAsset();
                }
            }

            UiHelper.setTextureAssetImageInCell(cell, tAsset);

            if(!ImageResolver.isNotApkImage(tAsset.fileName))
                isFromApk = true;
            else
                isFromApk = false;
        }
        
        // Only images that ImageResolver counts as apk images are forced to 85 by 85. Other images
        // keep the size set by the layout.
        if(isFromApk) {
            cell.width(85);
            cell.height(85);
        }
        paneTable = new GenericTable();
        paneTable.padTop(6).align("top");
        long serverTime = GameStage.getServerTime();
        List<Actor> tableList = new ArrayList<Actor>();
        Actor currentActiveBreed = null;
        // A task is skipped when it has no market item or no Asset, or when it is a lab that is
        // missing from the labs map.
        for (QuestTask qTask : quest.questTasks) {
            MarketItem mItem = qTask.getBaseActivityTask().getMarketItem();
            if (mItem != null) {
                String id = mItem.id;
                // When the market item has no id, the task target is used as the asset id.
                if (id == null) {
                    id = (String) qTask.getBaseActivityTask().getTarget();
                }
                Asset defaultAsset = AssetHelper.getAsset(id);
                if (defaultAsset != null) {
                    Asset asset = getUpdatedAsset(defaultAsset, id);
                    if (asset == null) continue;
                    Actor table = getTable(asset, mItem, qTask.isCompleted());
                    // the first item currently breeding is shown at the top of the list
                    if (!(currentActiveBreed == null && serverTime > asset.getStartTime() 
                            && mItem instanceof MonsterItem
                            && serverTime < ((MonsterItem)mItem).breedingEndTime)) {
                        tableList.add(table);
                        
                    } else {
                        currentActiveBreed = table;
                    }
                }
            }
        }
        
        // Ordering example: if tasks A (not breeding), B (breeding) and C (breeding) appear in
        // that order, the rows come out as B, A, C. Only the first breeding item is moved to the
        // top.
        if (currentActiveBreed != null) {
            paneTable.add(currentActiveBreed);
            paneTable.row();
        }
        
        for(Actor table : tableList){
            paneTable.add(table);
            paneTable.row();
        }
        
        // Setting the new table replaces the previous one, so each refresh rebuilds every row from
        // scratch.
        pane.setWidget(paneTable);
    }

    /**
     * Lab assets are looked up again in the labs map under the same name and may come back null.
     * Every other category returns the default asset unchanged.
     */
    private static Asset getUpdatedAsset(Asset defaultAsset, String assetName) {
        Asset asset;
        if (defaultAsset.getAssetCategory().id.equals("labs")) {
            Map<String, Asset> labAssetsMap = LabItem.getLabsAssets();
            asset = labAssetsMap.get(assetName);
        } else {
            asset = defaultAsset;
        }
        return asset;
    }
    
    /**
     * Returns null only for a null asset, which populateItems never passes. Each row is named
     * after asset.id, and draw relies on that name to look up the Asset through DbObjectCache.
     */
    private Actor getTable(Asset asset, MarketItem item, boolean taskComplete) {
         GenericTable itemTable = null;
         if (asset == null) {
             return itemTable;
         }
        
         itemTable = new GenericTable(asset.id, getTableLayout().skin, Gdx.files.internal("layouts/popups/collectionItem"));
        MarketTable.getInstance(uistage);
        MarketItem mItem = MarketTable.getCategoryItem(asset);
        // The limited-edition banner stays visible only for limited-edition assets.
        if (!asset.isLimitedEdition()) {
            Cell limitedCell = itemTable.getCell(LIMITED_EDITION_BANNER);
            if (limitedCell != null) {
                ((Image) limitedCell.getWidget()).visible = false;
            }
        }
        mItem.salePrice = SaleItem.handleSaleItems(itemTable, asset, mItem);
        itemTable.replaceLabel(ITEM_LABEL, asset.name);
        String defaultMessage = OFFER_ENDS_IN;
        // Monsters between their start time and breeding end time show the breeding message. This
        // path casts to MonsterItem, so monsters must come back from getCategoryItem as
        // MonsterItem.
        if ("monsters".equals(asset.assetCategory.id) 
                && GameStage.getServerTime() > asset.getStartTime() 
                && GameStage.getServerTime() < ((MonsterItem)mItem).breedingEndTime) {
            defaultMessage = BREEDING_ENDS_IN;
        }
        itemTable.replaceLabel(MESSAGE, defaultMessage);
        
        // The buy button reports to this popup. click then reads the button's name as the asset id
        // to buy.
        Button button = MarketTable.getInstance(uistage).renameBuyButton(itemTable, 
                MarketTable.getCategoryItem(asset));
        button.setClickListener(this);
        // The quantity label shows the category item's quantity, but the currency icon comes from
        // the task's own market item type.
        int cost = mItem.quantity;
        ResourceType type = item.type;
        UiHelper.updateSmallCurrencyIcon(itemTable, type, getTableLayout().skin);
        if (mItem instanceof MonsterItem) 
            UiHelper.addMonsterMarketImage(itemTable, mItem, MonsterAge.ADULT);
         else 
            UiHelper.addMarketImage(itemTable, mItem);
        
        scaleMarketImage(itemTable, mItem);
        itemTable.replaceLabel(QUANTITY_LABEL, cost);

        // A limited-edition asset that has not started and is not pre-activated shows "COMING
        // SOON". Otherwise, a player below the minimum level sees the unlock level: for example,
        // minLevel 12 at player level 10 shows level 12.
        if (asset.isLimitedEdition() && asset.getStartTime() > GameStage.getServerTime() && 
                !LeActive.isLePreActivated(asset.id)) { 
            addComingSoon(itemTable, true, asset.minLevel);
        } else if (UserResource.get(ResourceType.LEVEL) < asset.minLevel) {
            addComingSoon(itemTable,false, asset.minLevel);
        } 
        
        // The icon is checked for completed tasks and unchecked for all others.
        Cell cell = itemTable.getCell(MONSTER_ICON);
        Image im = (Image)cell.getWidget();
        if (taskComplete)
            im.setPatch(FixedGameAsset.MONSTERLOG_SKIN.getPatch(MONSTER_QUEST_ICON));
        else
            im.setPatch(FixedGameAsset.MONSTERLOG_SKIN.getPatch(MONSTER_UNCHECKED_QUEST_ICON));
        
        // For a reactivated asset that has ended, the row hides its message and timer, and draw
        // also skips such rows.
        if (asset.hasEnded() && asset.isLeReactivated()) {
            ((Actor)itemTable.getCell(MESSAGE).getWidget()).visible = false;
            ((Actor)itemTable.getCell(TIMER).getWidget()).visible = false;
        }
        return itemTable;
    }
    
    /**
     * Sizes the image cell to 95% of the resolved image size, so a 200 by 120 image gets a 190 by
     * 114 cell. Monsters are measured from their adult menu image, matching the image set in
     * getTable.
     */
    private void scaleMarketImage(GenericTable itemTable, MarketItem mItem) {
        Cell cell = itemTable.getCell(ASSET_MARKET_IMAGE);
        
        Image widget = (Image) cell.getWidget();
        String imagePath = mItem.getMarketImagePath();
        if (mItem instanceof MonsterItem)
            imagePath = ((MonsterItem)mItem).getMonsterMenuImagePath(MonsterAge.ADULT); 
        float scaleFactor = 0.95f;
        cell.width((int) (ImageResolver.getMarketImageWidth(imagePath) * scaleFactor));
        cell.height((int) (ImageResolver.getMarketImageHeight(imagePath) * scaleFactor));
    }
    
    /**
     * Does nothing while the popup is hidden. Actors that sit in one of the popup's own cells are
     * matched by cell name. Any other Button is treated as a row's buy button, or as the activate
     * button that renameBuyButton creates.
     */
    @Override
    public void click(Actor actor, float x, float y) {
        Cell cell;
        if (!isShown)
            return;
        
        if ((cell = getCell(actor)) != null) {
            if (cell.getName().equals(CLOSE_BUTTON)) {
                GameSound.getSound("TAP").playSound();
                hide();
            } else if (cell.getName().equalsIgnoreCase(ACTIVATE_BUTTON)) {
                // The popup hides before the confirmation opens, and the confirmation opens only
                // when a limited-edition record exists.
                hide();
                if(leActive != null) 
                    LeActivateConfirmationPopup.getInstance(leActive);
            } 
        } else if (actor instanceof Button) {
            Button b = (Button)actor;
            GameSound.getSound("TAP").playSound();
            Gdx.app.log(CLASS_NAME, "Got a click on news market item with name = " + b.name);
            if(leActive != null && b.name.equalsIgnoreCase(ACTIVATE_BUTTON)) {
                hide();
                LeActivateConfirmationPopup.getInstance(leActive);
            }
            // The button name is used as the asset id. For labs, every digit is stripped before
            // the labs map lookup, so a name such as x12y is looked up as xy.
            Asset defaultAsset = AssetHelper.getAsset(b.name);
            Asset asset;
            if (defaultAsset.getAssetCategory().id.equals("labs")) {
                Map<String, Asset> labAssetsMap = LabItem.getLabsAssets();
                String correctedName = b.name.replaceAll("[0-9]", "");
                asset = labAssetsMap.get(correctedName);
            } else {
                asset = defaultAsset;
            }
            purchase(asset);
            hide();
        }
    }

    /**
     * The item is flagged as not bought from the market before onPurchase runs, and its source is
     * set to the collection quest afterwards.
     */
    private void purchase(Asset asset) {
        MarketItem mItem = MarketTable.getCategoryItem(asset);
        mItem.isPurchasedFromMarket = false;
        mItem.onPurchase();
        mItem.setSource(COLLECTION_QUEST);
    }
    
    /**
     * Fixed 464 by 778 size with no padding. resetCoordinates runs after the size is set.
     */
    @Override
    protected void setDimensions() {
        pad(0); 
        width = 464;
        height = 778; 
        resetCoordinates();
    }
    
    /**
     * When the pane exists, every row's timer and the quest timer are rebuilt from server time on
     * each frame. Non-limited-edition rows keep a remaining time of 0 and go straight to the
     * expired branch, so a non-limited monster row shows the breeding-over text.
     */
    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        if (pane == null) {
            super.draw(batch, parentAlpha);
        } else {
            long timeRemaining;
            long serverTime = GameStage.getServerTime();
            if (paneTable != null) {
                for (Actor actor : paneTable.getActors()) {
                    GenericTable itemTable = (GenericTable)actor;
                    Asset asset = DbObjectCache.getInstance(Asset.class, itemTable.name);
                    timeRemaining = 0;
                    if (asset.isLimitedEdition()) {
                    	if("monsters".equals(asset.assetCategory.id)) {
                    	    timeRemaining = MonsterItem.getInstance(asset).breedingEndTime - serverTime;
                    	} else {
                            timeRemaining = asset.getEndTime() - serverTime;
                    	}
                    }
                    
                    // Reactivated assets keep their labels as getTable left them.
                    if (asset.isLeReactivated()) { 
                        continue;
                    }
                    
                    if (timeRemaining <= 0) {
                    	if("monsters".equals(asset.assetCategory.id)) {
	                        itemTable.replaceLabel(MESSAGE, BREEDING_OVER);
	                        Label label = (Label) itemTable.getCell(MESSAGE).getWidget();
	                        label.setStyle(FixedGameAsset.NEW_SKIN.getStyle("collectiontext", Label.LabelStyle.class));
	                        ((Actor)itemTable.getCell(TIMER).getWidget()).visible = false;
	                        // Once the asset itself has ended, and not only its breeding, the buy
	                        // button and cost are hidden and stop taking touches.
	                        if (asset.getEndTime() < serverTime) {
	                        	Actor itemBuy = (Actor) itemTable.getCell("itembuy").getWidget(); 
	                        	Actor itemCost = (Actor) itemTable.getCell("itemcost").getWidget();
	                        	itemBuy.visible = false; 
	                        	itemBuy.touchable = false;
	                        	itemCost.visible = false; 
	                        	itemCost.touchable = false;
	                        }
                    	}
                    	continue;
                    } 
                    
                    // Only the first field is split into days and hours. For example, a first
                    // field of 50 shows 2 days and 2 hours, and minutes and seconds are copied as
                    // text.
                    String[] str = UiHelper.convertSecondsToString(timeRemaining).split(":");
                    int hours = Integer.parseInt(str[0]);
                    int day = hours / 24;
                    hours = hours % 24;
                    itemTable.replaceLabel(DAY_LABEL, day);
                    itemTable.replaceLabel(HOURS_LABEL, hours); 
                    itemTable.replaceLabel(MINUTES_LABEL, str[1]);
                    itemTable.replaceLabel(SECONDS_LABEL, str[2]);
                }
            }
            
            if (!showLEChiclet) {
                Actor timer = (Actor) getCell("preactive").getWidget();
                timer.visible = false;
                // The quest's remaining time is cast to int and clamped at 0, so an ended quest
                // shows zeros rather than negative values.
                int timeRemaing  = (int)(quest.getEndTime() -  serverTime);
                timeRemaing = Math.max(timeRemaing, 0);
                String str[] = UiHelper.convertSecondsToString(timeRemaing).split(":");
                int hours = Integer.parseInt(str[0]);
                int day = hours / 24;
                hours = hours % 24;
                replaceLabel(DAY_LABEL, day);
                replaceLabel(HOURS_LABEL, hours); 
                replaceLabel(MINUTES_LABEL, str[1]);
                replaceLabel(SECONDS_LABEL, str[2]);
            }
                
            super.draw(batch, parentAlpha);
        }
    }
    
    /**
     * Called with the popup itself, so all cell lookups hit the popup layout. It has no effect
     * without a limited-edition record. An ispreactive value of 0 selects the re-activate text,
     * and any other value selects the pre-activate text.
     */
    private void showLePreactivationchiclet(GenericTable itemTable) {
        if(leActive != null) {
            replaceLabelAlignCenter(DESCRIPTION, leActive.chicletText);
            replaceLabelAlignCenter(QUANTITY_LABEL, leActive.goldCost);
            if (leActive.ispreactive == 0) {
                replaceLabelAlignCenter("text", "Re-activate to breed and buy entire collection sooner!"); 
            } else {
                replaceLabelAlignCenter("text", "Pre-activate to breed and buy entire collection sooner!");
            }
            
            ((Actor)itemTable.getCell(TIMER).getWidget()).visible = false;
            Actor widget = (Actor)itemTable.getCell(PANE_CELL).getWidget();
            // Pushes the scroll pane down by 80 and sets its height to 445, which leaves room for
            // the chiclet banner.
            itemTable.getCell(PANE_CELL).padTop(80);
            itemTable.getCell(PANE_CELL).height(445);
            renameBuyButton(itemTable);
            Image imicon  = new Image(FixedGameAsset.NEW_SKIN.getResource("iconpreactive", NinePatch.class));
            getCell("leicon").setWidget(imicon);
            
            ((Image)getCell("lebgimage").getWidget()).setPatch(new NinePatch(new TextureRegion(new Texture(
                                    Gdx.files.internal(getLeBgImagePath())),398,148)));
        }
    }
    
    public String getLeBgImagePath() {
        return "ui/NewFixedAsset/bannerbgpreactivate.png";
    }
    
    /**
     * Hides the layout's activate button and puts a new button of the same style in that cell. The
     * new button is named "activatebutton" so that click can match it by name. Returns null when
     * the layout has no such cell.
     */
    public Button renameBuyButton(GenericTable itemTable) {
        Button button = null;
        Cell<Button> cell = itemTable.getCell(ACTIVATE_BUTTON);
        if (cell != null) {
            Button b = (Button) cell.getWidget();
            b.visible = false;
            button = new Button(b.getStyle(), "activatebutton");
            cell.setWidget(button);
            button.setClickListener(this);
        }
        return button;
    }
    
    /**
     * Places a lock overlay in the row's lock bar cell, then hides the row's timer and message if
     * those cells exist. comingSoon chooses between the "COMING SOON" text and the unlock-at-level
     * text with its level number.
     */
    public void addComingSoon(GenericTable assetTable, boolean comingSoon, int level) {
        Table lockbarTable = new Table();
        Stack lock = new Stack();
        Label textLabel;
        Table textTable = new Table();
        // alignment 1 centres the labels
        if(comingSoon) {
            textLabel = new Label("COMING\n SOON!", "bold_24", Color.WHITE, FixedGameAsset.NEW_SKIN);
            textTable.add(textLabel).align(Integer.valueOf(1)).padLeft(70);
            textTable.row();
        } else {
            textLabel = new Label("UNLOCKS AT LEVEL", "bold_18", Color.WHITE, FixedGameAsset.NEW_SKIN);
            textTable.add(textLabel).align(Integer.valueOf(1)).padTop(10).padLeft(130);
            textTable.row();
            Label textLabel1 = new Label("  " + level, "bold_52", Color.WHITE, FixedGameAsset.NEW_SKIN);
            textTable.add(textLabel1).align(Integer.valueOf(1)).padLeft(90);
        }
        // touchDown returns the image's own touchable flag, so while that flag is set the overlay
        // reports touches as handled.
        Image im = new Image(FixedGameAsset.MONSTERLOG_SKIN.getPatch(LOCK_IMAGE)) {
            
            @Override
            public boolean touchDown(float x, float y, int pointer) {
                return touchable;
            }
        };
        
        im.setScaling(Scaling.stretch);
        lock.addActor(im);
        lock.addActor(textTable);
        lock.touchable = true;
        // At 0.9 alpha, the lock overlay lets the item show faintly beneath it.
        lock.color.a = 0.9f;
        lockbarTable.clear();
        lockbarTable.add(lock).width(390);
        Cell cell = assetTable.getCell(LOCK_BAR); 
        if (cell != null) {
            cell.setWidget(lockbarTable);
        }
        
        cell = assetTable.getCell(TIMER);
        if (cell != null) {
            ((Actor)cell.getWidget()).visible = false;
        }
        
        cell = assetTable.getCell(MESSAGE);
        if (cell != null) {
            ((Actor)cell.getWidget()).visible = false;        
        }
    }
}
