/*
 * Shows a full-screen timed sale for one resource, built from a list of market plans. The
 * constructor runs initData, which turns each plan into an ItemTableValue with old and offered
 * quantity and price. It then runs updateTable, which fills the title, the headline and a grid of
 * up to four offer buttons. Each frame, draw refreshes the countdown, delays the close button and
 * hides the popup once the sale has ended. A click closes the popup, opens the market's resources
 * tab, or buys the plan whose market id is the first underscore-separated part of the clicked
 * actor's name.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.OnActionCompleted;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.billing.BaseAppBillingManager;
import com.draviria.general.AnimationListener;
import com.draviria.general.GamePreference;
import com.draviria.general.GameSound;
import com.draviria.general.TextureAssetImage;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.DiscountedPlan;
import com.draviria.monstercastle.db.Plan;
import com.draviria.monstercastle.db.SaleItem;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

import java.util.ArrayList;
import java.util.Locale;

public abstract class ResourceSalePopup extends Popup  implements ClickListener,
		AnimationListener, OnActionCompleted {
	public static final String RESOURCE_SALE_POPUP_INTERVAL = "resourcesale_popup_interval";
	public static final String CRYSTAL_ITEM_NAME = "CRYSTAL";
	public static final String Silver_ITEM_NAME = "SILVER";
	public static final String GOLD_ITEM_NAME = "GOLD";
	public static final String LOVEPOTION_ITEM_NAME = "LOVEPOTION";
	public static final String ITEM_IMAGE_ICON = "itemimageicon";
	public static final String ITEM_IMAGE_QUANTITY = "quantityimage";

	
	protected static final String BGFILENAME = "ui/NewFixedAsset/bgfullsizesale.png";
	private static final String START_BREEDING = "startbreeding";
	private static final String STARTER_PACK ="starter_pack";
	private static final String REWARDS ="rewards";
	private static final String TITLE = "title";
	private static final String TIMEREMAINING = "timeremaining";
	
	private static final String LATER = "later";
	private static final String GETMOREITEM = "getmoreitem";
	private static final String BTNMOREDEALS = "btnmoredeals";
	private static final String BTN_MENU_FULL_SIZE = "btnmenufullsize";

	private static final String DESCRIPTION = "description";
	private static final String ICON = "icon";
	private static final String PLUS = "plus";
	private static final String CLOSE = "later";

	private static final String ICONCHEST = "starterpack/iconchestof";

	private static Table startTable = null;
	private static Table endTable = null;

	/**
	 * Server time in millis of the first drawn frame since updateTable ran; 0 means it has not
	 * been recorded yet.
	 */
	private static long popupStart = 0;
	private static Table closeButton = null;
	private static Label closeLabel = null;
	private static ResourceSalePopup popup = null;
	/**
	 * Shared by every instance. initData uses it as the preference key for the sale start time,
	 * and getResourceTable builds button names and skin keys from it.
	 */
	public static String itemName = null;
	
	private static final String BUTTON_TEXT = "buttonText";
	private static final String CLOSE_TEXT = "laterText";
	
	//Resources 
	private static final String OFFER_MENU_TITLE = "bntoffertitle";
	


	private static final String DAY_LABEL = "day";
	private static final String HOURS_LABEL = "hr";
	private static final String MINUTES_LABEL = "min";
	private static final String SECONDS_LABEL = "sec";
	private static final String MOREDEALS = "moredeals";
	private static final String SHOP = "shop";
	

	/**
	 * One offer as shown on screen. offOrMore is "More" when the sale gives extra quantity at the
	 * same price, and "Off" when a discounted plan lowers the price.
	 */
	public static class ItemTableValue {

		public String quantitytype;
		public long oldQuantity = 0;
		public String marketId = null;
		public long offerQuantity = 0;
		public double oldPrice = 0;
		public double offerPrice = 0;
		public int discount = 50;
		public String offOrMore = "More";
		public boolean isBestDeal = false;

	}
	public ItemTableValue itemtablevalue;
	public ArrayList<ItemTableValue> itemgroup = new ArrayList<ItemTableValue>();
	public String itemNameHeading = null;
	public String itemNameDesc = null;
	public String saleItemName = null;
	/**
	 * Chooses between the small-quantity and large-quantity button layouts and their starburst
	 * backgrounds.
	 */
	public boolean smallAmountTemplate = true;
	
	
	public String ITEM_IMAGE_PATH = null;
	public String CHEST_IMAGE_PATH = null;
	public String BOX_IMAGE_PATH = null;
	public String SACK_IMAGE_PATH = null;
	public String POUCH_IMAGE_PATH = null;
	
	ArrayList<Plan> pack;

	public static void dispose() {
		startTable = null;
		endTable = null;
		itemName = null;
		}
	
	/**
	 * Both steps run here and read itemName, saleItemName, itemNameHeading and itemNameDesc.
	 */
	public ResourceSalePopup( ArrayList<Plan> pack) {
		super(FixedGameAsset.NEW_SKIN, "layouts/popups/resourcesale", FixedGameAsset.RESOURCESELLPOPUP);
		this.pack = pack;
		initData();  
		updateTable();
		
	}
	
	
	@Override
	protected void setDimensions() {
		pad(0);
		width = 480;
		height = 800;
		resetCoordinates();
	}

	protected boolean update() {
		return false;
	}
	
	@Override
	protected float getMarginX() {
		return 0;
	}
	
	public void initData() { 
		//mark the start time for this item 
		GamePreference.getPreferences().putLong(itemName, GameStage.getServerTime());
		
		// Rebuilds itemgroup from pack in the same order, so index 0 is always the first plan's
		// offer.
		itemgroup.clear();
		for(int i=0;i<pack.size();i++){
			ItemTableValue temp = new ItemTableValue();
			//need to set the marketId. This marketID is used to buy the selected plan which if the user buys.
			temp.marketId = pack.get(i).marketid;
			Plan p = AssetHelper.getPlanByMarketId(temp.marketId);
			
			//oldQuantity no sale quantity is used to show struck quantity or pictorial susstiuation.
			//it gets the item quantity associated with user level. 
			//zero discount level.
			temp.oldQuantity = p.getPlanItem(ResourceType.toResourceType(saleItemName)).updatedValueWithoutSale(UserResource.getInt(ResourceType.LEVEL));
			//get the old price
			temp.oldPrice = p.cost;
			
			//initialize discount values. 
			DiscountedPlan dPlan = DiscountedPlan.getDiscountedPlan(p.marketid);
			// Without a discounted plan the offer is a "More" deal. The percentage comes from the
			// sale item map, which is refilled if it was dropped. The price stays the same while
			// the quantity rises to the sale value for the player's level.
			if(dPlan == null){
				temp.offOrMore = "More";
				//if map got empty then refill it. 
				if(SaleItem.saleItemMap == null){
					SaleItem.initializeSaleItems();
				}
				temp.discount = SaleItem.saleItemMap.get(p.marketid).salePercentage;
				//for more items the same ordinary price is also getting assigned to the offer price.
				temp.offerPrice = temp.oldPrice;
				//for more itesm the sale is on gaining more quantity without increasing the price. 
				// this is calculated as quantity after discount.
				temp.offerQuantity = p.getPlanItem(ResourceType.toResourceType(saleItemName)).updatedValue(UserResource.getInt(ResourceType.LEVEL));
			
			}else{	
				// A discounted plan gives an "Off" deal, with a lower price and an unchanged
				// quantity.
				temp.offOrMore = "Off";
				temp.discount = dPlan.percentage;
				temp.offerPrice = dPlan.cost;
				temp.offerQuantity = temp.oldQuantity;						
			}
			
			// The first word of the plan name becomes the pack type, so a plan named "Sack of
			// Gold" gives "Sack", which is used in the button title and the icon key.
			temp.quantitytype=p.name.split(" ")[0];
			temp.isBestDeal = p.isBestDeal();
			itemgroup.add(temp);
		}
		
	}
	
	public void updateTable(){
		//set headers
		((Image) getCell("titlefullsizesale").getWidget()).setPatch(new NinePatch(FixedGameAsset.getBabynatorSkin().getPatch("titlefullsizesale")));
		((Image) getCell("bgfullsizetimer").getWidget()).setPatch(new NinePatch(FixedGameAsset.getBabynatorSkin().getPatch("bgfullsizetimer")));
		replaceLabelTextResizing(TITLE,itemNameHeading.toUpperCase(Locale.ENGLISH)+" SALE!!", "bold_32", FixedGameAsset.NEW_SKIN);
		
		Cell cell = getCell(REWARDS);
	 	GenericTable stpage = getTable();
	 	cell.setWidget(stpage);
	 	// The headline uses the first offer only. A "More" deal gives "50% More " followed by the
	 	// description, and an "Off" deal gives "30% Off " followed by "on " and the description.
	 	if(itemgroup.isEmpty()==false) {
			 ItemTableValue tempitemgp =itemgroup.get(0);
			 replaceLabel("discount", tempitemgp.discount+"% ");
			 replaceLabel("offormore", tempitemgp.offOrMore+" ");
			 
			 if(tempitemgp.offOrMore.equals("More")){
				 replaceLabel(GETMOREITEM, itemNameDesc);
			 }else{
				 replaceLabel(GETMOREITEM, "on "+itemNameDesc);
			 }
	 	}
	 	Button moredealbutton = new Button(FixedGameAsset.MONSTERLOG_SKIN.getStyle("moredeals",  Button.ButtonStyle.class), BTNMOREDEALS);
		moredealbutton.setClickListener(this);
		getCell(BTNMOREDEALS).setWidget(moredealbutton);
	
		Button laterbutton = new Button(FixedGameAsset.MONSTERLOG_SKIN.getStyle("later",  Button.ButtonStyle.class), LATER);
		laterbutton.setClickListener(this);
		getCell(LATER).setWidget(laterbutton);

	 
		// Close controls are cached only when none are cached yet; hide clears them, so the next
		// popup caches its own.
		if (closeButton == null) {
			closeButton = (Table) getCell(LATER).getWidget();
		}
		if (closeLabel == null) {
			closeLabel = ((Label) getCell(CLOSE_TEXT).getWidget());
		}
		// Resetting to 0 makes draw restart the delay before the close button appears.
		popupStart = 0;
	 	
	}
	
	protected GenericTable getTable() {
		GenericTable resourceContainer = new GenericTable();
		resourceContainer.defaults().padTop(12);
		resourceContainer.defaults().padBottom(8);
		int i = 0;
		// two offers per row, at most four
		for ( ; i < Math.min(itemgroup.size(), 4); i++) {
			resourceContainer.add(getResourceTable(itemgroup.get(i), true));
			if ((i + 1) % 2 == 0) {
				resourceContainer.columnDefaults(1);
				resourceContainer.row();
			} else {
				resourceContainer.columnDefaults(2);
			}
		}
			
		return resourceContainer;
	}
	
	private GenericTable getResourceTable(ItemTableValue itemtablevalue, boolean firstgreenbestdealball) {
	
		// The market id comes first so that click can recover it with split("_")[0], which
		// requires the id itself to have no underscore.
		String selectedName = itemtablevalue.marketId+"_"+itemtablevalue.quantitytype+"_"+itemName;
		GenericTable resourcesaleIconTable = null; 
		if(smallAmountTemplate){
			
			resourcesaleIconTable		= new GenericTable(FixedGameAsset.NEW_SKIN,
				Gdx.files.internal("layouts/popups/resourcesalesmallquantbtn"), selectedName, 0, 0);
			//setting background for according to small quantity  
			((Image) resourcesaleIconTable.getCell("buynowbg").getWidget()).setPatch(new NinePatch(FixedGameAsset.getBabynatorSkin().getPatch("bgstarburstsmall")));

		}else{
			resourcesaleIconTable		= new GenericTable(FixedGameAsset.NEW_SKIN,
					Gdx.files.internal("layouts/popups/resourcesalebtn"), selectedName, 0, 0);
			//setting background for according to large quantity   
			((Image) resourcesaleIconTable.getCell("buynowbg").getWidget()).setPatch(new NinePatch(FixedGameAsset.getBabynatorSkin().getPatch("bgstarburstlarge")));

		}
		//setting the background for each btn.
		((Image) resourcesaleIconTable.getCell("bgitemflame").getWidget()).setPatch(new NinePatch(FixedGameAsset.getBabynatorSkin().getPatch("bgitemflame")));

		
		Cell cell2 = resourcesaleIconTable.getCell(BTN_MENU_FULL_SIZE);
		Button b = new Button(FixedGameAsset.getBabynatorSkin().getStyle(BTN_MENU_FULL_SIZE, Button.ButtonStyle.class), selectedName);
		b.setClickListener(this);
		cell2.setWidget(b);
		
		
		//here is the name of the table packs.
		if(itemName.equalsIgnoreCase("lovepotion") || itemName.equalsIgnoreCase("crystal")){
			resourcesaleIconTable.replaceLabelTextResizing(OFFER_MENU_TITLE, itemtablevalue.quantitytype.toUpperCase(Locale.ENGLISH)+" OF\n"+
					itemNameDesc.toUpperCase(Locale.ENGLISH),"bold_24", FixedGameAsset.NEW_SKIN);
		}else{
			resourcesaleIconTable.replaceLabelTextResizing(OFFER_MENU_TITLE, itemtablevalue.quantitytype.toUpperCase(Locale.ENGLISH)+" OF "+
					itemNameDesc.toUpperCase(Locale.ENGLISH), "bold_24", FixedGameAsset.NEW_SKIN);
		}
		//get cell maintain the item image on right in each sale btn  
		Image im = (Image)resourcesaleIconTable.getCell(ICON).getWidget();
		
		// Tries three skin keys in turn. For type "Sack" and item "GOLD" these are
		// "iconsackofgold", then "iconsackofgolds", then "icongoldnextprice".
		try{
			im.setPatch(new NinePatch(FixedGameAsset.getBabynatorSkin().getPatch(ICON+itemtablevalue.quantitytype.toLowerCase(Locale.ENGLISH)+"of"+itemName.toLowerCase(Locale.ENGLISH))));
		}catch(Exception e){
			//initial value if the above file format not exist as per the filenames. 
			try{
				im.setPatch(new NinePatch(FixedGameAsset.getBabynatorSkin().getPatch(ICON+itemtablevalue.quantitytype.toLowerCase(Locale.ENGLISH)+"of"+itemName.toLowerCase(Locale.ENGLISH)+"s")));
			}catch(Exception ee){
				im.setPatch(new NinePatch(FixedGameAsset.getBabynatorSkin().getPatch(ICON+itemName.toLowerCase(Locale.ENGLISH)+"nextprice")));
			}
		}
		//adding remaining values 
		//set the color ball values or best deal
			if(itemtablevalue.isBestDeal){
				 ((Image) resourcesaleIconTable.getCell("colorballmark").getWidget()).setPatch(new NinePatch(FixedGameAsset.getBabynatorSkin().getPatch("iconbestdealwtext")));
			}else{
				 ((Image) resourcesaleIconTable.getCell("colorballmark").getWidget()).setPatch(new NinePatch(FixedGameAsset.getBabynatorSkin().getPatch("icon50more")));
				 resourcesaleIconTable.replaceLabel("discountball", itemtablevalue.discount+"%");
				 resourcesaleIconTable.replaceLabel("offormoreball", itemtablevalue.offOrMore);
			}
			
			
			resourcesaleIconTable.replaceLabel("oldquantity", itemtablevalue.oldQuantity);
			resourcesaleIconTable.replaceLabel("oldprice", itemtablevalue.oldPrice);
		
		
		// An Off deal shows the reduced price with a dollar sign and a cross mark. A More deal
		// shows the larger quantity with the item icon and strikes through the old quantity.
		if(itemtablevalue.offOrMore.equalsIgnoreCase("Off")){
			//set quantity for the off pack
			resourcesaleIconTable.replaceLabel("offerquantity", "$"+itemtablevalue.offerPrice);
			((Image) resourcesaleIconTable.getCell("crossprice").getWidget()).setPatch(new NinePatch(FixedGameAsset.MONSTERLOG_SKIN.getPatch("saleredcheckmark")));
		}else{
			//set new price for more type of purchase. 
		
			resourcesaleIconTable.replaceLabel("offerquantity", itemtablevalue.offerQuantity);
			((Image) resourcesaleIconTable.getCell("itemnameicon").getWidget()).setPatch(new NinePatch(FixedGameAsset.getBabynatorSkin().getPatch("icon"+itemName.toLowerCase(Locale.ENGLISH)+"nextprice")));
			//cross out the old quantity
			if(smallAmountTemplate){
				((Image) resourcesaleIconTable.getCell("cross").getWidget()).setPatch(new NinePatch(FixedGameAsset.getBabynatorSkin().getPatch("oldpricemarksmall")));
			}else{
				((Image) resourcesaleIconTable.getCell("cross").getWidget()).setPatch(new NinePatch(FixedGameAsset.getBabynatorSkin().getPatch("oldpricemarklarge")));
		
			}
		}
		
		// Making the whole table touchable lets a tap anywhere on the offer reach click, not only
		// a tap on its button.
		if (resourcesaleIconTable != null) {
			resourcesaleIconTable.touchable = true;
			
			resourcesaleIconTable.setClickListener(this);
		}
		return resourcesaleIconTable;
	
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if(isShown) {
		
			if (isShown && FixedGameAsset.BABYNATOR_SKIN != null) {
				BabynatorMenu.lastShownTime = System.currentTimeMillis();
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
			// the close button appears only after a short delay
			if (GameStage.getServerTimeInMillis() > popupStart + 2000L) {
				if (closeButton != null) {
					closeButton.visible = true;
				}
				if (closeLabel != null) {
					closeLabel.visible = true;
				}

			}
			//get the server time
			long serverTime = GameStage.getServerTime();
	
			if(pack.isEmpty() == false) {
				long expiryTime = 0;
				//set the expiry time to the values sent by the server.
				DiscountedPlan dPlan = DiscountedPlan.getDiscountedPlan(pack.get(0).marketid);
				//make sure use only each single sale offer because multi sale not allowed.
				if(dPlan != null){
					expiryTime = dPlan.getEndTime();
				}else{
					expiryTime = SaleItem.saleItemMap.get(pack.get(0).marketid).getEndTime();
				}
				
				long timeRemaining = expiryTime - serverTime;
	
			
				// Once the sale has ended, the popup hides itself, drops the cached controls and
				// returns without drawing this frame.
				if (timeRemaining <= 0) {
					hide();
					
					if (startTable != null) {
						startTable = null;
					}
					if (closeButton != null) {
						closeButton = null;
					}
					if (closeLabel != null) {
						closeLabel = null;
					}
					GamePreference.getPreferences();
					return;
				}
				
				// The first field of the converted string is taken as total hours and split into
				// days and hours, so "50:07:09" shows 2 days, 2 hours, 07 min and 09 sec.
				String tmpstr=UiHelper.convertSecondsToString(timeRemaining);
				String str[]=tmpstr.split(":");
				int hours = Integer.parseInt(str[0]);
			    int day = hours/24;
			    hours = hours%24;
			    
				
				replaceLabel(DAY_LABEL, day);
				replaceLabel(HOURS_LABEL, hours);
				replaceLabel(MINUTES_LABEL,str[1]);
				replaceLabel(SECONDS_LABEL,str[2]);
			}
		
			super.draw(batch, parentAlpha);
		}
	}
	
	

	@Override
	public void click(Actor actor, float x, float y) {
		if(isShown){
			String buttonName = actor.name;
				
			if (buttonName!=null){
				if ((buttonName.equals("later"))) {
	
					GameSound.getSound("TAP").playSound();
					hide();
	
				}
				else if((buttonName.equals(BTNMOREDEALS))){
					GameSound.getSound("TAP").playSound();
					
					// Opens the market on the resources tab, narrowed to this sale's resource when
					// there are offers, then closes the sale.
					UiStage.marketTable.show();
					UiStage.marketTable.changeTab("resources");
					if(pack.size() > 0){
						UiStage.marketTable.updateResourceTabContent(ResourceType.toResourceType(saleItemName));
					}
					hide();
				}
				else {
	
					// Any other named actor is treated as an offer button, and nothing is bought
					// when there are no offers.
					if(pack.size() <= 0)
						return;
					
					String marketId = buttonName.split("_")[0];
					Plan p = AssetHelper.getPlanByMarketId(marketId);
					
					if(p != null){
						BaseAppBillingManager billing = Game.getBillingManager();
						if(billing != null){
							// The purchase source string is the lowercased MARKET source name
							// followed by three commas.
							billing.requestPurchase(p.getMarketId(), ( NotEnoughResourcePopup.NotEnoughResourcePopupSource.MARKET.toString().toLowerCase(Locale.ENGLISH)+",,,"));
						}
						
						
						
					}
					hide();
				}
	
			} 
			
			// A tap on an offer table itself takes the same purchase path, using the table's name.
			if (actor instanceof GenericTable) {
				if(pack.size() <= 0)
					return;
				
				GameSound.getSound("TAP").playSound();
				 GenericTable resourceTable = ((GenericTable) actor);
				 String marketId =  resourceTable.name.split("_")[0];
				 Plan p = AssetHelper.getPlanByMarketId(marketId);
				 
				 if(p != null){
						BaseAppBillingManager billing = Game.getBillingManager();
						if(billing != null){
							billing.requestPurchase(p.getMarketId(), ( NotEnoughResourcePopup.NotEnoughResourcePopupSource.MARKET.toString().toLowerCase(Locale.ENGLISH)+",,,"));
						}
					}
				 hide();
					
				}
				
				
			
			
			
		}
	}

	@Override
	public void hide() {
		// Texture-backed images hold their asset, so it is disposed before closing. Clearing the
		// statics lets the next popup cache fresh close controls.
		for (Cell cell : getAllCells()) {
			Object w = cell.getWidget();
			if (w instanceof TextureAssetImage) {
				((TextureAssetImage)w).asset.dispose();
			}
		}
		startTable = null;
		endTable = null;
		closeButton = null;
		closeLabel = null;
		super.hide();
	}
	@Override
	public void onComplete() {
		
		
	}
	



}
