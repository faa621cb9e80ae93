/*
 * Shows a scrolling list of time-limited market offers for the player's current level, each row
 * with a countdown, price and buy button. The class keeps one shared instance:
 * getInstance(uistage, serverTriggered) loads the layout when uistage is null, can ask the server
 * for a news update, and then queues the popup. populateItems fills assetIdToNewsItemMap and
 * builds one row per offer, and draw uses that map every frame to update the countdowns and
 * rebuilds the list once an offer runs out. Clicking a buy button prepares a purchase and hides
 * the popup. hide also clears all state, so the next getInstance call loads the layout again.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.FlickScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;
import com.draviria.backend.ServerAction;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.ImageResolver;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.DailyNewsItem;
import com.draviria.monstercastle.db.SaleItem;
import com.draviria.monstercastle.db.market.DecorationItem;
import com.draviria.monstercastle.db.market.ExpansionItem;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.db.market.RoomItem;
import com.draviria.monstercastle.db.user.CollectorEdition;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyNewsPopup extends QueuedPopup<Boolean> implements
		ClickListener, GameServerNotifier {

	private static final String LIMITED_EDITION_BANNER = "limitededitionicon";
	private static final String ASSET_MARKET_IMAGE = "marketimage";
	private static final String DAY_LABEL = "day";
	private static final String HOURS_LABEL = "hr";
	private static final String MINUTES_LABEL = "min";
	private static final String SECONDS_LABEL = "sec";
	private static final String ITEM_LABEL = "item";
	private static final String QUANTITY_LABEL = "quantity";

	private static final String label1 = "DON'T MISS THESE";
	private static final String label2 = "GREAT DEALS!";
	private static final String CLOSE_BUTTON = "close";
	private static final String SALE_ICON = "sale_icon";
	private static final String DAILY_NEWS_SOURCE = "daily_news";

	private static final String CLASS_NAME = "DailyNewsPopup";

	/**
	 * Keyed by the resolved asset id, which is also each row table's name, so draw and purchase
	 * can find the offer behind a row or clicked asset.
	 */
	private Map<String, DailyNewsItem> assetIdToNewsItemMap = new HashMap<String, DailyNewsItem>();
	private UiStage uistage = null;
	private FlickScrollPane pane = null;
	private Cell paneCell = null;
	private GenericTable paneTable;
	/**
	 * Level the list was last built for; reset to 0 on hide so the next beforeShow rebuilds the
	 * list.
	 */
	private int levelId = 0;
	
	/**
	 * Shared instance created by getInstance(); dispose only drops the reference.
	 */
	private static DailyNewsPopup popup = null;

	public static void dispose() {
		popup = null;
	}

	/**
	 * Load Dailynews popup
	 * @param uistage
	 */
	public void load(UiStage uistage) {
		this.clear();
		loadTable(FixedGameAsset.NEW_SKIN, "layouts/popups/dailyNews", FixedGameAsset.DAILYNEWS_POPUP);
		this.invalidate();
		this.validate();
		this.setClickListener(this);
		this.uistage = uistage;
		replaceLabel("label1", label1);
		replaceLabel("label2", label2);

		pane = new FlickScrollPane();
		// The 544 height is an upper bound: populateItems later shrinks the cell to the list
		// height when the list is shorter.
		paneCell = add(pane).padLeft(30).height(544);
		// Horizontal scrolling off, vertical on.
		pane.setScrollingDisabled(true, false);
	}

	public static DailyNewsPopup getInstance(UiStage uistage, boolean serverTriggered){
		
		DailyNewsPopup popup = DailyNewsPopup.getInstance();
		
		// A null uistage means the popup was never loaded or was reset by hide, so the layout is
		// built again.
		if (popup.uistage == null) {
			popup.load(uistage);
		}
		
		if (serverTriggered) {
			// call the server to update the news items
			ServerApi.takeAction(ServerAction.DAILY_NEWS_UPDATE,
					popup);
		}
		
		int levelId = UserResource.getInt(ResourceType.LEVEL);
		long currentTime = GameStage.getServerTime();
		List<DailyNewsItem> itemsList = DailyNewsItem
				.getDailyNewsItemsForTimeAndLevel(currentTime, levelId);

		// A server-triggered popup is queued only when offers exist for this time and level;
		// opening it from the UI queues it even when the list is empty.
		if (!serverTriggered
				|| !itemsList.isEmpty()) {
			popup.addItem(serverTriggered);
		}

		return popup;
	}
	
	public static DailyNewsPopup getInstance(){
		if (popup == null) {
			popup = new DailyNewsPopup();
		}
		
		return popup;
	}

	public void refresh() {
		assetIdToNewsItemMap.clear();
		populateItems();
	}

	/**
	 * Create the Table rows corresponding to Daily news items
	 */
	private void populateItems() {
		int levelId = UserResource.getInt(ResourceType.LEVEL);
		long currentTime = GameStage.getServerTime();
		List<DailyNewsItem> itemsList = DailyNewsItem
				.getDailyNewsItemsForTimeAndLevel(currentTime, levelId);
		
		// Puts best deals first, with 0 for equal flags; Collections.sort is stable, so offers
		// keep their relative order within each group.
		Collections.sort(itemsList, new Comparator<DailyNewsItem>() {
			@Override
			public int compare(DailyNewsItem arg0, DailyNewsItem arg1) {
				int i = 1;
				if(arg0.isBestDeal && !arg1.isBestDeal){
					i = -1;
				}else{
					if(arg0.isBestDeal ==  arg1.isBestDeal){
						i = 0;
					}
				}
				
				return i;
			}
		});

		paneTable = new GenericTable();
		paneTable.padTop(6);
		// Offers are skipped when the asset id is unknown, when lab resolution yields null, or
		// when the asset is not available.
		for (DailyNewsItem dailyNewsItem : itemsList) {
			String assetId = dailyNewsItem.item;
			Asset defaultAsset = AssetHelper.getAsset(assetId);
			if (defaultAsset == null) {
				continue;
			}

			// labs are resolved to their lab-specific asset
			final Asset asset = getUpdatedAsset(defaultAsset, assetId);

			if (asset != null && asset.isAvailable()) {
				assetIdToNewsItemMap.put(asset.id, dailyNewsItem);
				Actor itemActor = getTable(asset, dailyNewsItem);
				paneTable.add(itemActor);
				paneTable.row();
			}
		}

		pane.setWidget(paneTable);
		// Uses the smaller of the pane cell's current height and the list's preferred height; for
		// example a 300-pixel list gets a 300-pixel pane rather than 544.
		paneCell.height((int) Math.min(Integer.parseInt(paneCell
				.getPrefHeight()), paneTable.getPrefHeight()));
	}

	/**
	 * Resolve lab assets from the lab asset map; other assets are returned as is.
	 */
	private static Asset getUpdatedAsset(Asset defaultAsset, String assetName) {
		Asset asset;
		if (defaultAsset.getAssetCategory().id.equals("labs")) {
			Map<String, Asset> labAssetsMap = LabItem.getLabsAssets();
			
			// skip the gameroom once two or more are already owned
			if ("gameroom".equals(assetName)
					&& LabItem.gameroomcount >= 2) {
				asset = null;
			} else {
				asset = labAssetsMap.get(assetName);
			}
		} else {
			asset = defaultAsset;
		}
		return asset;
	}

	/**
	 * Builds one offer row from the dailyNewsItem layout, named by asset id. It returns null when
	 * handleCollectorEdition rejects the asset.
	 */
	private Actor getTable(Asset asset, DailyNewsItem item) {
		GenericTable table;
		if (asset == null) {
			table = null;
		} else {
			table = new GenericTable(asset.id, getTableLayout().skin,
					Gdx.files.internal("layouts/popups/dailyNewsItem"));

			
			// update category item
			MarketTable.getInstance(uistage);
			MarketItem mItem = MarketTable.getCategoryItem(asset);

			// Unlike the banner cell below, the sale icon cell is used without a null check, so
			// the row layout must define it.
			if (!item.isBestDeal) {
				Cell saleCell = table.getCell(SALE_ICON);
				((Image)saleCell.getWidget()).visible = false;
			}
			
			if(!asset.isLimitedEdition()) {
				Cell limitedEditionCell = table.getCell(LIMITED_EDITION_BANNER);
				if (limitedEditionCell != null) {
					((Image)limitedEditionCell.getWidget()).visible = false;
				}	
			}
			
			// The sale price is stored on the category item from MarketTable, which is where
			// purchase later reads it.
			mItem.salePrice = SaleItem.handleSaleItems(table, asset,
					mItem);

			table.replaceLabel(ITEM_LABEL, asset.name);
			table.replaceLabel("message2", "Offer ends in:");

			if(!handleCollectorEdition(asset, table)) {
				return null;
			}
			
			// get the buy button
			MarketTable marketTable = MarketTable.getInstance(uistage);
			MarketTable.getInstance(uistage);
			// The button's name is later read by click as the asset id. Click finds no cell for it
			// in this popup's own table, which is how it tells a buy button from the close button.
			Button button = marketTable.renameBuyButton(table,MarketTable.getCategoryItem(asset));
			button.setClickListener(this);
			int cost = mItem.quantity;
			item.getResourceType();
			UiHelper.updateSmallCurrencyIcon(table, mItem.type, getTableLayout().skin);
			
			// add the market image
			UiHelper.addMarketImage(table, mItem);
			scaleMarketImage(table, mItem);

			// The shown price is the category item's quantity, next to the currency icon for its
			// type.
			table.replaceLabel(QUANTITY_LABEL, cost);
		}
		return table;
	}

	/**
	 * Returns false only for a collector edition that is not available. For available collector
	 * editions it swaps the banner for a badge, replaces the offer text with the edition
	 * description and hides every countdown label and unit string.
	 */
	private boolean handleCollectorEdition(Asset asset, GenericTable table) {
		if(asset.isCollectorEdition()) {
			if(!asset.isAvailable()){
				return false;
			}
			
			Cell limitedEditionCell = table.getCell(LIMITED_EDITION_BANNER);
			if(limitedEditionCell != null) {
				Image im = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource("iconcebadge", NinePatch.class));
				limitedEditionCell.padBottom(25);
				limitedEditionCell.setWidget(im);
				im.visible = true;
			}
			
			table.replaceLabel("message2", CollectorEdition.getMarketDescription(asset.id));
			table.getWidget(DAY_LABEL).visible = false;
			table.getWidget(HOURS_LABEL).visible = false;
			table.getWidget(MINUTES_LABEL).visible = false;
			table.getWidget(SECONDS_LABEL).visible = false;
			table.getWidget("daystring").visible = false;
			table.getWidget("hrstring").visible = false;
			table.getWidget("minstring").visible = false;
			table.getWidget("secstring").visible = false;
		}
		
		return true;
	}

	/**
	 * Sizes the image cell to 95% of the market image size, truncated: a 200x150 image gets a
	 * 190x142 cell.
	 */
	private void scaleMarketImage(GenericTable table, MarketItem mItem) {
		float ratio = 0.95f;
		Cell cell = table.getCell(ASSET_MARKET_IMAGE);
		Image widget = (Image) cell.getWidget();
		cell.width((int) (ImageResolver.getMarketImageWidth(mItem
				.getMarketImagePath()) * ratio));
		cell.height((int) (ImageResolver.getMarketImageHeight(mItem
				.getMarketImagePath()) * ratio));
	}

	/**
	 * Handle the click listener
	 */
	@Override
	public void click(Actor actor, float x, float y) {
		// Clicks are ignored while the popup is not shown.
		if (isShown) {
			// Checking whether the actor is an item in table(buttton) or the
			// close button
			Cell cell = getCell(actor);
			// A cell found in this popup's own table can only be the close button; buy buttons sit
			// in row tables.
			if (cell != null) { 
				if (cell.getName().equals(CLOSE_BUTTON)) {
					GameSound.getSound("TAP").playSound();
					hide();
				}
			} else {
				if (actor instanceof Button) {
					Button b = (Button) actor;
					
					GameSound.getSound("TAP").playSound();
					Gdx.app.log(
							CLASS_NAME,
							"Got a click on news market item with name = "
									+ b.name);

					Asset defaultAsset = AssetHelper.getAsset(b.name);
					final Asset asset;
					if (defaultAsset.getAssetCategory().id.equals("labs")) {
						Map<String, Asset> labAssetsMap = LabItem.getLabsAssets();
						// Lab names are looked up with digits removed, so a name like lab3 becomes
						// lab.
						String correctedName = b.name.replaceAll("[0-9]", "");
						asset = labAssetsMap.get(correctedName);
					} else {
						asset = defaultAsset;
					}

					purchase(asset);
					hide();
				}
			}
		}
	}

	/**
	 * Process a market purchase
	 * 
	 * @param asset
	 */
	private void purchase(Asset asset) {
		// Builds a fresh item of the asset's category rather than reusing the shared category
		// item, then copies the resource type and price onto it.
		final MarketItem marketItem = getNewCategoryItem(asset);
		MarketItem mItem = MarketTable.getCategoryItem(asset);
		
		DailyNewsItem dailyNewsItem = assetIdToNewsItemMap.get(asset.id);
		dailyNewsItem.getResourceType();
		int quantity = mItem.quantity;
		
		// type and quantity are taken from the category item
		marketItem.type = mItem.type;
		marketItem.quantity = quantity;

		// A positive sale price replaces the normal price: quantity 50 with sale price 35 charges
		// 35.
		if (mItem.salePrice > 0) {
			marketItem.quantity = mItem.salePrice;			
		}
		// Marked as not from the market, so EditModeUi.defaultCancel does not reopen the market
		// for this item.
		marketItem.isPurchasedFromMarket = false;
		marketItem.onPurchase();
		
		// set the source of item pick
		marketItem.setSource(DAILY_NEWS_SOURCE);
		
		// actual purchase happens on done button click in default edit mode
		// handler
	}

	/**
	 * Get a new market item for the asset's category, or null for an unknown
	 * category
	 */
	private MarketItem getNewCategoryItem(Asset asset) {
		MarketItem categoryItem;
		String id = asset.assetCategory.id;
		if ("rooms".equals(id)) {
			categoryItem = new RoomItem(asset);
		} else if ("monsters".equals(id)) {
			categoryItem = new MonsterItem(asset);
		} else if ("expansions".equals(id)) {
			categoryItem = new ExpansionItem(asset);
		} else if ("labs".equals(id)) {
			categoryItem = new LabItem(asset);
		} else if ("decorations".equals(id)) {
			categoryItem = new DecorationItem(asset);
		} else {
			categoryItem = null;
		}
		return categoryItem;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {

		// A null pane means the popup is not loaded or was reset.
		if (pane == null) {
			super.draw(batch, parentAlpha);
			return;
		}

		long serverTime = GameStage.getServerTime();

		if (paneTable != null) {
			for (Actor actor : paneTable.getActors()) {
				GenericTable itemTable = (GenericTable) actor;
				DailyNewsItem item = assetIdToNewsItemMap.get(itemTable.name);
				// Each row's name is its key in assetIdToNewsItemMap, so every row must have a map
				// entry.
				long timeRemaining = item.expiryTime - serverTime;
				if (SaleItem.isSaleItem(itemTable.name)) {
				}

				// refresh replaces paneTable, so the loop stops at once instead of going on over
				// the old rows; the new rows get their countdowns next frame.
				if (timeRemaining <= 0) {
					// an offer expired, rebuild the list
					refresh();

					break;
				}
				String remainingTimeString = UiHelper.convertSecondsToString(timeRemaining);
				String[] str = remainingTimeString.split(":");
				int days;
				// The first field holds total hours, which is split into days and hours: for
				// 50:07:09 the row shows 2 days, 2 hours.
				int hours = Integer.parseInt(str[0]);

				days = hours / 24;
				hours = hours % 24;

				itemTable.replaceLabel(DAY_LABEL, days);
				itemTable.replaceLabel(HOURS_LABEL, hours);
				itemTable.replaceLabel(MINUTES_LABEL, str[1]);
				itemTable.replaceLabel(SECONDS_LABEL, str[2]);
			}
		}
		super.draw(batch, parentAlpha);
	}

	@Override
	public void onGameServerRequestFailure() {
	}

	@Override
	public void onGameServerResponse(GameResponse response) {
	}

	@Override
	public void beforeShow() {
		// Rebuilds only when the level has risen since the last build; levelId is 0 after a reset,
		// so a positive level always rebuilds.
		if(UserResource.get(ResourceType.LEVEL)>levelId){
			levelId = UserResource.getInt(ResourceType.LEVEL);
			refresh();
		}
		
		super.beforeShow();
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
		// The reset happens after the base hide, so all layout and data are dropped and
		// getInstance reloads everything next time.
		resetPopup();
	}

	private void resetPopup() {
		this.clear();
		levelId = 0;
		assetIdToNewsItemMap.clear();
		uistage = null;
		pane = null;
		paneCell = null;
		paneTable = null;
	}

	@Override
	public String updateUserAssetIdInUrl(String url) {
		return url;
	}

}
