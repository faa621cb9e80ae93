/*
 * Shows a single shared popup that tells the player a resource is short and offers ways to get
 * more. getInstance keeps one instance and stores the caller's context (source, asset, quest and
 * activity ids) in static fields. It then calls setItem, which fills the heading, builds or reuses
 * a per-resource table of offer rows and shows the popup. The close button reports a "no" to the
 * server, and the SHOP row opens the market on the resources tab. Any other row button only
 * records its name, and the real work waits for onHidingAnimationComplete, which opens the free
 * offer wall or starts a purchase for the chosen plan. hide clears the static instance, so the
 * next getInstance builds a fresh popup.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.backend.ServerAction;
import com.draviria.billing.BaseAppBillingManager;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.Plan;
import com.draviria.monstercastle.db.PlanItem;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.UiStage;

import java.util.HashMap;
import java.util.List;

public class NotEnoughResourcePopup extends Popup implements ClickListener {

    public static final String DELIMITER = "%";
    public static final String HEAD_PATTERN = "NOT ENOUGH %";
    public static final String TEXT_PATTERN = "%";
    public static final String PLAN_ITEM_LAYOUT = "layouts/popups/planItem";
    public static final String TEXT_PATTERN_FREE = "Get Free %";
    private static final String FREE_BUTTON_NAME = "FREE";
    private static final String SHOP_BUTTON_NAME = "SHOP";
    private static final String BEST_VALUE = "bestvalue";
    private static final String BUY_BUTTON_NAME = "buybutton";
    private static final String SOURCE = "NotEnoughResource";
    public static final String CLOSE_BUTTON = "close";
    public static final String BUY_BUTTON = "buy";
    public static final String DESCRIPTION = "description";
    public static final String HEADING = "heading";
    /**
     * Shared instance; dispose and hide both set it back to null.
     */
    private static NotEnoughResourcePopup popup = null;
    private static final String CLASS_NAME = "Not Enough Resource";
    /**
     * Sent in lowercase with every server action and purchase payload; it stays OTHERS until a
     * getInstance call replaces it.
     */
    private static NotEnoughResourcePopupSource source = NotEnoughResourcePopupSource.OTHERS; // others by default
    /**
     * assetId, questId and activityId are overwritten on every getInstance and are only passed
     * through to the server, the offer wall and billing payloads.
     */
    private static String assetId = "";
    private static String questId = "";
    private static String activityId = "";
    private UiStage uistage = null;
    public ResourceType resType;
    public long resAmount;
    GenericTable currentTable;

    /**
     * Caches one offer table per resource type on this instance, so setItem builds the rows for a
     * type once and reuses them for later calls with the same type.
     */
    HashMap<ResourceType,GenericTable> map = new HashMap<ResourceType, GenericTable>();

    /**
     * Name of the row button clicked last, held from click until the hiding animation ends; null
     * means nothing is pending.
     */
    private String buttonName = null;

    public enum NotEnoughResourcePopupSource {
        SPEED_UP, QUEST_TASK_SKIP, FEED_MONSTER,MARKET,START_BREEDING,START_BABYNATING,GENERATE_CRYSTAL,OTHERS,GAMEROOM,SLOTS,INVENTORY;
        NotEnoughResourcePopupSource() {
        }
    }

    private NotEnoughResourcePopup(UiStage uistage) {
        super(FixedGameAsset.NEW_SKIN, "layouts/popups/notEnoughResourcePopup", FixedGameAsset.BIG_POPUP);
        this.uistage = uistage;
    }

    /**
     * setItem runs, and shows the popup, before the context fields are replaced; those fields are
     * read only later, when a button is clicked.
     */
    public static NotEnoughResourcePopup getInstance(UiStage uistage, ResourceType type, long amount, NotEnoughResourcePopupSource localSource, String localAssetId, String localQuestId, String localActivityId) {
        if (popup == null)
            popup = new NotEnoughResourcePopup(uistage);
        popup.setItem(type, amount);
        source = localSource;
        assetId = localAssetId;
        questId = localQuestId;
        activityId = localActivityId;
        return popup;
    }

    public static void dispose() {
        popup = null;
    }

    @Override
    protected void setDimensions() {
        pad(0);
        width = Config.NOTENOUGHSMALL_POPUP_WIDTH;
        height = Config.NOTENOUGHSMALL_POPUP_HEIGHT;
        resetCoordinates();
    }

    public void setItem(ResourceType type, long amount) {
        resType = type;
        resAmount = amount;
        // replaceAll takes the delimiter as a regex, where "%" matches itself, so a name "Gold"
        // gives the heading "NOT ENOUGH GOLD".
        String heading = HEAD_PATTERN.replaceAll(DELIMITER, resType.name.toUpperCase());
        String text = TEXT_PATTERN.replaceAll(DELIMITER, resType.name);
        replaceLabelTextResizing(HEADING, heading, "bold_24", FixedGameAsset.NEW_SKIN);
        replaceLabel(DESCRIPTION, text);


        // The layout's "container" cell hosts the offer table, which is swapped on each call.
        Cell cell = getCell("container");
        if(map.get(resType) == null) {
            currentTable = getPlansTable();
            map.put(resType, currentTable);
        } else {
            currentTable = map.get(resType);
        }
        cell.setWidget(currentTable);

        show();
    }

    /**
     * Plans are looked up by the lowercased enum constant name. The best-value panel's top padding
     * depends on the type: 265 for love potions, 125 for the three-row layout.
     */
    private GenericTable getPlansTable() {

        GenericTable table = new GenericTable();
        List<Plan> plans = AssetHelper.getPlans(resType.toString().toLowerCase());

        Table bestValueTable = (Table) getCell(BEST_VALUE).getWidget();
        if(ResourceType.LP.equals(resType)) {
            bestValueTable.padTop(265);
            table = getLovePotionsTable(plans);
        } else {

            bestValueTable.padTop(125);
            // rows: free offer, best matching plan, link to the shop
            for(int count = 0 ; count < 3; count++ ) {
                GenericTable planTable = new GenericTable(getTableLayout().skin, Gdx.files.internal(PLAN_ITEM_LAYOUT));
                if (count == 0) {
                    changeBuyButton(planTable, FREE_BUTTON_NAME);
                    String text = TEXT_PATTERN_FREE.replaceAll(DELIMITER, resType.name);
                    planTable.replaceLabel("quantity", text);
                }

                // Picks the plan with the smallest level-scaled amount that still covers the
                // shortfall. For example, with resAmount 50 and plans giving 40, 60 and 120, it
                // chooses 60. If no plan covers it, the first plan is used.
                if (count == 1) {
                    Plan plan = null;
                    // Starting at Integer.MAX_VALUE lets the first plan that covers the shortfall
                    // win the comparison.
                    int tempAmount = Integer.MAX_VALUE;
                    for (Plan p : plans) {
                        PlanItem item = p.getPlanItem(resType);
                        int amount = item.updatedValue(UserResource.getInt(ResourceType.LEVEL));
                        if (amount >= resAmount && amount < tempAmount) {
                            tempAmount = amount;
                            plan = p;
                        }
                    }
                    if (plan == null)
                        plan = plans.get(0);

                    PlanItem item = plan.getPlanItem(resType);
                    // The cost is written with Double.toString, and changeBuyButtonPlan prefixes
                    // it with "$", so a cost of 4.99 shows as "$4.99".
                    changeBuyButtonPlan(planTable, plan, Double.toString(item.getCost()));
                    planTable.replaceLabel("quantity", Integer.valueOf(item.updatedValue(UserResource.getInt(ResourceType.LEVEL).intValue())));
                }

                if (count == 2) {
                    changeBuyButton(planTable, SHOP_BUTTON_NAME);
                    planTable.replaceLabel("quantity", "More Options");
                }

                // Every row, including the free and shop rows, gets the currency icon for the
                // short resource.
                UiHelper.updateMidCurrencyIcon(planTable, resType, getTableLayout().skin);
                table.add(planTable);
                table.row();
            }
        }


        return table;
    }

    /**
     * Uses at most three plans and walks them from the highest index down. The first row built, at
     * index limit-1, becomes the free offer, and the rest are paid plans. With 5 plans the rows
     * come from indexes 2 (free), 1 and 0; with 2 plans they come from 1 (free) and 0.
     */
    private GenericTable getLovePotionsTable(List<Plan> plans) {
        GenericTable table = new GenericTable();
        int limit = Math.min(3, plans.size());
        for (int i = limit - 1; i >= 0; i--) {

            GenericTable planTable = new GenericTable(getTableLayout().skin, Gdx.files.internal(PLAN_ITEM_LAYOUT));

            Plan plan = plans.get(i);
            PlanItem item = plan.getPlanItem(resType);

            if (i == limit - 1) {
                changeBuyButton(planTable, FREE_BUTTON_NAME);
                String text = TEXT_PATTERN_FREE.replaceAll(DELIMITER, resType.name);
                planTable.replaceLabelTextResizing("quantity", text, "bold_32", FixedGameAsset.NEW_SKIN);
                planTable.getCell("quantity").padLeft(-10);
            } else {
                changeBuyButtonPlan(planTable, plan, Double.toString(item.getCost()));
                planTable.replaceLabel("quantity", item.updatedValue(UserResource.getInt(ResourceType.LEVEL).intValue()) + " Love Potions");
            }
            UiHelper.updateMidCurrencyIcon(planTable, resType, getTableLayout().skin);
            // The love-potion icon cell is forced to 41x54 with 7 units of space on its right.
            Cell cell = planTable.getCell("currencyicon");
            cell.prefSize(41, 54);
            cell.spaceRight(7);
            table.add(planTable);
            table.row();
        }
        return table;
    }

    /**
     * Replaces the layout's buy button with a new one of the same style, named after the label.
     * click and onHidingAnimationComplete tell the rows apart by this name. If the row layout has
     * no buy cell, the row is left unchanged.
     */
    private void changeBuyButton(GenericTable itemTable, String buttonlabel) {
        Cell<Button> cell = itemTable.getCell(BUY_BUTTON_NAME);
        if(cell != null) {
            itemTable.replaceLabel("label", buttonlabel);
            Button b = cell.getWidget();
            Button newButton = new Button(b.getStyle(), buttonlabel);
            if(buttonlabel == "SHOP") {
                changeButtonStyle(newButton, "btnuniversalokaymid");
            }
            cell.setWidget(newButton);
            newButton.setClickListener(this);
        }
    }

    /**
     * Same swap as changeBuyButton, but the button is named with the plan id and the shown label
     * carries the price.
     */
    private void changeBuyButtonPlan(GenericTable itemTable, Plan plan, String buttonlabel) {
        Cell<Button> cell = itemTable.getCell(BUY_BUTTON_NAME);
        if(cell != null) {
            itemTable.replaceLabel("label", "$" + buttonlabel);
            Button b = cell.getWidget();
            // the button is named after the plan id so the click can find the plan again
            Button newButton = new Button(b.getStyle(), Integer.toString(plan.id));
            cell.setWidget(newButton);
            newButton.setClickListener(this);
        }
    }

    @Override
    public void click(Actor actor, float x, float y) {
        // Clicks that arrive while the popup is hidden or hiding are ignored.
        if (!isShown)
            return;

        Cell cell = getCell(actor);
        if (cell != null) {
            if (CLOSE_BUTTON.equals(cell.getName())) {
                GameSound.getSound("TAP").playSound();
                hide();
                // Logs the decline together with the source and the context ids.
                ServerApi.takeAction(ServerAction.JAM_POPUP, source.toString().toLowerCase(), "no", assetId, questId, activityId);
            }
        } else if(actor instanceof Button) {
            Button b = (Button) actor;
            // Hides first. For every button except SHOP, the work runs in
            // onHidingAnimationComplete through buttonName.
            hide();
            if(b.name == SHOP_BUTTON_NAME) {
                GameSound.getSound("TAP").playSound();
                // The market is shown only if it is not already open, and then it is switched to
                // the resources tab for this resource type.
                if(!MarketTable.popup.isShown)
                    UiStage.marketTable.show();
                UiStage.marketTable.changeTab("resources");
                UiStage.marketTable.updateResourceTabContent(resType);
                UiStage.marketTable.setSource("NotEnoughResource");
            } else {
                buttonName = b.name;
            }
        }
    }

    /**
     * The FREE name opens the offer wall with the payload "source|asset|quest|activity", using the
     * enum name as it stands. Any other name is parsed as a plan id; a known plan is reported as
     * "yes" and purchased, and an unknown one is reported as "no". buttonName is cleared before
     * acting, so a later hide does not repeat the action.
     */
    @Override
    public void onHidingAnimationComplete() {
        if(buttonName != null) {
            Gdx.app.log(CLASS_NAME, "got a click" + buttonName);
            if(buttonName == FREE_BUTTON_NAME) {
                buttonName = null;
                GameSound.getSound("TAP").playSound();
                String devPayLoad = source + "|" + assetId + "|" + questId + "|" + activityId;
                Game.tapjoyInstance.displayTapjoyOfferWall(resType, devPayLoad);
            } else {
                Plan p = AssetHelper.getPlanById(Integer.parseInt(buttonName));
                buttonName = null;
                GameSound.getSound("TAP").playSound();
                if (p != null) {
                    ServerApi.takeAction(ServerAction.JAM_POPUP, source.toString().toLowerCase(), "yes", assetId, questId, activityId);
                    BaseAppBillingManager billingManager = Game.getBillingManager();
                    // With no billing manager, only the server action is sent and no purchase
                    // starts.
                    if (billingManager != null) {
                        billingManager.requestPurchase(p.marketid, source.toString().toLowerCase() + "," + assetId + "," + questId + "," + activityId);
                    }
                } else {
                    ServerApi.takeAction(ServerAction.JAM_POPUP, source.toString().toLowerCase(), "no", assetId, questId, activityId);
                }
            }
        }
    }

    private String makeTextPlural(ResourceType type) {
        // Returns "s" only for CRYSTAL and "" for every other type.
        return type == ResourceType.CRYSTAL ? "s" : "";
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
        // Dropping the shared instance makes the next getInstance build a new popup with an empty
        // table cache.
        popup = null;
	}
}
