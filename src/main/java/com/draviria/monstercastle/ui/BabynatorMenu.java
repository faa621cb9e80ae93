/*
 * Builds and runs a popup that lists the player's monsters in a vertically scrolling two-column
 * grid, lets the player pick one monster and a target age, then charges a cost and asks the room
 * to start the change. One static instance is reused: getInstance creates it when needed, clears
 * the picked monster and calls setItem, which rebuilds the grid, restyles the buttons and shows
 * the popup. Taps arrive in click, where tapping a tile stores the monster and refreshes the age
 * buttons, the change button, the highlight frame and the cost, in that order. The chosen age
 * lives in selectedbtn and isSelected, and the cost in cost and type, all of which startBabynating
 * reads.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.OnActionCompleted;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.FlickScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.AnimationListener;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.general.TextureAssetImage;
import com.draviria.monstercastle.ImageResolver;
import com.draviria.monstercastle.actors.Babynator;
import com.draviria.monstercastle.actors.Monster;
import com.draviria.monstercastle.actors.MonsterAge;
import com.draviria.monstercastle.assets.AssetType;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BabynatorMenu extends Popup implements ClickListener, AnimationListener, OnActionCompleted {

	private static final String BABYNATOR_MENU_LAYOUT_PATH = "layouts/menus/babynatorMenu";

	private static final int HEART_MOVE_ANIMATION_INITIAL_Y = 120;

	private static final int HEART_MOVE_ANIMATION_INITIAL_X = Config.BABYNATOR_POPUP_WIDTH - 150;

	/**
	 * Name of the layout cell that holds the scrolling grid, and the suffix of every tile's name
	 * (id + "/" + LEFT_SPINNER), which click and monsterHighLight use to find a tile again.
	 */
	private static final String LEFT_SPINNER = "leftspinner";
	private static final String MONSTER_IMAGE = "monsterImage";
	/**
	 * These public names are both layout cell names and skin style names, so click matches taps
	 * against them and setItem loads styles with them.
	 */
	public static final String CHANGETOBABY_BUTTON_NAME = "changetobaby";
	public static final String CHANGETOADULT_BUTTON_NAME = "changetoadult";
	public static final String CHANGETOTEEN_BUTTON_NAME = "changetoteen";
	public static final String CHANGE_BUTTON_NAME = "changebutton";

	private static final String MONSTER_LEVEL = "level";
	private static final String MONSTER_TYPE = "type";
	private static final String MONSTER_BABYNATED_AGE = "age";
	private static final String CLOSE_BUTTON = "close";

	private static final String MONSTER_MENU_TILE = "babynatorMonsterMenu";

	private static final String CURRENCY_TABLE = "currencytable";
	private static final String SPINNER_ASSET = "spinnerbabynator";
	/**
	 * Written only by updateTypeAndCost and read by updateChangeButton and startBabynating; until
	 * a monster is picked they stay 0 and SILVER or keep the previous pick's values.
	 */
	int cost = 0;
	ResourceType type = ResourceType.SILVER;

	public Babynator room;

	private UiStage uistage = null;

	private FlickScrollPane pane;
	private boolean isSelected = false;
	/**
	 * The single shared instance; hide and dispose set it back to null, so the next getInstance
	 * builds a new one.
	 */
	public static BabynatorMenu popup = null;

	/**
	 * Holds one of the three CHANGETO button names once an age is chosen, and null after
	 * updateChangeToButtons clears it.
	 */
	private String selectedbtn;

	/**
	 * Stamped with the current time on each frame drawn while the popup is shown; 0 means not
	 * stamped since dispose.
	 */
	public static long lastShownTime;

	public Table lastGreyedMonsterPane = null;

	/**
	 * Tile whose highlight frame is visible, so monsterHighLight can hide it when another tile is
	 * picked.
	 */
	public Table lastSelectedMosterPane = null;

	private MonsterComparator monsterComparator = new MonsterComparator();

	/**
	 * Holds the picked Monster itself, not a table; null means no monster is picked, which keeps
	 * the change button greyed.
	 */
	private Monster currentSelectedMonsterPane = null;

	/**
	 * Resets the static state, including the Babynator map shared with the room code.
	 */
	public static void dispose() {
		popup = null;
		lastShownTime = 0;
		Babynator.babyNatedMonstersMap.clear();
	}

	/**
	 * Clearing the picked monster before setItem makes the rebuilt popup start with all age
	 * buttons deactivated and the change button greyed.
	 */
	public static BabynatorMenu getInstance(UiStage uiStage, Babynator room, Monster monster1, Monster monster2) {
		if (popup == null) {
			popup = new BabynatorMenu(uiStage);
		}
		popup.currentSelectedMonsterPane = null;
		popup.setItem(room);
		return popup;
	}

	private BabynatorMenu(UiStage uiStage) {
		super(FixedGameAsset.NEW_SKIN, BABYNATOR_MENU_LAYOUT_PATH, FixedGameAsset.BIG_POPUP);
		uistage = uiStage;
	}

	@Override
	protected void setDimensions() {
		// No padding and a fixed size from Config, then the position is recomputed for that size.
		pad(0);
		width = Config.BABYNATOR_POPUP_WIDTH;
		height = Config.BABYNATOR_POPUP_HEIGHT;
		resetCoordinates();
	}

	/**
	 * Called on each getInstance, so the grid, pane and button styles are rebuilt every time the
	 * popup opens.
	 */
	public void setItem(Babynator room) {

		this.room = room;
		Cell cell;
		// getCell goes through the static popup, so this relies on popup already pointing at this
		// instance, as getInstance ensures.
		cell = popup.getCell(CHANGE_BUTTON_NAME);
		Button changebutton = (Button) getWidget(CHANGE_BUTTON_NAME);
		cell.setWidget(changebutton);
		changebutton.setStyle(FixedGameAsset.getBabynatorSkin().getStyle(CHANGE_BUTTON_NAME, Button.ButtonStyle.class));
		((Button) getWidget(CHANGETOBABY_BUTTON_NAME)).setStyle(FixedGameAsset.getBabynatorSkin()
				.getStyle(CHANGETOBABY_BUTTON_NAME, Button.ButtonStyle.class));
		((Button) getWidget(CHANGETOTEEN_BUTTON_NAME)).setStyle(FixedGameAsset.getBabynatorSkin()
				.getStyle(CHANGETOTEEN_BUTTON_NAME, Button.ButtonStyle.class));
		((Button) getWidget(CHANGETOADULT_BUTTON_NAME)).setStyle(FixedGameAsset.getBabynatorSkin()
				.getStyle(CHANGETOADULT_BUTTON_NAME, Button.ButtonStyle.class));

		Cell cellHIde = popup.getCell(SPINNER_ASSET);

		// Cuts a 381×471 region from the texture; with no split sizes the NinePatch's total size
		// equals that region, and it sizes the pane below.
		NinePatch spinner = new NinePatch(new TextureRegion(new Texture(Gdx.files
				.internal("iconbgtransmogrifiermenu.png")), 381, 471));
		Image iconbgTransmogrifiermenuImage = new Image(spinner, Scaling.stretch, 1, SPINNER_ASSET);

		cellHIde.setWidget(iconbgTransmogrifiermenuImage);
		iconbgTransmogrifiermenuImage.visible = true;

		int iconX = (int) ((iconbgTransmogrifiermenuImage.getImageWidth() - 3) / 2 + 8);
		int iconY = (int) (iconbgTransmogrifiermenuImage.getImageHeight() / 1);

		int paneWidth = (int) spinner.getTotalWidth();
		// For the 381×471 region the pane cell is 381 wide and 451 high.
		int paneHeight = (int) ((spinner.getTotalHeight() / 1) - 20);

		pane = new FlickScrollPane();
		// Only vertical scrolling is allowed, and overscroll is forced on the y axis so the grid
		// can be dragged past its ends.
		pane.setScrollingDisabled(true, false);
		pane.setClamp(false);
		pane.setWidget(getTable(LEFT_SPINNER));
		pane.setForceOverscroll(false, true);
		pane.setScrollingDisabled(true, false);
		cell = popup.getCell(LEFT_SPINNER);
		cell.width(paneWidth);
		cell.height(paneHeight);
		cell.setWidget(pane);
		// The grid was just rebuilt, so references to old tiles must not be reused.
		lastGreyedMonsterPane = null;
		lastSelectedMosterPane = null;
		// With no monster picked, this greys the change button, deactivates all three age buttons,
		// and monsterHighLight leaves every frame hidden.
		updateChangeButton();
		updateChangeToButtons();
		monsterHighLight();
		show();
	}

	/**
	 * Swaps the skin on a live instance; does nothing when no popup exists.
	 */
	public static void reInitialize() {
		if (popup != null) {
			popup.setSkin(UiHelper.getSkin("skin/newskin2"));
		}
	}

	/**
	 * Marks an age as chosen and locks its button. Baby deactivates teen and restores adult, teen
	 * deactivates both others, and adult deactivates teen and restores baby.
	 */
	private boolean changeselected(String age) {

		this.isSelected = true;
		selectedbtn = age;

		if (age.equalsIgnoreCase(CHANGETOBABY_BUTTON_NAME)) {

			((Button) getWidget(CHANGETOBABY_BUTTON_NAME)).setStyle(FixedGameAsset.getBabynatorSkin().getStyle(
					"changetobabys", Button.ButtonStyle.class));
			((Button) getWidget(CHANGETOBABY_BUTTON_NAME)).touchable = false;
			changedeactivate(CHANGETOTEEN_BUTTON_NAME);
			changedeselected(CHANGETOADULT_BUTTON_NAME);
		}
		if (age.equalsIgnoreCase(CHANGETOTEEN_BUTTON_NAME)) {
			((Button) getWidget(CHANGETOTEEN_BUTTON_NAME)).setStyle(FixedGameAsset.getBabynatorSkin().getStyle(
					"changetoteens", Button.ButtonStyle.class));
			((Button) getWidget(CHANGETOTEEN_BUTTON_NAME)).touchable = false;
			changedeactivate(CHANGETOBABY_BUTTON_NAME);
			changedeactivate(CHANGETOADULT_BUTTON_NAME);
		}
		if (age.equalsIgnoreCase(CHANGETOADULT_BUTTON_NAME)) {
			((Button) getWidget(CHANGETOADULT_BUTTON_NAME)).setStyle(FixedGameAsset.getBabynatorSkin().getStyle(
					"changetoadults", Button.ButtonStyle.class));
			((Button) getWidget(CHANGETOADULT_BUTTON_NAME)).touchable = false;
			changedeactivate(CHANGETOTEEN_BUTTON_NAME);
			changedeselected(CHANGETOBABY_BUTTON_NAME);
		}
		return true;
	}

	/**
	 * Puts the plain style back and makes the button tappable; the effect matches changeactivate.
	 */
	private boolean changedeselected(String age) {
		if (age.equalsIgnoreCase(CHANGETOBABY_BUTTON_NAME)) {

			((Button) getWidget(CHANGETOBABY_BUTTON_NAME)).setStyle(FixedGameAsset.getBabynatorSkin().getStyle(
					"changetobaby", Button.ButtonStyle.class));
			((Button) getWidget(CHANGETOBABY_BUTTON_NAME)).touchable = true;

		}
		if (age.equalsIgnoreCase(CHANGETOTEEN_BUTTON_NAME)) {
			((Button) getWidget(CHANGETOTEEN_BUTTON_NAME)).setStyle(FixedGameAsset.getBabynatorSkin().getStyle(
					"changetoteen", Button.ButtonStyle.class));
			((Button) getWidget(CHANGETOTEEN_BUTTON_NAME)).touchable = true;

		}
		if (age.equalsIgnoreCase(CHANGETOADULT_BUTTON_NAME)) {
			((Button) getWidget(CHANGETOADULT_BUTTON_NAME)).setStyle(FixedGameAsset.getBabynatorSkin().getStyle(
					"changetoadult", Button.ButtonStyle.class));
			((Button) getWidget(CHANGETOADULT_BUTTON_NAME)).touchable = true;

		}
		return true;
	}

	private boolean changeactivate(String age) {
		if (age.equalsIgnoreCase(CHANGETOBABY_BUTTON_NAME)) {

			((Button) getWidget(CHANGETOBABY_BUTTON_NAME)).setStyle(FixedGameAsset.getBabynatorSkin().getStyle(
					"changetobaby", Button.ButtonStyle.class));
			((Button) getWidget(CHANGETOBABY_BUTTON_NAME)).touchable = true;

		}
		if (age.equalsIgnoreCase(CHANGETOTEEN_BUTTON_NAME)) {
			((Button) getWidget(CHANGETOTEEN_BUTTON_NAME)).setStyle(FixedGameAsset.getBabynatorSkin().getStyle(
					"changetoteen", Button.ButtonStyle.class));
			((Button) getWidget(CHANGETOTEEN_BUTTON_NAME)).touchable = true;

		}
		if (age.equalsIgnoreCase(CHANGETOADULT_BUTTON_NAME)) {
			((Button) getWidget(CHANGETOADULT_BUTTON_NAME)).setStyle(FixedGameAsset.getBabynatorSkin().getStyle(
					"changetoadult", Button.ButtonStyle.class));
			((Button) getWidget(CHANGETOADULT_BUTTON_NAME)).touchable = true;

		}
		return true;
	}

	/**
	 * Switches the button to its style ending in "d" and stops it taking taps.
	 */
	private boolean changedeactivate(String age) {
		if (age.equalsIgnoreCase(CHANGETOBABY_BUTTON_NAME)) {

			((Button) getWidget(CHANGETOBABY_BUTTON_NAME)).setStyle(FixedGameAsset.getBabynatorSkin().getStyle(
					"changetobabyd", Button.ButtonStyle.class));
			((Button) getWidget(CHANGETOBABY_BUTTON_NAME)).touchable = false;
		}
		if (age.equalsIgnoreCase(CHANGETOTEEN_BUTTON_NAME)) {
			((Button) getWidget(CHANGETOTEEN_BUTTON_NAME)).setStyle(FixedGameAsset.getBabynatorSkin().getStyle(
					"changetoteend", Button.ButtonStyle.class));
			((Button) getWidget(CHANGETOTEEN_BUTTON_NAME)).touchable = false;

		}
		if (age.equalsIgnoreCase(CHANGETOADULT_BUTTON_NAME)) {
			((Button) getWidget(CHANGETOADULT_BUTTON_NAME)).setStyle(FixedGameAsset.getBabynatorSkin().getStyle(
					"changetoadultd", Button.ButtonStyle.class));
			((Button) getWidget(CHANGETOADULT_BUTTON_NAME)).touchable = false;

		}
		return true;
	}

	/**
	 * Returns the age override when one is set, else the monster's own age; the Object result is
	 * cast to MonsterAge in updateChangeToButtons and concatenated into label text.
	 */
	private Object getCurrentBabynatedAge(Monster m) {
		return m.currentBabynatedAge == null ? m.getMonsterAge() : m.currentBabynatedAge;
	}

	/**
	 * Builds the grid two tiles per row. i starts at 1 and is bumped after each monster, so a row
	 * break follows every second monster: A adds with i=2 (no break), B with i=3 (break), C with
	 * i=4.
	 */
	private GenericTable getTable(String iname) {

		GenericTable t = new GenericTable();
		t.defaults().padTop(12);
		t.defaults().padBottom(8);

		int i = 1;

		List<Monster> monstersList = GameStage.monstersList;

		// Sorts the shared GameStage.monstersList in place, so its order changes for every other
		// user of that list.
		Collections.sort(monstersList, monsterComparator);

		for (Monster m : monstersList) {

			Actor tempactor = getMonsterTableCreated(m, iname);

			// Monsters that cannot take the change yield null and add nothing, but still advance
			// i; the sort puts them last, so this does not break up the pairs of real tiles.
			if (tempactor != null)
				t.add(tempactor);

			i++;

			if ((i % 2) == 0) {
				t.columnDefaults(2);
			} else {
				t.columnDefaults(1);
				t.row();
			}

		}
		return t;
	}

	/**
	 * Returns null for a monster that cannot take the change; otherwise returns a stack of
	 * background tile, name, picture, level and age labels, plus a hidden highlight frame.
	 */
	private Actor getMonsterTableCreated(Monster m, String iname) {

		Table monsterIconTable = null;

		if (!m.isBabynatable()) {
			monsterIconTable = null;
		} else {
			// The name id + "/" + iname is how click gets the monster back and how
			// monsterHighLight finds this tile.
			monsterIconTable = new Table(m.id + "/" + iname);
			Stack imageStackmain = new Stack();
			GameAssetManager.TextureAsset tAsset = GameAssetManager.TextureAsset.getTextureAsset(
					"ui/icontileTransmogrifiermenu.png", false);
			tAsset.setRegion(165, 193);
			TextureAssetImage bgMonsterImage = new TextureAssetImage(tAsset, Scaling.fit, 1, "background");
			bgMonsterImage.visible = true;
			imageStackmain.addActor(bgMonsterImage);

			Table monstert = new Table(m.id + " ").padTop(-7);

			monstert.add(
					new Label(((MonsterItem) m.marketObj).name + "  ", "bold_14", Color.BLACK, FixedGameAsset.NEW_SKIN));
			monstert.row();
			monstert.add(getMonsterMenuImage(m));
			monstert.row();
			monstert.add(new Label("Level " + m.level, "bold_14", Color.WHITE, FixedGameAsset.NEW_SKIN)).padTop(-3);
			monstert.row();
			monstert.add(new Label(getCurrentBabynatedAge(m) + "  ", "bold_14", Color.WHITE, FixedGameAsset.NEW_SKIN))
					.padTop(-10);

			imageStackmain.addActor(monstert);

			// selection frame, hidden until the monster is picked
			Table temphighlight = new Table();
			GameAssetManager.TextureAsset tAssethiglight = GameAssetManager.TextureAsset.getTextureAsset(
					"ui/selecttransmogrifier.png", false);
			tAssethiglight.setRegion(180, 205);
			TextureAssetImage selctedMonsterboundaryImage = new TextureAssetImage(tAssethiglight, Scaling.fit, 1,
					"highlight");
			selctedMonsterboundaryImage.visible = false;
			temphighlight.add(selctedMonsterboundaryImage).padRight(-8).padTop(-15);

			imageStackmain.addActor(temphighlight);
			monsterIconTable.add(imageStackmain);

			monsterIconTable.padRight(8);
			// Tile taps reach click with an actor that has no named cell, which is how click tells
			// them from button taps.
			monsterIconTable.setClickListener(this);

		}

		return monsterIconTable;

	}

	/**
	 * Resolves the monster's menu image, building a new TextureAsset sized by ImageResolver when
	 * none is registered, then uses a 121×122 region.
	 */
	private Actor getMonsterMenuImage(Monster m) {
		String imagePath = m.getMonsterMenuImagePath();
		GameAssetManager.assetManager.resolve(imagePath);
		GameAssetManager.TextureAsset textureAsset = GameAssetManager.TextureAsset.get(imagePath);
		if (textureAsset == null) {
			textureAsset = new GameAssetManager.TextureAsset(imagePath, 0, 0, ImageResolver.getMarketImageWidth(imagePath),
					ImageResolver.getMarketImageHeight(imagePath), AssetType.UIPOPUP);
		}
		textureAsset.setRegion(121, 122);
		return new TextureAssetImage(textureAsset);

	}

	private GenericTable getMonsterTable(Monster m, String iname) {
		GenericTable monsterIconTable = new GenericTable(FixedGameAsset.NEW_SKIN,
				Gdx.files.internal("layouts/menus/babynatorMonster"), m.id + "/" + iname, 0, 0);

		monsterIconTable.replaceLabel(MONSTER_LEVEL, m.level);
		monsterIconTable.replaceLabel(MONSTER_TYPE, ((MonsterItem) m.marketObj).name);
		monsterIconTable.replaceLabel(MONSTER_BABYNATED_AGE, getCurrentBabynatedAge(m));

		Cell cell = monsterIconTable.getCell(MONSTER_MENU_TILE);
		GameAssetManager.TextureAsset tAsset = GameAssetManager.TextureAsset.getTextureAsset(
				"ui/icontileTransmogrifiermenu.png", false);
		tAsset.setRegion(165, 193);
		UiHelper.setTextureAssetImageInCell(cell, tAsset);
		((Actor) cell.getWidget()).visible = true;

		cell = monsterIconTable.getCell(MONSTER_IMAGE);

		UiHelper.setTextureAssetImageInCell(cell,
				GameAssetManager.TextureAsset.getTextureAsset(m.getMonsterMenuImagePath(), false));
		cell.prefSize(95);

		cell = monsterIconTable.getCell("highlight");
		GameAssetManager.TextureAsset tAssethiglight = GameAssetManager.TextureAsset.getTextureAsset(
				"ui/selecttransmogrifier.png", false);
		tAssethiglight.setRegion(180, 205);
		TextureAssetImage selctedMonsterboundaryImage = new TextureAssetImage(tAssethiglight, Scaling.stretch, 1, "highlight");
		cell.setWidget(selctedMonsterboundaryImage);
		selctedMonsterboundaryImage.visible = false;

		cell = monsterIconTable.getCell("greyout");
		if (!m.isBabynatable()) {
			monsterIconTable.touchable = false;
			((Actor) cell.getWidget()).visible = true;
		} else {

			monsterIconTable.setClickListener(this);
			((Actor) cell.getWidget()).visible = false;
		}

		return monsterIconTable;
	}

	/**
	 * Button taps are found through their named cell. Close hides, the age buttons call
	 * changeselected, and the change button runs startBabynating only while the room holds no
	 * monsters, then hides either way.
	 */
	@Override
	public void click(Actor actor, float x, float y) {
		if (isShown) {
			Cell cell = getCell(actor);
			if (cell != null) {
				if (cell.getName().equals(CLOSE_BUTTON)) {
					GameSound.getSound("TAP").playSound();
					hide();
				}
				if (cell.getName().equals(CHANGETOBABY_BUTTON_NAME)) {

					GameSound.getSound("TAP").playSound();

					changeselected(CHANGETOBABY_BUTTON_NAME);

				}
				if (cell.getName().equals(CHANGETOTEEN_BUTTON_NAME)) {

					GameSound.getSound("TAP").playSound();

					changeselected(CHANGETOTEEN_BUTTON_NAME);

				}

				if (cell.getName().equals(CHANGETOADULT_BUTTON_NAME)) {

					GameSound.getSound("TAP").playSound();

					changeselected(CHANGETOADULT_BUTTON_NAME);

				}
				if (cell.getName().equals(CHANGE_BUTTON_NAME)) {
					GameSound.getSound("TAP").playSound();
					if (room.monsters.size() == 0)

						startBabynating();
					hide();
				}

				// Runs after any button tap so the change button's state follows the age choice
				// just made.
				updateChangeButton();

			}

			// Tile taps are handled only while the room holds no monsters; the tile name is split
			// at "/" into the monster id and the section.
			if (actor instanceof Table && cell == null && (room.monsters.size() <= 0)) {
				GameSound.getSound("TAP").playSound();
				Table monsterTable = ((Table) (actor));
				String monsterId = monsterTable.name.split("/")[0];
				String section = monsterTable.name.split("/")[1];

				Monster monster = GameStage.getMonsterFromId(monsterId);
				if (monster != null) {
					if (LEFT_SPINNER.equals(section)) {
						currentSelectedMonsterPane = monster;
					}
				}
				// updateChangeToButtons resets and may preselect an age before updateChangeButton
				// decides whether to grey the button.
				updateChangeToButtons();

				updateChangeButton();
				monsterHighLight();
				updateTypeAndCost(((MonsterItem) (monster.marketObj)));
			}
		}

	}

	/**
	 * Gold wins whenever its cost is above 0, then love potion, else silver even at 0. For example
	 * gold 0, silver 500, LP 3 gives LP at cost 3 with the potion icon.
	 */
	protected void updateTypeAndCost(MonsterItem mItem) {

		int goldCost = mItem.babynatingCostGold;
		int silverCost = mItem.babynatingCostSilver;
		int lpCost = mItem.babynatingCostLp;
		Cell cell = getCell("currencyicon");
		if (goldCost > 0) {
			cost = goldCost;
			type = ResourceType.GOLD;
			cell.setWidget(new Image(FixedGameAsset.NEW_SKIN.getResource("icongoldmid", NinePatch.class)));
		} else if (lpCost > 0) {
			cost = lpCost;
			type = ResourceType.LP;
			cell.setWidget(new Image(FixedGameAsset.NEW_SKIN.getResource("lovepotionicon", NinePatch.class)));
		} else {
			cost = silverCost;
			type = ResourceType.SILVER;
			cell.setWidget(new Image(FixedGameAsset.NEW_SKIN.getResource("iconsilvermid", NinePatch.class)));
		}
	}

	@Override
	protected float getMarginX() {
		return 6;
	}

	/**
	 * Hides the previous tile's frame, finds the picked monster's tile in the pane by its name and
	 * shows its frame; does nothing when no monster is picked.
	 */
	public void monsterHighLight() {

		Table PaneTable = (Table) pane.getWidget();

		if (currentSelectedMonsterPane != null) {

			if (lastSelectedMosterPane != null) {
				((TextureAssetImage) lastSelectedMosterPane.findActor("highlight")).visible = false;
			}
			lastSelectedMosterPane = (Table) PaneTable.findActor(currentSelectedMonsterPane.id + "/" + LEFT_SPINNER);

			((TextureAssetImage) lastSelectedMosterPane.findActor("highlight")).visible = true;
		}
	}

	public void monsterGreyOut() {

		GenericTable widget = (GenericTable) pane.getWidget();

		if (currentSelectedMonsterPane != null && currentSelectedMonsterPane != null) {

		}

	}

	/**
	 * Greyed: deactivated colour, no taps, currency table shown but its silver part hidden.
	 * Active: needs a picked monster, recomputes cost, and shows the cost label only when cost is
	 * above 0.
	 */
	public void updateChangeButton(boolean greyOut) {
		Cell cell;
		Button b = (Button) getWidget(CHANGE_BUTTON_NAME);

		if (greyOut) {
			b.color.set(Config.DEACTIVATED_COLOR);
			b.touchable = false;
			cell = getCell(CURRENCY_TABLE);

			Table table = (Table) cell.getWidget();
			table.visible = true;

			table = (Table) getCell("currencysilver").getWidget();
			table.visible = false;

		} else {
			b.color.set(Config.ACTIVATED_COLOR);
			b.touchable = true;

			cell = getCell(CURRENCY_TABLE);
			Table table = (Table) cell.getWidget();
			table.visible = true;

			MonsterItem mItem = ((MonsterItem) (currentSelectedMonsterPane.marketObj));
			updateTypeAndCost(mItem);

			table = (Table) getCell("currencysilver").getWidget();
			table.visible = false;

			if (cost > 0) {
				replaceLabelTextResizingImmediate("costsilver", cost, "regular_22", FixedGameAsset.NEW_SKIN, 1f, 1);
				table.visible = true;
			}
		}
	}

	/**
	 * The button stays greyed until both a monster and an age are chosen.
	 */
	public void updateChangeButton() {
		updateChangeButton(currentSelectedMonsterPane == null || isSelected == false);
	}

	/**
	 * Clears any age choice, then enables the buttons for the picked monster's age. Baby and adult
	 * offer only teen and preselect it; teen offers baby and adult with none preselected, so the
	 * change button stays greyed until one is tapped.
	 */
	public void updateChangeToButtons() {

		this.isSelected = false;
		selectedbtn = null;

		if (currentSelectedMonsterPane == null) {
			changedeactivate(CHANGETOBABY_BUTTON_NAME);
			changedeactivate(CHANGETOADULT_BUTTON_NAME);
			changedeactivate(CHANGETOTEEN_BUTTON_NAME);

		} else {

			if ((MonsterAge) getCurrentBabynatedAge(currentSelectedMonsterPane) == MonsterAge.BABY) {
				changedeactivate(CHANGETOBABY_BUTTON_NAME);
				changedeactivate(CHANGETOADULT_BUTTON_NAME);
				changeactivate(CHANGETOTEEN_BUTTON_NAME);
				changeselected(CHANGETOTEEN_BUTTON_NAME);

			}

			if ((MonsterAge) getCurrentBabynatedAge(currentSelectedMonsterPane) == MonsterAge.TEEN) {
				changedeactivate(CHANGETOTEEN_BUTTON_NAME);
				changeactivate(CHANGETOBABY_BUTTON_NAME);
				changeactivate(CHANGETOADULT_BUTTON_NAME);

			}
			if ((MonsterAge) getCurrentBabynatedAge(currentSelectedMonsterPane) == MonsterAge.ADULT) {
				changedeactivate(CHANGETOBABY_BUTTON_NAME);
				changedeactivate(CHANGETOADULT_BUTTON_NAME);
				changeactivate(CHANGETOTEEN_BUTTON_NAME);
				changeselected(CHANGETOTEEN_BUTTON_NAME);

			}
		}
	}

	/**
	 * Compares cost with the balance of the resource in type; on success it consumes that amount,
	 * starts the change for the chosen age and greys the change button.
	 */
	public void startBabynating() {

		Monster monster = currentSelectedMonsterPane;

		ResourceType insufficientcurrency = null;
		int deficit = 0;

		if (cost > UserResource.get(type)) {
			insufficientcurrency = type;
			// The deficit passed on is the full cost, not the gap to the balance: cost 500 with
			// 200 held gives 500.
			deficit = cost;
		}

		if (insufficientcurrency == null) {
			UserResource.consume(type, cost);
			if (selectedbtn != null && isSelected == true) {

				if (selectedbtn.equalsIgnoreCase(CHANGETOBABY_BUTTON_NAME)) {
					room.startBabynating(monster, MonsterAge.BABY);

				}
				if (selectedbtn.equalsIgnoreCase(CHANGETOTEEN_BUTTON_NAME))
					room.startBabynating(monster, MonsterAge.TEEN);

				if (selectedbtn.equalsIgnoreCase(CHANGETOADULT_BUTTON_NAME))
					room.startBabynating(monster, MonsterAge.ADULT);
			}

			GameSound.getSound("BREED").playSound();
			updateChangeButton(true);

		} else {

			// Opens the shortage popup for this resource with the monster's market id.
			NotEnoughResourcePopup.getInstance(UiStage.uiStage, insufficientcurrency, deficit,
					NotEnoughResourcePopup.NotEnoughResourcePopupSource.START_BABYNATING,
					((MonsterItem) monster.marketObj).id, "", "");
		}

	}

	/**
	 * Puts monsters that can take the change first, then higher levels first; levels 5 and 3 give
	 * -1, so 5 comes first, and equal levels give 0.
	 */
	private class MonsterComparator implements Comparator<Monster> {
		public int compare(Monster m1, Monster m2) {
			int result = 1;
			if (!m1.isBabynatable() && m2.isBabynatable()) {
				result = 1;
			} else if (m1.isBabynatable() && !m2.isBabynatable()) {
				result = -1;
			} else {
				if (m1.level < m2.level) {
					result = 1;
				} else if (m2.level < m1.level) {
					result = -1;
				} else {
					result = 0;
				}
			}
			return result;
		}
	}

	/**
	 * Animation end closes every open popup, not only this one.
	 */
	@Override
	public void onComplete() {
		Popup.hideAll();
	}

	/**
	 * Completions of CustomMoveTo actions are ignored; all other actions go on to Popup's
	 * handling.
	 */
	@Override
	public void completed(Action action) {
		if (!(action instanceof CustomMoveTo))
			super.completed(action);
	}

	@Override
	public void show() {
		super.show();
		GameSound.getSound("MENU_OPEN").playSound();
	}

	/**
	 * Dropping the static reference makes the next getInstance build a new instance.
	 */
	@Override
	public void hide() {
		super.hide();
		popup = null;
	}

	/**
	 * The close sound is played before the Popup's own hiding runs.
	 */
	@Override
	public void hidePopup() {
		GameSound.getSound("MENU_CLOSE").playSound();
		super.hidePopup();
	}

	/**
	 * Stamps lastShownTime only while shown with the skin loaded, and loads the skin the first
	 * time a frame is drawn without it.
	 */
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (isShown && FixedGameAsset.BABYNATOR_SKIN != null) {
			lastShownTime = System.currentTimeMillis();
		}
		if (FixedGameAsset.BABYNATOR_SKIN == null) {
			FixedGameAsset.BABYNATOR_SKIN = FixedGameAsset.getBabynatorSkin();
		}
	}

	/**
	 * A zero stamp is replaced with the current time, so callers never get 0.
	 */
	public static long getLastShownTime() {
		if (lastShownTime == 0)
			lastShownTime = System.currentTimeMillis();
		return lastShownTime;
	}
}
