/*
 * A single shared popup for one room shows its monsters in a two-column grid of slots, the room's
 * silver count, and buttons to add monsters, sell the room, harvest and close. getInstance creates
 * the popup once and binds it to a room through setItem, which selects the room, rebuilds the grid
 * and shows the popup. Every frame, draw refreshes the silver label and the harvest button from
 * the room. hide deselects the room and clears the static popup, so the next getInstance builds a
 * new one from the layout.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Remove;
import com.badlogic.gdx.scenes.scene2d.actions.Sequence;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.general.MoveAlongParabolaY;
import com.draviria.general.SymmetricParabolaAlongY;
import com.draviria.monstercastle.GuidedTaskGroup;
import com.draviria.monstercastle.ImageResolver;
import com.draviria.monstercastle.actors.Monster;
import com.draviria.monstercastle.actors.Room;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.db.market.RoomItem;
import com.draviria.monstercastle.db.quests.ActivityTaskType;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.quests.WidgetActivity;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

import java.util.List;

public class RoomMenu extends Popup implements IClickListener
{
	public static final String 	CLOSE_BUTTON 	= "roommenuclose";
	public static final String	FINISH_BUTTON	= "buy";
	public static final String	HARVEST_BUTTON	= "btncollect";
	private static final String	SELL_BUTTON		= "sell";
	
	/**
	 * getInstance fills this slot, and hide and dispose reset it to null; the static
	 * updateMonstersContainer reads the room from it.
	 */
	public static RoomMenu popup = null;
	/**
	 * Button name that click compares against for harvesting; click also uses it as the name of
	 * the cell whose widget is passed to room.harvest.
	 */
	private static final String harvest = "harvest";
	private static final String MONSTER_LIST = "monsterlist";
	private static final String BABYNATED_BOLT = "babynatedbolt";
	private static final String MONSTER_IMAGE = "monsterImage";
	private static final String MONSTER_NAME = "name";
	private static final String LEVEL_BAR = "levelBar";
	private static final String MONSTER_LEVEL = "level";
	private static final String MONSTERADD = "monsteradd";

	private static final String SOURCE = "roomMenu";
	
	public Room room;
	private UiStage uistage = null;
	private Button harvestButton = null;
	
	private Image harvestAnimator;

	/**
	 * Instances come only from getInstance. Registering itself as listener routes the layout's
	 * button clicks, and those of each add-monster slot, to click(String).
	 */
	private RoomMenu(UiStage uistage)
	{
		super(FixedGameAsset.NEW_SKIN, "layouts/menus/roomMenu", FixedGameAsset.BIG_POPUP, "roommenupopup");
		setListener(this);
		this.uistage = uistage;
	}

	/**
	 * The uistage argument is used only when the popup is first created. Every call rebinds the
	 * existing popup to the given room and shows it again.
	 */
	public static RoomMenu getInstance(UiStage uistage,Room room)
	{
		if (popup == null)
			popup = new RoomMenu(uistage);
		popup.setItem(room);
		return popup;
	}
	
	public static void dispose()
	{
		popup = null;
	}

	@Override
	protected void setDimensions() 
	{
		pad(0);
		width = Config.ROOMMENU_POPUP_WIDTH;
		height = Config.ROOMMENU_POPUP_HEIGHT;
		resetCoordinates();
	}
	/**
	 * room must be assigned before updateMonstersContainer runs, because that static method reads
	 * the room through popup.room.
	 */
	public void setItem(Room aRoom)
	{
		room = aRoom;
		GameStage.setSelectedRoom(room);
		updateMonstersContainer();
		show();
	}

	/**
	 * Besides the buttons the superclass handles, this greys out and disables each monster tile's
	 * button and each empty slot's add actor, and records them in deactivatedButtons.
	 */
	@Override
	public void deactivateButtons() 
	{
		super.deactivateButtons();
		
		Cell cell;
		Stack stack;
		
		cell = getCell(MONSTER_LIST);
		
		if (cell != null)
		{
			GenericTable table = (GenericTable) cell.getWidget();
			
			if (table != null)
			{
				List<Cell> tables = table.getAllCells();
				
				for (Cell parentCell : tables)
				{
					// Occupied slots are Stacks built by getMonsterTable, whose button is a
					// GenericButton. Empty slots are GenericTables from getAddMonsterTable, whose
					// add actor is found by name.
					if (parentCell.getWidget() instanceof Stack)
					{
						stack = (Stack) parentCell.getWidget();
						
						for (Actor actor: stack.getActors())
						{
							if (actor instanceof GenericButton) 
							{ 
								actor.touchable = false;
								actor.color.set(Config.DEACTIVATED_COLOR);
								deactivatedButtons.add(actor);
							}       
						}
					}
					else
					if (parentCell.getWidget() instanceof GenericTable)
					{
						Actor actor = ((GenericTable) parentCell.getWidget()).findActor(MONSTERADD);
						if (actor != null)
						{
							actor.touchable = false;
							actor.color.set(Config.DEACTIVATED_COLOR);
							deactivatedButtons.add(actor);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Does nothing while no popup exists. Otherwise it rebuilds the whole grid from scratch, so it
	 * can be called after the room's monsters change.
	 */
	public static void updateMonstersContainer()
	{
		if(popup != null)
		{
			Monster monster;
			Room room = popup.room;

			GenericTable monsters = new GenericTable("monsters");
	        monsters.defaults().space(0,0,25,27);
	        
	        // There is one slot for each unit of the RoomItem capacity: the first slots hold
	        // monster tiles and the rest hold add slots. Monsters beyond the capacity get no slot.
	        // A row break after every odd index gives two columns. For example, capacity 5 with 3
	        // monsters gives monster, monster / monster, add / add.
	        for (int i=0;i<((RoomItem) room.getMarketObj()).capacity;i++)
	        {
	        	if (i < room.monsters.size())
	        	{
	        		monster = room.monsters.get(i);
	        		monsters.add(popup.getMonsterTable(monster));
	        	}
	        	else
	        	{
	        		monsters.add(popup.getAddMonsterTable());
	        	}
	        	if (i % 2 == 1) monsters.row();
	        }
	        popup.getCell(MONSTER_LIST).setWidget(monsters);
	        popup.replaceLabel("heading", ((RoomItem)room.getMarketObj()).name.toUpperCase());
	        // Example: 3 monsters in a room whose getCapacity is 5 shows "Capacity: 3/5".
	        popup.replaceLabel("monstercount", "Capacity: " + Integer.toString(room.monsters.size()) + "/" + Integer.toString(room.getCapacity()));
	        popup.replaceLabel("silvercount", Integer.toString(room.getGeneratedCoins()) + "/" + Integer.toString(room.getSilverLimit()));
		}
	}
	
	/**
	 * Each empty slot loads its own copy of the layout. Clicks on it reach click(String), where
	 * names starting with MONSTERADD open the market.
	 */
	private GenericTable getAddMonsterTable()
	{
		GenericTable table = new GenericTable(getTableLayout().skin, Gdx.files.internal("layouts/menus/addMonster"));
		table.setListener(this);
		return table;
	}
	
	/**
	 * A tile is a Stack: the layout table sits underneath and an invisible button of the same
	 * preferred size is added on top as the click target. A collector edition name reads, for
	 * example, "Name (3 of 50)".
	 */
	private Stack getMonsterTable(final Monster monster)
	{
		final Stack stack = new Stack();

		final GenericTable monsterIconTable = new GenericTable(getTableLayout().skin, Gdx.files.internal("layouts/menus/roomMonster"));
		String monsterName = ((MonsterItem)monster.marketObj).name;
		
		if (monster.collectorEditionRank != null)
		{
			monsterName += " (" + monster.collectorEditionRank + " of " + monster.marketObj.asset.getCollectorEditionQuantity() + ")";
		}
		
		monsterIconTable.replaceLabelAlignCenter(MONSTER_NAME, monsterName);
		Cell cell = monsterIconTable.getCell(LEVEL_BAR);

		monsterIconTable.replaceLabel(MONSTER_LEVEL, "LEVEL " + monster.level);

		cell = monsterIconTable.getCell(MONSTER_IMAGE);
		GameAssetManager.TextureAsset asset = GameAssetManager.TextureAsset.getTextureAsset(monster.getMonsterMenuImagePath());
		// The texture region is set to 121 by 122 only when ImageResolver.isNotApkImage is false
		// for the path; either way the image cell is sized to 115.
		if(!ImageResolver.isNotApkImage(monster.getMonsterMenuImagePath()))
			asset.setRegion(121, 122);
		UiHelper.setTextureAssetImageInCell(cell,asset);
		cell.prefSize(115);

		if (monster.isBabynated())
		{
			cell = monsterIconTable.getCell(BABYNATED_BOLT);
			
			Image selctedMonsterboundaryImage = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource("iconmonstermenu",
					NinePatch.class),Scaling.stretch,1,BABYNATED_BOLT);
			
			selctedMonsterboundaryImage.visible=true;
			
			cell.setWidget(selctedMonsterboundaryImage);
		}

		stack.addActor(monsterIconTable);
		
		// The button is named after the monster item id, and the "none" style keeps the table
		// underneath visible.
		GenericButton button = new GenericButton(((MonsterItem)monster.marketObj).id,getTableLayout().skin,"");
		button.changeStyle("none");
		button.width = monsterIconTable.getPrefWidth();
		button.height = monsterIconTable.getPrefHeight();

		button.setClickListener(new ClickListener()
		{
			@Override
			public void click(Actor actor, float x, float y)
			{
				// Taps are ignored unless the popup is shown.
				if (isShown)
				{
					GameSound.getSound("TAP").playSound();
					Monster.monsterSound(monster);

					// For a monster in a lab, the sell confirmation opens with at most one
					// explanatory message: romance room first, then game room, then babynator. Any
					// other monster opens its MonsterMenu.
					if (monster.inLab())
					{
						GameStage.setSelectedMonster(monster);
						SellConfirmMenu.getInstance(uistage, monster.marketObj);
						
						if(monster.isInRomanceRoom())
							SellConfirmMenu.showRomancingMessage();
						else if (monster.isInGameRoom())
							SellConfirmMenu.showGameRoomMessage();
						else if (monster.isInBabynator())
							SellConfirmMenu.showBabynatingMessage();
					}
					else
					{
						MonsterMenu.getInstance(uistage, monster);
					}
				}
			}
		});

		stack.addActor(button);
		
		return stack;
	}
	
    /**
     * The single cached silver image is reused on every call. clearActions cancels an unfinished
     * flight before the new one starts. The image flies from (40,42) to (320,42) in 0.5 s along a
     * parabola whose vertex is at (180,126), the x midpoint and three times the start y, and is
     * then removed.
     */
    public void startCoinHarvestAnimation()
    {
		GameSound.getSound("COIN_HARVEST").playSound();

    	if(harvestAnimator == null)
    		harvestAnimator = new Image(getTableLayout().skin.getResource("iconsilvermid", NinePatch.class));
    	
    	Vector2 startingPoint = new Vector2(40,42);
    	Vector2 terminationPoint = new Vector2(320,42);
    	Vector2 vertexPoint = new Vector2((startingPoint.x+terminationPoint.x)/2, startingPoint.y*3);

    	harvestAnimator.x = startingPoint.x;
    	harvestAnimator.y = startingPoint.y;
    	
    	SymmetricParabolaAlongY path = new SymmetricParabolaAlongY(startingPoint, vertexPoint);
    	this.addActor(harvestAnimator);
    	
    	harvestAnimator.clearActions();
    	harvestAnimator.action(Sequence.$(MoveAlongParabolaY.$$(terminationPoint.x, terminationPoint.y, path.getParams(), 0.5f),Remove.$()));
    }
	/**
	 * Deselects the room only if it is still the selected room.
	 */
	@Override
	public void hide()
	{
		GameSound.getSound("MENU_CLOSE").playSound();
		super.hide();
		if(GameStage.selectedRoom == room)
			GameStage.unselectSelectedRoom();
		// unhighlight puts the room back in its stage group, so a room off the stage is left off it
		else if(room.parent != null)
			room.unhighlight();
		// With popup null, updateMonstersContainer does nothing until getInstance runs again.
		popup = null;
	}

	@Override
	public void hideClose()
	{
		hide();
	}

	@Override
	public void click(String buttonName)
	{
		if (isShown)
		{
			// Add buttons are matched by prefix, not by exact name. The market opens on its
			// monsters tab with a source tag such as "roomMenu-" followed by the room name. It
			// scrolls to the room's qualified monster when there is one.
			if (buttonName != null && buttonName.startsWith(MONSTERADD))
			{
				GameSound.getSound("TAP").playSound();
				UiStage.marketTable.setSource(SOURCE + "-" + ((RoomItem)room.marketObj).name);
				UiStage.marketTable.changeTab("monsters");
				UiStage.marketTable.show();

				MonsterItem monster = room.marketObj.getQualifiedMonster();
				if (monster != null)
				{
					UiStage.marketTable.scrollMarketTab(monster.asset);
				}
			}
			else if (buttonName.equals(SELL_BUTTON))
			{
				GameSound.getSound("TAP").playSound();
				SellConfirmMenu.getInstance(UiStage.uiStage, room.getMarketObj());
				// The confirmation opens even when the room cannot be sold; in that case it only
				// adds the message about monsters being present.
				if(!room.isSellable())
					SellConfirmMenu.showMonsterExistMessage();
			}
			else if(CLOSE_BUTTON.equals(buttonName))
			{
				GameSound.getSound("TAP").playSound();
				this.hide();
				QuestTask.notifyAction(ActivityTaskType.WIDGET_ACTIVITY, CLOSE_BUTTON, WidgetActivity.CLICK);
			}
			else if (buttonName.equals(harvest))
			{
				// The harvest cell's widget, or null when the cell is missing, is handed to
				// room.harvest after the harvest source is tagged; the coin animation plays
				// afterwards.
				Cell cell = getCell(buttonName);
				Actor actor = null;

				if (cell != null)
				{
					actor = (Actor) cell.getWidget();
				}

				room.harvestSource = "roomMenu";
				room.harvest(actor);
				startCoinHarvestAnimation();
			}
		}
	}
	
	/**
	 * The harvest widget is looked up once and cached. State changes only on a transition, so the
	 * colour is not reset every frame. While guided tasks are active, a disabled button stays
	 * disabled even when coins are waiting, but it is still disabled when the coins reach zero.
	 */
	public void updateHarvestButton()
	{
		if(harvestButton == null)
			harvestButton = (Button) getWidget("harvest");
		if(room.getGeneratedCoins() > 0 && !harvestButton.touchable)
		{
			if(!GuidedTaskGroup.isFueActive())
			{
				harvestButton.color.set(Config.ACTIVATED_COLOR);
				harvestButton.touchable = true;
			}
		}
		else if(room.getGeneratedCoins() <= 0 && harvestButton.touchable)
		{
			harvestButton.color.set(Config.DEACTIVATED_COLOR);
			harvestButton.touchable = false;
		}
	}

	/**
	 * On a frame where the babynator skin is still null, it is only loaded. Later frames where the
	 * popup is shown stamp BabynatorMenu.lastShownTime. Each frame also refreshes the silver label
	 * and the harvest button state.
	 */
	@Override
	public void draw(SpriteBatch batch, float parentAlpha)
	{
		super.draw(batch, parentAlpha);
		
		if(isShown
		   && FixedGameAsset.BABYNATOR_SKIN != null)
		{
			BabynatorMenu.lastShownTime = System.currentTimeMillis ();
		}
		
		if(FixedGameAsset.BABYNATOR_SKIN == null)
		{
			FixedGameAsset.BABYNATOR_SKIN = FixedGameAsset.getBabynatorSkin();
		}
	
		replaceLabel("silvercount", Integer.toString(room.getGeneratedCoins()) + "/" + Integer.toString(room.getSilverLimit()));
		updateHarvestButton();
	}
	
	@Override
	public void show()
	{
		super.show();
		GameSound.getSound("MENU_OPEN").playSound();
		UiStage.hud.addUpperHud();
	}
	
	@Override
	protected float getMarginY()
	{
		return -50.0f;
	}
}
