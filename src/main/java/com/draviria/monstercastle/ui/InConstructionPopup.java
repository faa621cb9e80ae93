/*
 * Runs one shared popup for a room that is being built. getInstance reuses or creates the static
 * instance, and setItem binds the room and shows one of two tables. Table "stage1" offers a gold
 * speed-up, and "stage2" says construction is complete. Each frame, draw recalculates the speed-up
 * price from the time left, and it switches to the complete table once time runs out unless a
 * speed-up has already succeeded. A successful "finish" click takes the gold, ends loading and
 * reports the speed-up to the server. hidePopup then taps the room and clears the static instance,
 * so the next getInstance builds a fresh one.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.backend.ServerAction;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.actors.Room;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.db.GameParameter;
import com.draviria.monstercastle.db.SaleItem;
import com.draviria.monstercastle.db.market.RoomItem;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

public class InConstructionPopup extends Popup implements IClickListener
{
	private UiStage							uistage		= null;
	public static final String				OKAY_BUTTON	= "okay";
	public static final String				CLOSE_BUTTON	= "close";
	public static final String				FINISH_BUTTON	= "finish";

	public static InConstructionPopup	popup			= null;

	private String							description	= "";
	private Room room = null;
	private boolean isUnderConstruction = false;
	/**
	 * This is set after a paid speed-up. It stops draw from switching tables and makes hidePopup
	 * tap the room.
	 */
	private boolean success = false;

	public static void dispose()
	{
		popup = null;
	}

	public static InConstructionPopup getInstance(UiStage uistage, Room r)
	{
		if (popup == null)
		{
			popup =  new InConstructionPopup(uistage);
		}

		popup.setItem(r);
		return popup;
	}

	public static void reInitialize()
	{
		if (popup != null)
		{
			// Only an existing popup has its skin swapped. If no popup exists, nothing changes.
			popup.setSkin(UiHelper.getSkin("skin/newskin2"));
		}
	}

	private InConstructionPopup(UiStage uistage)
	{
		super(FixedGameAsset.NEW_SKIN, "layouts/edit_mode_items/roomUnderConstruction", FixedGameAsset.BIG_POPUP);

		setListener(this);

		this.uistage = uistage;

	}

	@Override
	protected void setDimensions()
	{
		pad(0);
		width = Config.SMALL_POPUP_WIDTH;
		height = Config.SMALL_POPUP_HEIGHT;

		resetCoordinates();
	}

	public void setItem(Room r)
	{
		this.room = r;
		UiHelper.addMarketImage(this, r.getMarketObj().getMarketThumbnailAsset(r.state));

		// isUnderConstruction is never reset here, so a reused instance stays on the speed-up table once set.
		if (!r.loadingTimeFinished())
		{
			isUnderConstruction = true;
		}

		if (isUnderConstruction)
		{
			showTable1();
		}
		else
		{
			showTable2();
		}

		show();
	}

	private void showTable1()
	{

		Table main = (Table) getCell("stage1").getWidget();
		Table finished = (Table) getCell("stage2").getWidget();
		main.visible = true;
		main.touchable = true;
		finished.visible = false;
		finished.touchable = false;

		replaceLabel("label", "You're constructing a room for your Monster right now! Use Gold to finish instantly!");
		replaceLabel("heading", "IN CONSTRUCTION");
		// The remaining time comes in milliseconds and is turned into whole seconds for the cost
		// helpers.
		long timeLeftInSeconds = (room.getTimeRemainingForLoading() / 1000);
		handleSpeedup(timeLeftInSeconds);
	}

	private void showTable2()
	{

		Table main = (Table) getCell("stage1").getWidget();
		Table finished = (Table) getCell("stage2").getWidget();
		finished.visible = true;
		finished.touchable = true;
		main.visible = false;
		main.touchable = false;

		replaceLabel("label", "Your Monster room has finished construction! Tap on it to complete it!");
		replaceLabel("heading", "ROOM COMPLETE!");

	}

	/**
	 * This function sets items speedup on this item
	 *
	 * @param timeLeftInSeconds
	 */
	@SuppressWarnings("unchecked")
	public void handleSpeedup(long timeLeftInSeconds)
	{
		Integer originalQuantity = getSpeedUpCostActual(timeLeftInSeconds);
		Integer newQuantity = getSpeedUpCost(timeLeftInSeconds);

		Cell originalQuantityCell = getCell(SaleItem.CHECKED_QUANTITY);
		Cell saleIconCell = getCell(SaleItem.CHECK_MARK);
		// The actual cost is greater only when the cap applies. In that case the uncapped price is
		// shown struck through with a sale check mark, next to the capped price.
		if (originalQuantity > newQuantity)
		{
			if (saleIconCell != null)
			{
				Image itemSale = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource("saleredcheckmark", NinePatch.class));
				saleIconCell.setWidget(itemSale);
			}

			replaceLabelAlignCenter(SaleItem.CHECKED_QUANTITY, originalQuantity);
			((Actor) originalQuantityCell.getWidget()).visible = true;
		}
		else
		{
			// When no discount applies, the struck-through price and the sale icon are removed.
			unsetCell(originalQuantityCell);
			unsetCell(saleIconCell);
		}
		replaceLabel(SaleItem.QUANTITY, newQuantity);
	}

	/**
	 * Thie function calculates actual cost
	 */
	public Integer getSpeedUpCostActual(long timeLeftInSeconds)
	{
		// Converts seconds to hours, times the gold-per-hour rate, rounds down and adds 1. For
		// example, at a rate of 20 and 5400 s, this gives 1.5 × 20 = 30 and then 31. Zero seconds
		// still costs 1.
		return (int) (Math.floor(GameParameter.getHourToGoldConversionRate() * (timeLeftInSeconds / 3600f)) + 1);
	}

	/**
	 * This function calculates speedup cost with cap
	 */
	public Integer getSpeedUpCost(long timeLeftInSeconds)
	{
		// For example, with a cap of 25 and an actual cost of 31, this returns 25.
		return Math.min(getSpeedUpCostActual(timeLeftInSeconds), GameParameter.getSpeedupCap());
	}

	@Override
	public void click(String action)
	{
		// Clicks are ignored unless the popup is shown. When it is shown, any action other than a
		// shortfall ends in hideClose.
		if (isShown)
		{
			ResourceType inGameResourceType = ResourceType.GOLD;

			if (FINISH_BUTTON.equals(action))
			{
				GameSound.getSound("TAP").playSound();
				if (room.state != null)
				{
					room.panToRoom();
					int  gold = getSpeedUpCost(room.getTimeRemainingForLoading() / 1000);

					// This is the shortfall. If it is positive, the not-enough-gold popup opens
					// with that amount and this popup stays open.
					long quantity = gold - UserResource.get(inGameResourceType);
					if (quantity > 0)
					{
						NotEnoughResourcePopup.getInstance(UiStage.uiStage, inGameResourceType, quantity,  NotEnoughResourcePopup.NotEnoughResourcePopupSource.SPEED_UP, ((RoomItem)room.marketObj).id, "", room.state.name);
						return;
					}
					UserResource.consume(inGameResourceType, gold);
					try
					{
						// Any exception from the asset refresh is ignored, and the speed-up goes
						// on.
						room.state.asset.refresh();
					}
					catch (Exception e)
					{

					}
					room.stopLoading();
					success = true;
					// The gold is consumed locally before the server call, and the resource diff
					// from UserResource goes with the action.
					ServerApi.takeAction(ServerAction.SPEEDUP, room, UserResource.getDiffResources());
				}
			}

			hideClose();
		}
	}

	public void hideClose()
	{

		hideAll();
		// Clears the stage's selected room and monster so nothing stays selected after the popup
		// closes.
		GameStage.selectedRoom = null;
		GameStage.selectedMonster = null;
	}

	@Override
	public void draw(SpriteBatch spriteBatch, float parentAlpha)
	{
		super.draw(spriteBatch, parentAlpha);

		// update time left
		long finishTime = room.getTimeRemainingForLoading();

		// While time remains, the prices are refreshed each frame, so the cost drops as
		// construction goes on.
		if (finishTime > 0)
		{
			handleSpeedup(finishTime / 1000);
		}
		else if (!success)
		{

			showTable2();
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
		GameSound.getSound("MENU_CLOSE").playSound();
		super.hidePopup();

		// The room is tapped only after a paid speed-up. Then the room link and the static
		// instance are cleared, so getInstance will build a new popup.
		if (room != null && success)
		{
			room.tap(0);
		}
		success = false;
		room = null;
		popup = null;
	}
}
