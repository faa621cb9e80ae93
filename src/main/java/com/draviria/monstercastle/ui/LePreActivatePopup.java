/*
 * Builds a scrolling popup that previews an LeActive collection before it is activated. It shows
 * the collection's heading, text, gold cost, background and icon, then one row for each market
 * item found among its monster ids, with a currently breeding item moved to the top. Every draw
 * call refreshes the monster rows: it swaps in their description, hides their timer, and hides
 * buying once the asset's end time has passed. The same call recomputes the day, hour, minute and
 * second countdown to the LeActive's end time. The close cell hides the popup, the activate button
 * opens LeActivateConfirmationPopup, and a row's buy button purchases that asset with the
 * collection quest as its source.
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
import com.draviria.monstercastle.db.DailyNewsItem;
import com.draviria.monstercastle.db.DbObjectCache;
import com.draviria.monstercastle.db.LeActive;
import com.draviria.monstercastle.db.SaleItem;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LePreActivatePopup extends Popup implements ClickListener 
{

	private static final String CLASS_NAME = "DailyNewsPopup";
	private static final String CLOSE_BUTTON = "close";
	private static final String MONSTER_ICON = "monstericon";
	private static final String MONSTER_QUEST_ICON = "iconmonstercheck";
	private static final String MONSTER_UNCHECKED_QUEST_ICON = "iconmonsteruncheck";
	private static final String OFFER_ENDS_IN = "Offer ends in:";
	private static final String BREEDING_OVER = "BREEDING OVER!";
	private static final String BREEDING_ENDS_IN = "Breeding ends in: ";
	private static final String DAY_LABEL = "day";
	private static final String HOURS_LABEL = "hr";
	private static final String QUANTITY_LABEL = "quantity";
	private static final String ITEM_LABEL = "item";
	private static final String SECONDS_LABEL = "sec";
	private static final String MINUTES_LABEL = "min";
	private static final String PANE_CELL = "panecell";
	private static final String TIMER = "timer";
	private static final String LOCK_BAR = "lockbar";
	private static final String MESSAGE = "message2";
	private static final String DESCRIPTION = "description";
	private static final String QUEST_ICON = "questicon";
	private static final String HEADING = "heading";
	private static final String LIMITED_EDITION_BANNER = "limitededitionicon";
	private static final String COLLECTION_QUEST = "collection_quest";
	private static final String DAILY_NEWS_SOURCE="daily_news";
	private static final String ASSET_MARKET_IMAGE="marketimage";
	private static final String LOCK_IMAGE="iconmenudailynewsgreyout";
	private static final String label1 ="DON'T MISS THESE";
	private static final String label2 ="GREAT DEALS!";
	private static final String SALE_ICON = "sale_icon";
	private static final String ACTIVATE_BUTTON = "activatebutton";
	
	
	
	private UiStage uistage = null;
	private GenericTable paneTable; 
	private FlickScrollPane pane = null;
	private Cell paneCell = null;
	private Map<String,DailyNewsItem> assetIdToNewsItemMap = new HashMap<String, DailyNewsItem>();
	
	
	public LeActive leactive;
	
	public LePreActivatePopup(UiStage uistage ,LeActive leactive ) 
	{
		super(FixedGameAsset.NEW_SKIN, "layouts/popups/lepreactivePopup", FixedGameAsset.LEVEL_UP_POPUP);
		setClickListener(this);
		this.leactive = leactive;
		this.uistage = uistage;
		// The pane must exist before refresh, because populateItems places the item list inside
		// it; disabling the first axis while leaving the second enabled allows only vertical
		// scrolling.
		pane = new FlickScrollPane();
		paneCell = getCell(PANE_CELL).setWidget(pane);
		pane.setScrollingDisabled(true,false);
		refresh();
	}
	
	/**
	 * Returns whether the popup was shown; the popup and its item rows are built even when
	 * ispreactive is not 1 and nothing is shown.
	 */
	public static boolean  getInstance(UiStage uistage , LeActive  leActive)
	{
		boolean inShown =  true;
		LePreActivatePopup popup = new LePreActivatePopup(uistage ,leActive);
		if (leActive.ispreactive == 1) {
			popup.show();
		}else{
			inShown =false;
		}
		return inShown;
	}
	
	public void refresh()
	{
		populateItems();
	}
	
	/**
	 * Hides the layout's button and puts a new button with the same style, named ACTIVATE_BUTTON
	 * and wired to this popup's click, into the same cell; returns null when the layout has no
	 * such cell.
	 */
	public Button renameBuyButton()
	{
		Cell oldbuycell = getCell(ACTIVATE_BUTTON);
		Button newbuybutton = null ;
		if(oldbuycell != null)
		{
			Button oldbuybutton = (Button)oldbuycell.getWidget();
			oldbuybutton.visible = false;
			Button.ButtonStyle style = oldbuybutton.getStyle();
			newbuybutton = new Button(style,ACTIVATE_BUTTON);
			oldbuycell.setWidget(newbuybutton);
			newbuybutton.setClickListener(this);
		}
		return newbuybutton;
	}
	
	public String getLeBgImagePath(){
		return "ui/NewFixedAsset/bannerbgpreactivate.png";
	}
	private void populateItems()
	{
		replaceLabelTextResizing(HEADING,leactive.getName().toUpperCase(Locale.ENGLISH),"bold_24",FixedGameAsset.NEW_SKIN);
		replaceLabelAlignCenter(DESCRIPTION, leactive.chicletText);
		replaceLabelAlignCenter(QUANTITY_LABEL, leactive.goldCost);
		((Image)getCell("lebgimage").getWidget()).setPatch(new NinePatch(new TextureRegion(new Texture(Gdx.files.internal(getLeBgImagePath())), 398, 148)));
		renameBuyButton();
		Image imicon = new Image(FixedGameAsset.NEW_SKIN.getResource("iconpreactive", NinePatch.class));
		getCell("leicon").setWidget(imicon);
		
		// The quest icon is set only when its texture is already loaded; a loaded asset with a
		// null texture returns from populateItems here, so the item list is never built.
		final Cell questIconCell = this.getCell(QUEST_ICON);
		if(questIconCell!=null){
			GameAssetManager.TextureAsset tAsset = GameAssetManager.TextureAsset.getTextureAsset(leactive.getPopupImagePath(), true);
			if(tAsset.isLoaded()){
				if(tAsset.getTexture()==null)
					return;

				Image image = new Image(new TextureRegion(
						tAsset.getTexture(),
						80,
						80));
				
				questIconCell.setWidget(image);
			}
		}
		
		
		paneTable = new GenericTable();
		paneTable.padTop(6).align("top");
		
		long serverTime =GameStage.getServerTime();
		List<Actor> tableList = new ArrayList<Actor>();
		Actor currentActiveBreed = null;
		// An id with no market item or no asset is skipped, so the list can hold fewer rows than
		// the collection has ids.
		for(String assetId : leactive.getMonsterIds()) 
		{
			MarketItem mItem = MarketTable.getCategoryItem(AssetHelper.getAsset(assetId));
			if(mItem != null)
			{
				String id = ((MarketItem)mItem).id;
				Asset defaultAsset =AssetHelper.getAsset(id);
				if(defaultAsset!= null)
				{
					Asset asset = getUpdatedAsset(defaultAsset,id);
					
					Actor itemActor = getTable(asset, mItem, false);
					// the monster currently breeding is listed first
					if(currentActiveBreed==null && serverTime >asset.getStartTime()&&serverTime <((MonsterItem)mItem).breedingEndTime){
						// Only the first item inside its breeding window is held back; any later
						// one falls to the else branch and keeps its list order.
						currentActiveBreed =itemActor;
					}else{
						tableList.add(itemActor);
					}
				
				}
			}
		}
		
		// The held-back breeding row is added first and every other row follows in the order the
		// ids were read.
		if(currentActiveBreed !=null){
			paneTable.add(currentActiveBreed);
			paneTable.row();
		}
		for(Actor eachActor: tableList){
			paneTable.add(eachActor);
			paneTable.row();
		}
		pane.setWidget(paneTable);
	}


	/**
	 * Lab assets are looked up by name in the labs map and can come back null when the name is
	 * absent; every other category returns the asset unchanged.
	 */
	private static Asset getUpdatedAsset(Asset defaultAsset, String assetName) {
		Asset asset;
		if(defaultAsset.getAssetCategory().id.equals("labs"))
		{
			Map<String,Asset> labAssetsMap = LabItem.getLabsAssets();
			asset = labAssetsMap.get(assetName);
		}else{
			asset = defaultAsset;
		}
		return asset;
	}


	/**
	 * Names each row table after the asset id, which draw later uses to find the asset again;
	 * taskComplete chooses the checked or unchecked quest icon, and populateItems always passes
	 * false.
	 */
	private Actor getTable(Asset asset, MarketItem item, boolean taskComplete)
	{
		GenericTable itemTable = null;
		if(asset == null)
		{
			itemTable = null;
		}else{
			itemTable = new GenericTable(asset.id,this.getTableLayout().skin,Gdx.files.internal("layouts/popups/lepreactiveItem"));
			//need to get a better reference
			MarketTable.getInstance(uistage);
			MarketItem mItem =MarketTable.getCategoryItem(asset);
			
			if(!asset.isLimitedEdition())
			{
				Cell limitededitioncell = itemTable.getCell(LIMITED_EDITION_BANNER);
				if(limitededitioncell != null)
				{
					((Image)limitededitioncell.getWidget()).visible=false;
				}
			}
			// The sale price worked out for this row is stored back on the shared market item.
			mItem.salePrice = SaleItem.handleSaleItems(itemTable, asset, mItem);
			itemTable.replaceLabel(ITEM_LABEL, asset.name);
			String defaultMessage = OFFER_ENDS_IN;
			// The message stays "Offer ends in:" unless the asset is a monster and the server time
			// lies strictly between its start time and its breeding end time.
			if ("monsters".equals(asset.assetCategory.id))
			{
				if(GameStage.getServerTime()>asset.getStartTime() && GameStage.getServerTime()<((MonsterItem)mItem).breedingEndTime)
				{
				   defaultMessage = BREEDING_ENDS_IN;
				}
			}
			itemTable.replaceLabel(MESSAGE, defaultMessage);		
			
			
			MarketTable marketTable = MarketTable.getInstance(uistage);
			MarketTable.getInstance(uistage);
			// The buy button comes from MarketTable, but its listener is set to this popup so its
			// clicks reach this class's click method.
			Button button = marketTable.renameBuyButton(itemTable, MarketTable.getCategoryItem(asset));
			button.setClickListener(this);
			// The cost shown comes from the market item looked up for the asset, while the
			// currency icon follows the type of the item passed in.
			int cost = mItem.quantity;
			ResourceType type = item.type;
			
			UiHelper.updateSmallCurrencyIcon(itemTable, type, this.getTableLayout().skin);
			if(mItem instanceof MonsterItem)
			{
				UiHelper.addMonsterMarketImage(itemTable, mItem, MonsterAge.ADULT);
			}else{
				UiHelper.addMarketImage(itemTable, mItem);
			}
			scaleMarketImage(itemTable, mItem);
			itemTable.replaceLabel(QUANTITY_LABEL, cost);
			
			// A limited-edition asset whose start time is still in the future gets the coming-soon
			// lock overlay.
			if(asset.isLimitedEdition() && asset.getStartTime() > GameStage.getServerTime())
			{
				addComingSoon(itemTable);				
			}
			
			final Cell monsterIconCell = itemTable.getCell(MONSTER_ICON);
			final Image im = ((Image)monsterIconCell.getWidget()) ; 
			if(taskComplete){
				im.setPatch(FixedGameAsset.MONSTERLOG_SKIN.getPatch(MONSTER_QUEST_ICON));
			}else{
				im.setPatch(FixedGameAsset.MONSTERLOG_SKIN.getPatch(MONSTER_UNCHECKED_QUEST_ICON));
			}
	
		}
		return itemTable;
	}
	
	/**
	 * Sizes the image cell to 95% of the resolved image size, so a 200 by 100 image gets a 190 by
	 * 95 cell; monsters use their adult menu image instead of the market image.
	 */
	private void scaleMarketImage(GenericTable itemTable, MarketItem item ){
		Cell cell = itemTable.getCell(ASSET_MARKET_IMAGE);
		Image widget = (Image)cell.getWidget();
		
		String imagePath = item.getMarketImagePath();
	
		if(item instanceof MonsterItem){
			imagePath = ((MonsterItem)item).getMonsterMenuImagePath(MonsterAge.ADULT);
		}
		
		float scale = 0.95f;
		cell.width((int)(ImageResolver.getMarketImageWidth(imagePath) * scale));
		cell.height((int)(ImageResolver.getMarketImageHeight(imagePath) * scale));
	
	}
	
	@Override
	public void click(Actor actor, float x, float y) 
	{
		if(isShown)
		{
			// A non-null cell means the close or activate control of the popup's own layout;
			// buttons inside the item rows fall to the else branch.
			final Cell cell = this.getCell(actor);
			if (cell != null) {
				if (cell.getName().equals(CLOSE_BUTTON)) 
				{
						GameSound.getSound("TAP").playSound();
						hide();
				} else if(cell.getName().equalsIgnoreCase(ACTIVATE_BUTTON)) {
					hide();
					LeActivateConfirmationPopup.getInstance( leactive );
				}
			}else{
				if(actor instanceof Button)
				{
					Button button = (Button)actor;
					GameSound.getSound("TAP").playSound();
					Gdx.app.log(CLASS_NAME, "Got a click on news market item with name = "+button.name);

					if (button.name.equalsIgnoreCase(ACTIVATE_BUTTON))
					{
						hide();
						LeActivateConfirmationPopup.getInstance( leactive );
					}
					Asset defaultAsset =AssetHelper.getAsset(button.name);
					Asset asset = null;
					if(defaultAsset.getAssetCategory().id.equals("labs"))
					{
						Map<String,Asset> labAssetsMap = LabItem.getLabsAssets();
						// All digits are removed from a lab button's name before the lookup, so
						// "abc12" is looked up as "abc".
						String labName = button.name.replaceAll("[0-9]", "");
						asset = labAssetsMap.get(labName);
					}else{
						asset = defaultAsset;
					}
					purchase(asset);
					hide();
				}
			}
		}
	}


	/**
	 * Marks the item as not bought from the market before onPurchase runs, then sets its source to
	 * the collection quest.
	 */
	private void purchase(Asset asset) 
	{
		MarketItem mItem =MarketTable.getCategoryItem(asset);
		mItem.isPurchasedFromMarket = false;
		mItem.onPurchase();
		mItem.setSource(COLLECTION_QUEST);
	}
	
	@Override
	protected void setDimensions() {
		pad(0);
		// The popup has a fixed size of 464 by 778.
		width = 464f;
		height = 778f;
		resetCoordinates();
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// Without a pane the popup draws without refreshing any rows or the countdown.
		if(pane == null)
		{
			super.draw(batch, parentAlpha);
		}
			else
			{
				long serverTime = GameStage.getServerTime();
				if(paneTable != null)
				{
					// Runs on every frame; each row's asset is fetched by the asset id stored as
					// the row table's name.
					for(Iterator<Actor> iterator = paneTable.getActors().iterator(); iterator.hasNext();)
					{
						Asset asset;
						Actor actor = iterator.next();
						GenericTable itemTable = (GenericTable)actor;
						 asset = DbObjectCache.getInstance(Asset.class, itemTable.name);
						long remainingTime = 0;
						if(asset.isLimitedEdition())
						{
							if("monsters".equals(asset.assetCategory.id))
							{
								remainingTime = ((MonsterItem)MonsterItem.getInstance(asset)).breedingEndTime - serverTime;
							}else{
								remainingTime = asset.getEndTime() - serverTime;
								
							}
						}
						// Monster rows show their description in the wrapped label in place of the
						// offer message, and their timer is hidden.
						if("monsters".equals(asset.assetCategory.id))
						{
							itemTable.replaceLabel(MESSAGE, asset.description);
							Label label = (Label)itemTable.getCell(MESSAGE).getWidget();
							label.setStyle(FixedGameAsset.NEW_SKIN.getStyle("dailynewscongrats", Label.LabelStyle.class));
							label.setWrap(true);
							label.setAlignment(1, 1);
							((Actor)itemTable.getCell(TIMER).getWidget()).visible=false;
							// Once the asset's end time has passed, the buy and cost widgets are
							// hidden and no longer touchable.
							if(asset.getEndTime() < serverTime)
							{
								Actor itembuy = (Actor)itemTable.getCell("itembuy").getWidget();
								Actor itemcost = (Actor)itemTable.getCell("itemcost").getWidget();
								itembuy.visible = false;
								itembuy.touchable = false;
								itemcost.visible = false;
								itemcost.touchable = false;
							}
						}
					}
				}
				// Remaining seconds are clamped to zero, and the converted string is split on ':'
				// with hours first; an hours field of 50 gives 2 days and 2 hours.
				int timeLeft = (int)(((LeActive)leactive).getEndTime()-serverTime);
				timeLeft = Math.max(timeLeft, 0);
				String time = UiHelper.convertSecondsToString(timeLeft);
				String[] times  = time.split(":");
				int hours = Integer.parseInt(times[0]);
				
			    int days = hours/24;
				hours = hours%24;
				replaceLabel(DAY_LABEL,days);
				replaceLabel(HOURS_LABEL, hours);
				replaceLabel(MINUTES_LABEL, times[1]);
				replaceLabel(SECONDS_LABEL, times[2]);
				super.draw(batch, parentAlpha);
			}
		}
	
	
	/**
	 * Stacks a stretched lock image and the text "COMING SOON!" at 90% opacity in a 390-wide bar
	 * inside the row's lockbar cell, then hides the row's timer and message.
	 */
	public void addComingSoon(GenericTable assetTable)
	{
			Table lockbarTable = new Table();
			final Stack lock = new Stack();
			Table textTable = new Table();

			Label textLabel = new Label("COMING\n SOON!", "bold_24", Color.WHITE, FixedGameAsset.NEW_SKIN);
			textTable.add(textLabel).align(1).padLeft(70);
			textTable.row();
 			Image im = new Image(FixedGameAsset.MONSTERLOG_SKIN.getPatch(LOCK_IMAGE))
 			{
 				@Override
 				public boolean touchDown(float x, float y, int pointer) 
 				{
 					// Returns the image's touchable flag, so it claims touch-downs while it is
 					// touchable.
 					return touchable;
 				}
 			};
 			im.setScaling(Scaling.stretch);
 			
 			lock.addActor(im);
 			lock.addActor(textTable);
			lock.touchable = true;
			lock.color.a =0.9f;
			lockbarTable.clear();
			lockbarTable.add(lock).width(390);

			Cell cell = assetTable.getCell(LOCK_BAR);
			if(cell != null)
			{
				cell.setWidget(lockbarTable);
			}

			cell = assetTable.getCell(TIMER);
			if(cell != null)
			{
				Actor actor = ((Actor)cell.getWidget());
				actor.visible = false;
			}

			cell = assetTable.getCell(MESSAGE);
			if(cell != null)
			{
				Actor actor = ((Actor)cell.getWidget());
				actor.visible = false;
			}
	}
	
}
