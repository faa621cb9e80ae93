/*
 * Shows the production options of a crystal generator room as rows in a scroll pane, each with its
 * crystal reward, duration and silver cost. setItem picks the cached table for the generator's
 * kind and shows the popup at once; if that table is not built yet, an empty table and a loading
 * animation stand in. Once the show animation ends, onShowingAnimationComplete builds or reuses
 * the table through getTable and swaps it in. One table is cached for assets whose id starts with
 * "crystalgenerator" and one for all others. A buy click finds the AssetState from the nearest
 * named ancestor of the button and buys it if the player has enough silver. hide clears the static
 * instance, so the next getInstance starts with empty caches.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.FlickScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.Alignment;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.general.SpriteAnimator;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.actors.CrystalGenerator;
import com.draviria.monstercastle.assets.AnimationAsset;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.DbObjectCache;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.UiStage;

import java.util.List;

public class CrystalGeneratorMenu extends Popup implements ClickListener 
{
    private static final String BUY_BUTTON_NAME = "buybutton";
    public static final String CLOSE_BUTTON = "close";
    public static final int SCROLLPANE_WIDTH = 420;
    public static final int SCROLLPANE_HEIGHT = 620;
    /**
     * Height of the panel above the list; setDimensions uses it to place the pane just below that
     * panel.
     */
    private static final float TOP_PANEL_HEIGHT = 108f;

    public static CrystalGeneratorMenu popup = null;
    
    public FlickScrollPane pane = new FlickScrollPane();
    public CrystalGenerator room;
    
    private UiStage uistage = null;
    private GenericTable silverTable = null;
    private GenericTable goldTable = null;
    private SpriteAnimator loadingAnimator;
    
    public static void dispose()
    {
        popup = null;
    }
    
    public static CrystalGeneratorMenu getInstance(final UiStage uistage, final CrystalGenerator room)
    {
        if (popup == null)
        {
            popup = new CrystalGeneratorMenu(uistage);
        }
        popup.setItem(room);
        return popup;
    }
    
    public void setItem(final CrystalGenerator room)
    {
        this.room = room;
        GenericTable factoryTable = null;
        // Same kind rule as getTable: a default asset id starting with "crystalgenerator" selects
        // silverTable, anything else selects goldTable.
        if(((LabItem)room.marketObj).getDefaultAsset().id.startsWith("crystalgenerator"))
            factoryTable = silverTable;
        else
            factoryTable = goldTable;
        // A null cache means this kind has not been built yet, so an empty placeholder is shown
        // under the loading animation until the show animation completes.
        if(factoryTable == null)
        {
            loadingAnimator.visible = true;
            factoryTable = new GenericTable();
        }
        pane.setWidget(factoryTable);
        show();
    }
    
    @Override
    public void onShowingAnimationComplete() 
    {
        // Building the rows is deferred until the popup has finished appearing; on later openings
        // getTable returns the cached table.
        GenericTable factoryTable = getTable(((LabItem)room.marketObj).getDefaultAsset());
        loadingAnimator.visible = false;
        pane.setWidget(factoryTable);
        super.onShowingAnimationComplete();
    }
    
    public static void reInitialize()
    {
        if (popup != null)
        {
            popup.setSkin(UiHelper.getSkin("skin/newskin2"));
        }
    }

    private CrystalGeneratorMenu(final UiStage uistage)
    {
        this(FixedGameAsset.NEW_SKIN, "layouts/menus/crystalGeneratorMenu");
        this.uistage = uistage;
    }
    
    public CrystalGeneratorMenu(final Skin skin, String layoutFile)
    {
        super(skin, layoutFile, FixedGameAsset.BIG_POPUP, "crystalpopup");
        setClickListener(this);
        
        align(Alignment.CENTER);

        row();
        pane = new FlickScrollPane(null, "Options");
        pane.width = SCROLLPANE_WIDTH;
        pane.height = SCROLLPANE_HEIGHT;
        pane.x = 19;
        addActor(pane);
        
        loadingAnimator = new SpriteAnimator("loadingAsset", AnimationAsset.LOADING_ASSET, pane.width/2 - AnimationAsset.LOADING_ASSET.frameWidth/2, pane.height/2 - AnimationAsset.LOADING_ASSET.frameHeight/2);
        loadingAnimator.x = pane.x;
        loadingAnimator.y = pane.y + 50;
        addActor(loadingAnimator);
    }
    
    @Override
    public void deactivateButtons()
    {
        super.deactivateButtons();
        // The item buttons live in nested tables inside the scroll pane, so they are deactivated here.
        GenericTable table = (GenericTable)pane.getWidget();
        if (table != null) 
        {
            List<Cell> tables = table.getAllCells();
        
            for (Cell parentCell : tables)
            {
                if (parentCell.getWidget() instanceof GenericTable)
                {
                    GenericTable childTable = (GenericTable) parentCell.getWidget();
                    for (Cell cell : childTable.getAllCells()) 
                    {
                        if (cell.getWidget() instanceof Button) 
                        {
                            // Buttons whose cell name is in getButtonsToBeDeactivated() are
                            // skipped and stay active; every other button is made untouchable,
                            // tinted and recorded in deactivatedButtons. Only tables that sit
                            // directly in the pane's table are searched.
                            List<String> buttonList = getButtonsToBeDeactivated();
                            if (buttonList != null && buttonList.contains(cell.getName())) 
                                continue;
                            Button b = (Button) cell.getWidget();
                            b.touchable = false;
                            b.color.set(Config.DEACTIVATED_COLOR);
                            deactivatedButtons.add(b);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Builds the row table for an asset on first use and stores it in the cache slot chosen by the
     * id prefix, so each kind is built once per menu instance.
     */
    private GenericTable getTable(final Asset asset)
    {
        GenericTable table;
        if(asset.id.startsWith("crystalgenerator"))
            table = silverTable;
        else
            table = goldTable;
        
        if(table == null)
        {
            GenericTable categoryTable = new GenericTable("OptionsTable");
            categoryTable.padTop(15);
            for(AssetState state : asset.getStates())
            {
                // The first and last states are left out, so an asset with 5 states yields 3 rows.
                if(state.name.equals(room.marketObj.getFirstStateName()) || state.name.equals(room.marketObj.getLastStateName()))
                    continue;
                GenericTable itemTable = addAssetInCategoryTable(state);
                categoryTable.add(itemTable);
                categoryTable.row();
            }
            table = categoryTable;
            if(asset.id.startsWith("crystalgenerator"))
                silverTable = table;
            else
                goldTable = table;
        }
        return table;
    }
    
    public GenericTable addAssetInCategoryTable(final AssetState state)
    {	
        // The row table is named with the state id as a string; click() later reads this name to
        // look the state up in DbObjectCache.
        GenericTable itemTable = new GenericTable(Integer.toString(state.id), getTableLayout().skin, Gdx.files.internal("layouts/menus/crystalGeneratorItem"));
        itemTable.replaceLabel("label", UiHelper.addCommas(state.getReward(ResourceType.CRYSTAL).quantity) + " Crystals");
        itemTable.replaceLabel("timelabel", UiHelper.convertSecondsToString(state.maturityPeriod));
        // The quantity label shows the silver cost, the same amount onPurchase checks and
        // consumes.
        itemTable.replaceLabel("quantity", state.getCost(ResourceType.SILVER).quantity);
        UiHelper.addMarketImage(itemTable, GameAssetManager.TextureAsset.getTextureAsset(Game.storagePath    + "labs/" + getMarketImagePath(state)));
		UiHelper.updateSmallCurrencyIcon(itemTable, ResourceType.SILVER, getTableLayout().skin);
        renameBuyButton(itemTable, state);
        return itemTable;
    }
    
    private String getMarketImagePath(AssetState state) 
    {
        return "shopcrystalgenerator" + state.name + ".png"; 
    }
    
    private void renameBuyButton(GenericTable itemTable, AssetState state) 
    {
        // The layout's buy button is replaced by a button of the same style named after the state,
        // with this menu as its listener; without a "buybutton" cell the row stays as the layout
        // built it.
        Cell<Button> cell = itemTable.getCell(BUY_BUTTON_NAME);
        if (cell != null) 
        {
            Button b = cell.getWidget();
            Button newButton = new Button(b.getStyle(), state.name);
            cell.setWidget(newButton);
            newButton.setClickListener(this);
        }		
    }
    
    @Override
    protected void setDimensions()
    {
        pad(0);
        super.setDimensions();
        // Puts the pane's top TOP_PANEL_HEIGHT below the popup's top; with a preferred height of
        // 800, y = 800 - 108 - 620 = 72.
        pane.y = getPrefHeight()-TOP_PANEL_HEIGHT-pane.height;
    }
    
    @Override
    public void click(Actor actor, float x, float y)
    {
        if (isShown)
        {
            // Only actors that have a cell in this popup's own layout are found here, and of those
            // only close is handled. The pane was added with addActor, so its row buttons have no
            // cell here and fall through to the branch below.
            Cell cell = getCell(actor);
            if (cell != null) 
            {
                if (CLOSE_BUTTON.equals(cell.getName())) 
                {
                    GameSound.getSound("TAP").playSound();
                    hide();
                }
            }
            else if (actor instanceof Button)
            {
                GameSound.getSound("TAP").playSound();
                Button b = (Button) actor;					
                Actor parent = b.parent;
                // Climbs from the button to the first ancestor with a name, which is the row table
                // named after the state id.
                while (parent.name == null)
                {
                    parent = parent.parent;
                }
                AssetState state = DbObjectCache.getInstance(AssetState.class, parent.name);
                onPurchase(state);
            }
        }
    }
    
    public void onPurchase(AssetState state)
    {
        // Shortfall is cost minus owned silver: cost 500 with 320 owned gives 180, which opens the
        // not-enough popup; with 600 owned it is -100 and the purchase goes ahead.
        long requiredSkippingCost = state.getCost(ResourceType.SILVER).quantity - UserResource.get(ResourceType.SILVER);
        if(requiredSkippingCost <= 0)
        {
            int silverQuantity = state.getCost(ResourceType.SILVER).quantity;
            // Silver is consumed before the room switches to the new state and schedules its
            // notification.
            UserResource.consume(ResourceType.SILVER, silverQuantity);
            room.purchaseNewState(state);
            room.scheduleCrystalsGeneratedNotification();
            hide();
            // After this menu hides itself, any other open popups are hidden too.
            Popup.hideAll();
        }
        else
           NotEnoughResourcePopup.getInstance(
                           UiStage.uiStage, ResourceType.SILVER, requiredSkippingCost, 
                           NotEnoughResourcePopup.NotEnoughResourcePopupSource.GENERATE_CRYSTAL, "", "", "");
    }
    
    @Override
    public void show() 
    {
        GameSound.getSound("MENU_OPEN").playSound();
        super.show();
    }
    
    @Override
    public void hide()
    {
        GameSound.getSound("MENU_CLOSE").playSound();
        super.hide();
        // Dropping the static reference makes the next getInstance build a fresh menu, so the
        // cached tables are lost.
        popup = null;
    }
}
