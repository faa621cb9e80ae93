/*
 * Offers to finish a running timed activity at once for gold: construction, expansion, breeding,
 * hatching, crystal growth, babynating, or an event in a game room. One instance lives in the
 * static popup field. getInstance stores the finish time and the timer flag, then calls setActor,
 * which picks the heading, fills the labels, prices the speed-up and shows the popup. draw runs
 * every frame: it updates the countdown and the price, and it closes the popup once the finish
 * time has passed. click charges the gold, stops loading on GameStage's selected room or
 * expansion, and sends a SPEEDUP action to the server. hideClose clears the state and that
 * selection; hidePopup taps the actor after a successful speed-up and drops the static instance.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.backend.ServerAction;
import com.draviria.general.BaseActor;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.actors.Babynator;
import com.draviria.monstercastle.actors.Boundary;
import com.draviria.monstercastle.actors.CrystalGenerator;
import com.draviria.monstercastle.actors.GameRoom;
import com.draviria.monstercastle.actors.Monster;
import com.draviria.monstercastle.actors.Nursery;
import com.draviria.monstercastle.actors.RomanceRoom;
import com.draviria.monstercastle.actors.Room;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.GameParameter;
import com.draviria.monstercastle.db.SaleItem;
import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.db.quests.ResourceActivityTaskType;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.gamecircle.GameAchievement;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

import java.util.Locale;

public class FinishTimePopup extends Popup implements IClickListener 
{
	private String heading = "";
	private String description = "";
	public BaseActor actor;
	public AssetState state;
	public long finishTime = 0;
	private UiStage uistage = null;
	public final static String CLOSE_BUTTON = "close";
	/**
	 * Set when click stopped loading on a selected room or expansion; hidePopup reads it to tap
	 * the actor, then resets it.
	 */
	private boolean success = false;
	/**
	 * When false, the countdown label is not refreshed, and a Boundary actor gets the "expansion
	 * in progress" wording.
	 */
	private boolean showTimer = true;

	
	public final static String FINISH_EXPANSION_HEADING = "FINISH EXPANSION";
	public final static String FINISH_CONSTRUCTION_HEADING = "FINISH CONSTRUCTION";
	public final static String FINISH_EXPANSION__DESC = "Expansion will finish in:";
	public final static String FINISH_CONSTRUCTION__DESC = "Construction will finish in:";
	public final static String ONLY_ONE_EXPANSION_HEADING = "EXPANSION IN PROGRESS";
	public final static String ONLY_ONE_EXPANSION_DESC = "You have an expansion in progress! Finish now with Gold!";
	
	private static final String FINISH_BABYNATING_HEADING = "FINISH NOW";
	private static final String FINISH_BABYNATING_DESC = "Babynation will finish in:";
	
	private static final String FINISH_BREEDING_HEADING = "FINISH BREEDING";
	private static final String FINISH_BREEDING_DESC = "Breeding will finish in:";
	
	private static final String FINISH_CRYSTAL_GENERATION_HEADING = "FINISH CRYSTALS";
	private static final String FINISH_CRYSTAL_GENERATION_DESC = "Crystal growth will finish in:";
	
	private static final String FINISH_INCUBATION_HEADING = "FINISH HATCHING";
	private static final String FINISH_INCUBATION__DESC = "Hatching will finish in:";
	
	private static final String GAMEEVENT_IN_PROGRESS = "EVENT IN PROGRESS";
	private static final String GAMEEVENT_DESC = "Event will end in:";
	
	private static final String SELL_BUTTON_WIDGET = "sellWidget" ;
	
	public static final String FINISH_BUTTON = "finish" ;
	
	
	public static FinishTimePopup popup = null;
	
	/**
	 * This constructor sets no click listener and leaves uistage null, unlike the private one used
	 * by getInstance.
	 */
	public FinishTimePopup(Skin skin, String layout, GameAssetManager.TextureAsset asset)
	{
		super(skin, layout, asset, "speeduppopup");
	}
	
	private FinishTimePopup(UiStage uistage)
	{
		super(FixedGameAsset.NEW_SKIN, "layouts/popups/finishTimePopup", FixedGameAsset.BIG_POPUP, "speeduppopup");
		setListener(this);
		this.uistage = uistage;
	}
	
	/**
	 * Only forgets the static instance; it does not hide it.
	 */
	public static void dispose()
	{
		popup = null;
	}
	
	public static FinishTimePopup getInstance(UiStage uistage, long finTime, BaseActor actor, AssetState state)
	{
		return getInstance(uistage, finTime, actor, state, true);
	}
	
	/**
	 * finishTime and showTimer must be set before setActor. setActor prices the speed-up from
	 * finishTime, and setHeadingDescription reads showTimer for Boundary actors.
	 */
	public static FinishTimePopup getInstance(UiStage uistage, long finTime, BaseActor actor, AssetState state, boolean showTimer)
	{
		if(popup == null)
		{
			popup = new FinishTimePopup(uistage);
		}
		
		popup.finishTime = finTime;
		popup.showTimer = showTimer;
		popup.setActor(actor, state);
		return popup;
	}
	
	public static void reInitialize()
	{
		if(popup != null)
		{
			// Reapplies a skin to the held instance only; when none is held, nothing happens.
			popup.setSkin(UiHelper.getSkin("skin/newskin2"));
		}
	}

	@Override
	protected void setDimensions()
	{
		pad(0);
		width = Config.SMALL_POPUP_WIDTH;
		height = Config.SMALL_POPUP_HEIGHT;
		resetCoordinates();	
	}
	
	public void setActor(BaseActor actor, AssetState state)
	{
		this.actor = actor;
		this.state = state;
		setHeadingDescription();
		String iconPath="";
		
		if(state.asset.minLevel > Config.ASSET_VISIBILITY_LEVEL)
		{
			iconPath = Game.storagePath;
		}
		
		UiHelper.addMarketImage(this, actor.marketObj.getMarketThumbnailAsset(state));
		replaceLabelTextResizing("heading", heading, "bold_24", FixedGameAsset.NEW_SKIN);
		replaceLabel("label", description);
		
		// Milliseconds left are turned into whole seconds by integer division; for example, 90500
		// ms left becomes 90 s.
		handleSpeedup((finishTime - GameStage.getServerTimeInMillis())/1000);
		
		// A loaded GameRoom means an event is running. The sell cell gets an OKAY button and the
		// cost bar is emptied, and the "okay" click then only plays a tap and closes.
		if ( actor instanceof GameRoom && ((GameRoom)actor).isLoaded()){
			GenericButton okayWidget = new GenericButton("okay", getTableLayout().skin, "OKAY");
			okayWidget.setListener(this);
			// 8 aligns the button to the left
			getCell(SELL_BUTTON_WIDGET).setWidget(okayWidget).align(Integer.valueOf(8)).padLeft(-110);
			getCell("costbar").setWidget(new Table());
			
		}
		
		show();
	}

	/**
	 * When the cap lowers the price, the uncapped price is shown in the checked-quantity cell with
	 * a red check mark, next to the capped price. Otherwise both of those cells are emptied.
	 */
	public void handleSpeedup(long timeLeftInSeconds)
	{
		int originalQuantity = getSpeedUpCostActual(timeLeftInSeconds);
		int newQuantity = getSpeedUpCost(timeLeftInSeconds);
		Cell checkedQuantityCell = getCell(SaleItem.CHECKED_QUANTITY);
		Cell redMarkCell = getCell(SaleItem.CHECK_MARK);
		if(originalQuantity > newQuantity)
		{
			if (redMarkCell != null) 
			{
				Image image = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource("saleredcheckmark", NinePatch.class));
				redMarkCell.setWidget(image);
			}
			replaceLabelAlignCenter(SaleItem.CHECKED_QUANTITY, originalQuantity);
			((Actor) checkedQuantityCell.getWidget()).visible = true;
		}
		else
		{
			unsetCell(checkedQuantityCell);
			unsetCell(redMarkCell);
		}
		replaceLabel(SaleItem.QUANTITY, newQuantity);
	}
	
	/**
	 * Cost is floor(rate × hours left) + 1. With a rate of 4 and 5400 s left (1.5 h), that is
	 * floor(6.0) + 1 = 7. With 0 s left, the cost is still 1.
	 */
	public Integer getSpeedUpCostActual(long timeLeftInSeconds)
	{
		return (int)Math.floor(GameParameter.getHourToGoldConversionRate() * (((float)timeLeftInSeconds)/3600))+1;
	}
	
	public Integer getSpeedUpCost(long timeLeftInSeconds)
	{
		// The cost is limited by the speed-up cap; for example, an actual cost of 30 with a cap of
		// 20 charges 20, and handleSpeedup shows 30 beside it.
		return Math.min(getSpeedUpCostActual(timeLeftInSeconds), GameParameter.getSpeedupCap());
	}

	@Override
	public void click(String buttonName)
	{
		// Clicks that arrive while the popup is not shown are ignored.
		if(!isShown)
		{
			return;
		}
		
		
		
		ResourceType type = ResourceType.GOLD;
		
		// Only the finish button charges gold; every other button plays a tap and closes.
		if(FINISH_BUTTON.equals(buttonName))
		{
			GameSound.getSound("TAP").playSound();
			// With no state, for example after hideClose has cleared it, nothing is charged, but
			// loading is still stopped and SPEEDUP is still sent.
			if(state != null)
			{
				long timeLeftInSeconds = (finishTime - GameStage.getServerTimeInMillis())/1000;
				int quantity = getSpeedUpCost(timeLeftInSeconds);
				// The shortfall is the price minus the gold held. With a price of 7 and 5 gold,
				// the shortfall is 2, which opens NotEnoughResourcePopup. The early return leaves
				// this popup open and skips hideClose.
				long requiredSkippingCost = quantity - UserResource.get(type);
				if(requiredSkippingCost > 0)
				{
					NotEnoughResourcePopup.getInstance(UiStage.uiStage, type , requiredSkippingCost, 
							NotEnoughResourcePopup.NotEnoughResourcePopupSource.SPEED_UP, ((MarketItem)actor.marketObj).id, "" ,actor.state.name);
					
					
					return;
				}			
				UserResource.consume(type, quantity);
				GameAchievement.notify(ResourceType.GOLD, ResourceActivityTaskType.HIGH, quantity);
				// Any exception from refreshing the asset is swallowed, so the speed-up goes on
				// regardless.
				try{
					state.asset.refresh();
				}catch(Exception e){}
			}

			// The elapsed time is measured from the loading start of the selected room, or else of
			// the selected expansion. If neither is selected, success stays false, so hidePopup
			// will not tap the actor.
			long elapsedTimeInMSec = GameStage.getServerTimeInMillis();
			
			if(GameStage.selectedRoom != null)
			{
				elapsedTimeInMSec -= GameStage.selectedRoom.loadingStartTime;
				GameStage.selectedRoom.stopLoading();
				success = true;
			}
			else if(GameStage.selectedExpansion != null)
			{
				elapsedTimeInMSec -=GameStage.selectedExpansion.loadingStartTime;
				GameStage.selectedExpansion.stopLoading();
				success = true;
			}
			
			actor.elapsedTime = (elapsedTimeInMSec/1000);
			// For a Nursery holding monsters, the speed-up is sent for its first monster, which is
			// given the nursery's elapsed time. An empty nursery, or any other actor, is sent as
			// itself.
			if(actor instanceof Nursery)
			{
				Nursery nursery = (Nursery)actor;
				if(!nursery.monsters.isEmpty())
				{
					Monster monster = nursery.monsters.get(0);
					monster.elapsedTime = actor.elapsedTime;
					// The resource diff is taken after the gold has been consumed, so the server
					// receives the charge with the action.
					ServerApi.takeAction(ServerAction.SPEEDUP, monster , UserResource.getDiffResources());
				}
				else
				{
					ServerApi.takeAction(ServerAction.SPEEDUP, actor , UserResource.getDiffResources());
				}
			}
			else
			{
				ServerApi.takeAction(ServerAction.SPEEDUP, actor , UserResource.getDiffResources());
			}
		}
		else
		{
			GameSound.getSound("TAP").playSound();
		}
		hideClose();
	}

	@Override
	public void hideClose()
	{
		super.hide();
		state = null;
		GameStage.selectedRoom = null;
		GameStage.selectedExpansion = null;
	}

	/**
	 * When the finish time passes while one is set, the popup closes and finishTime is set to 0,
	 * so this branch runs only once; a finishTime of 0 means nothing is pending. Until then, the
	 * countdown and the price are recomputed every frame.
	 */
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) 
	{
		super.draw(batch, parentAlpha);
		long timeLeft = finishTime - GameStage.getServerTimeInMillis();
		if( timeLeft <= 0)
		{
			if(finishTime > 0)
			{
				if(isShown)
				{
					hide();
				}
				else
				{
					hidePopup();
				}
				GameStage.selectedRoom = null;
				GameStage.selectedExpansion = null;
				finishTime = 0;
			}
		}
		else
		{
			
			if(showTimer)
			{
				replaceLabel("time", UiHelper.convertSecondsToString(timeLeft/1000));
			}
			handleSpeedup(timeLeft/1000);
		}
	}
	
	/**
	 * The in-progress checks run in order, and the first match returns. The Room and Boundary
	 * checks do not return, so for an actor that is both, the Boundary text wins. If nothing
	 * matches, heading and description keep their earlier values.
	 */
	private void setHeadingDescription()
	{
		if(actor instanceof Nursery )
		{
			Nursery nursery =  (Nursery)actor;
			if(nursery.incubationInProgress())
			{
				heading = FINISH_INCUBATION_HEADING;
				description = FINISH_INCUBATION__DESC;
				return;
			}
		}
		
		if(actor instanceof CrystalGenerator )
		{
			CrystalGenerator generator =  (CrystalGenerator)actor;
			if(generator.crystalGenerationInProgress())
			{
				heading = FINISH_CRYSTAL_GENERATION_HEADING;
				description = FINISH_CRYSTAL_GENERATION_DESC;
				return;
			}
		}
		
		if(actor instanceof RomanceRoom )
		{
			RomanceRoom romanceRoom =  (RomanceRoom)actor;
			if(romanceRoom.breedingInProgress())
			{
				heading = FINISH_BREEDING_HEADING;
				description = FINISH_BREEDING_DESC;
				return;
			}
		}
		
		if(actor instanceof Babynator )
		{
			Babynator babynator =  (Babynator)actor;
			if(babynator.babynatingInProgress())
			{
				heading = FINISH_BABYNATING_HEADING;
				description = FINISH_BABYNATING_DESC;
				return;
			}
		}
		
		if(actor instanceof GameRoom)
		{
			GameRoom gameRoom =  (GameRoom)actor;
			if(gameRoom.isLoaded())
			{
				// An event heading uses the upper-cased state name, with a generic title when
				// there is no state.
				if(state != null)
				{
					heading = state.name.toUpperCase(Locale.ENGLISH);
				}
				else
				{
					heading = GAMEEVENT_IN_PROGRESS;
				}
				description = GAMEEVENT_DESC;
				return;
			}
		}
		
		
		if(actor instanceof Room)
		{
			heading = FINISH_CONSTRUCTION_HEADING;
			description = FINISH_CONSTRUCTION__DESC;
		}
		
		if(actor instanceof Boundary)
		{
			// without a timer, only tell that an expansion is already in progress
			if(showTimer)
			{
				heading = FINISH_EXPANSION_HEADING;
				description = FINISH_EXPANSION__DESC;
			}
			else
			{
				heading = ONLY_ONE_EXPANSION_HEADING;
				description = ONLY_ONE_EXPANSION_DESC;
			}
		}
		
	}
	
	@Override
	public void show()
	{
		GameSound.getSound("MENU_OPEN").playSound();
		super.show();
	}
	@Override
	public void hidePopup()
	{
		// Taps the actor only after a successful speed-up. It then resets the flag and the actor,
		// and drops the static instance so the next getInstance builds a new popup.
		GameSound.getSound("MENU_CLOSE").playSound();
		super.hidePopup();
		if(actor != null && success)
		{
			actor.tap(0);
		}
		success = false;
		actor = null;
		popup = null;
	}
}
