/*
 * Lists the player's adult monsters that are not in a lab as selectable rows in a scroll pane.
 * Picking a row shows the silver cost looked up from that monster's event points. Pressing Compete
 * starts the game room competition when the player has enough silver. The static popup field
 * guards against a second open menu: the constructor loads and shows only when it is null,
 * loadItems sets it, and hide() or the no-monster branch clears it. Row clicks go to
 * highlightChicklet, which sets selectedMonster and silverCost; click() later reads both for
 * Compete.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.FlickScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.actors.GameRoom;
import com.draviria.monstercastle.actors.Monster;
import com.draviria.monstercastle.actors.MonsterAge;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.DbObjectCache;
import com.draviria.monstercastle.db.GameRoomProbability;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.db.market.RoomItem;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

import java.util.Collections;

public class GameRoomMenu extends Popup implements ClickListener {

	private static final String CLOSE = "close";
	private static final String COMPETE = "compete";
	private static final String PRIZE = "prize";
	private static final String NAME = "name";
	private static final String EVENTNAME = "eventname";
	private static final String DESCRIPTION = "desc";
	private static final String LEVEL = "level";
	private static final String STRENGTH = "strength";
	private static final String WEAKNESS = "weakness";
	private static final String COST = "costsilver";

	public static String CHICLET = "chiclet";
	/**
	 * Holds the open menu, or null. While it is set, a new GameRoomMenu skips loading, gets no
	 * click listener and is never shown, though getInstance still returns it.
	 */
	public static Popup popup = null;
	public String selectedItem = null;
	private String description = "Enter your Monster into today's event!";

	private int silverCost;
	public FlickScrollPane pane = new FlickScrollPane();
	Monster selectedMonster = null;
	private GameRoom gameRoom;

	public GameRoomMenu(GameRoom gameRoom) {
		super(FixedGameAsset.NEW_SKIN, "layouts/popups/gameRoom", FixedGameAsset.BIG_POPUP);
		this.gameRoom = gameRoom;
		if (popup == null) {
			loadItems();
			setClickListener(this);
		}
	}

	@Override
	protected void setDimensions() {
		pad(0);
		super.setDimensions();
	}

	private void loadItems() {
		// The slot is claimed before the rows are built. The no-monster branch resets it to null
		// so a later open can try again.
		popup = this;
		GenericTable monsterTable = new GenericTable();
		int numberOfMonsters = 0;

		// Sorting and then walking from the end lists monsters in the reverse of the order defined
		// by Monster's compareTo.
		Collections.sort(GameStage.monstersList);

		for (int i = GameStage.monstersList.size() - 1; i >= 0; i--) {
			Monster monster = GameStage.monstersList.get(i);
			// Only adult monsters outside a lab get a row. For example, of five monsters with two
			// babies and one adult in a lab, two rows appear.
			if (MonsterAge.ADULT.equals(monster.getActualMonsterAge()) && (!(monster.inLab())) ) {
				monsterTable.add(getMonsterTable(monster));
				monsterTable.row();
				numberOfMonsters++;
			}
		}

		if (numberOfMonsters > 0) {
			replaceLabelAlignCenter(DESCRIPTION, description);
			replaceLabelTextResizing(EVENTNAME, gameRoom.getGameEvent().name, "bold_32", FixedGameAsset.NEW_SKIN);
			pane.y = 130;
			pane.width = 460;
			pane.height = 415;
			monsterTable.parent = null;
			monsterTable.align("top");
			pane.setWidget(monsterTable);
			this.addActor(pane);
			// Compete stays inactive until highlightChicklet selects a monster and calls
			// activateButton.
			deactivateButton(COMPETE);
			show();
		} else {
			// With no eligible monster the menu is never shown, and a notice from SellConfirmMenu
			// appears instead.
			SellConfirmMenu.getInstance(UiStage.uiStage, gameRoom.marketObj);
			SellConfirmMenu.showNoMonsterforGameRoom();
			popup = null;
		}
	}

	private Table getMonsterTable(Monster monster) {
		// Each row is named with the monster id, which highlightChicklet later uses to find both
		// the row and the monster.
		GenericTable newTable = new GenericTable(monster.id, FixedGameAsset.NEW_SKIN, Gdx.files.internal("layouts/popups/gameRoomItem"));
		UiHelper.addMonsterMarketImage(newTable, monster.marketObj, monster.getMonsterAge());
		newTable.replaceLabel(NAME, ((MonsterItem) monster.marketObj).name);
		newTable.replaceLabel(LEVEL, "Level " + monster.level);
		newTable.replaceLabel(STRENGTH, monster.marketObj.getStrengthEvent());
		newTable.replaceLabel(WEAKNESS, monster.marketObj.getWeakness());
		// The row is made touchable so that clicks on it reach click(), and its chiclet starts out
		// hidden.
		newTable.touchable = true;
		((Actor) newTable.getCell(CHICLET).getWidget()).visible = false;
		newTable.setClickListener(this);
		return newTable;
	}

	public static GameRoomMenu getInstance(UiStage uiStage, GameRoom gameRoom) {
		return new GameRoomMenu(gameRoom);
	}

	@Override
	public void click(Actor actor, float x, float y) {
		if (isShown) {
			// A named GenericTable is a monster row. Every other actor is treated as a button
			// press and plays the tap sound.
			if ((actor instanceof GenericTable) && (actor.name != null)) {
				highlightChicklet((GenericTable) actor);
			} else {
				GameSound.getSound("TAP").playSound();
				if (getCell(COMPETE).equals(getCell(actor))) {
					// Pressing Compete before any row is chosen only plays the sound.
					if(selectedMonster != null) {
						// silverCost comes from the last highlightChicklet call. When silver falls
						// short, the menu stays open and a not-enough-silver popup is shown with
						// the room and monster ids.
						if (UserResource.get(ResourceType.SILVER) >= silverCost) {
							gameRoom.startCompeting(selectedMonster, silverCost);
							hide();
						} else {
							NotEnoughResourcePopup.getInstance(
									UiStage.uiStage,
									ResourceType.SILVER,
									silverCost,
									NotEnoughResourcePopup.NotEnoughResourcePopupSource.GAMEROOM,
									((RoomItem) gameRoom.marketObj).id,((MonsterItem) selectedMonster.marketObj).id, "");
						}
					}
				} else if (getCell(PRIZE).equals(getCell(actor))) {
					PrizeMenu.getInstance(UiStage.uiStage, this.gameRoom);
				} else if (getCell(CLOSE).equals(getCell(actor))) {
					hide();
				}
			}
		}
	}

	private void highlightChicklet(GenericTable actor) {
		if (selectedItem != null) {
			// The previous row's chiclet is hidden so that at most one row is marked.
			GenericTable table = (GenericTable) findActor(selectedItem);
			((Actor) table.getCell(CHICLET).getWidget()).visible = false;
		}
		((Actor) actor.getCell(CHICLET).getWidget()).visible = true;
		selectedItem = actor.name;
		// The row name is matched against monster ids. If none matches, selectedMonster keeps its
		// previous value.
		for(Monster monster : GameStage.monstersList){
			if(monster.id.equals(selectedItem)){
				selectedMonster = monster;
				break;
			}
		}
		// The cost entry is keyed by the monster's participation points for the current event
		// name. Its silverCost feeds both the label and the later silver check in click().
		GameRoomProbability gameProb = DbObjectCache.getInstance(GameRoomProbability.class, selectedMonster.getEventParticipatePoints(gameRoom.getGameEvent().name));
		silverCost = gameProb.silverCost;
		replaceLabelTextResizing(COST, gameProb.silverCost, "bold_32", FixedGameAsset.NEW_SKIN);
		activateButton(COMPETE);
	}

	@Override
	public void show() {
		GameSound.getSound("MENU_OPEN").playSound();
		super.show();
	}

	@Override
	public void hide() {
		// Clearing popup lets the next GameRoomMenu load and show again.
		popup = null;
		GameSound.getSound("MENU_CLOSE").playSound();
		super.hide();
	}

}
