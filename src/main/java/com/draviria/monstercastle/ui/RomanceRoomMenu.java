/*
 * Shows the breeding popup for a romance room, where the player picks one monster on each side of
 * two flick-scrolled spinners that list their breedable monsters by level. Each tile is a table
 * named "<monster id>/<side>", so a tap tells click which monster and which side was chosen.
 * setItem and click then run updateBreedButton, monsterGreyOut and monsterHighLight to refresh the
 * cost row, the grey overlays and the highlights. When two different monsters are chosen,
 * startBreeding checks and consumes gold, LP and silver and hands the pair to the room. It then
 * plays a heart move followed by a particle splash whose end closes all popups; one instance is
 * kept in a static field until hide or dispose drops it.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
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
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.TableLayout;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.AnimationListener;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.general.TextureAssetImage;
import com.draviria.monstercastle.ImageResolver;
import com.draviria.monstercastle.actors.Monster;
import com.draviria.monstercastle.actors.ParticleEffectAnimator;
import com.draviria.monstercastle.actors.RomanceRoom;
import com.draviria.monstercastle.assets.AssetType;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as its own click listener for tiles and buttons, its own listener for the splash particle
 * effect, and its own action-completion listener for the heart move, so click, onComplete and
 * completed all route back into this class.
 */
public class RomanceRoomMenu extends Popup implements ClickListener, AnimationListener, OnActionCompleted {

	/**
	 * Layout name of the breed button; updateBreedButton looks the button up by this name.
	 */
	public static final String BREED_BUTTON_NAME = "breedbutton";
	private static final String MONSTER_IMAGE = "monsterImage";
	private static final String MONSTER_TYPE = "type";
	private static final String MONSTER_LEVEL = "level";
	private static final String CLOSE_BUTTON = "close";
	public static final String BRED_SPECIAL_ONCE = "bredSpecialMonster";

	/**
	 * These serve both as layout cell names for the two spinners and as the side suffix in tile
	 * names, which is how click and the refresh methods tell the sides apart.
	 */
	private static final String RIGHT_SPINNER = "rightspinner";
	private static final String LEFT_SPINNER = "leftspinner";

	private static final String SPINNER_ASSET = "spinnerromanceroom";
	/**
	 * Start point of the heart before startHeartAnimation moves it toward the screen centre.
	 */
	private static final int HEART_MOVE_ANIMATION_INITIAL_Y = 120;
	private static final int HEART_MOVE_ANIMATION_INITIAL_X = Config.ROMROOM_POPUP_WIDTH - 150;

	// heart animation
	private Image heartImage;
	/**
	 * Particle splash played after the heart arrives; its completion reaches onComplete, which
	 * closes all popups.
	 */
	private ParticleEffectAnimator heartSplash;
	private static final String CURRENCY_TABLE = "currencytable";

	private static GenericTable monsterIconTable;

	private static Image monsterTableImage = null;

	public RomanceRoom room;
	/**
	 * Single shared instance; getInstance creates it on demand, and hide and dispose clear it so
	 * the next call builds a fresh popup.
	 */
	public static RomanceRoomMenu popup = null;
	private static TableLayout mTableLayout = null;

	/**
	 * Both panes are rebuilt on every setItem; their widgets are the tile tables that
	 * monsterHighLight and monsterGreyOut search by name.
	 */
	private FlickScrollPane rightPane;
	private FlickScrollPane leftPane;
	private static ArrayList<Image> images = new ArrayList<Image>();
	private static Texture spinnerTexture = null;


	/**
	 * Tile in each pane currently greyed because its monster is selected on the other side, kept
	 * so the next selection can restore it.
	 */
	public Table LastgreyedmonsterLeftPane, LastgreyedmonsterRightPane = null ;

	/**
	 * Tiles currently showing the highlight box and tick on each side, unmarked before a new
	 * selection is marked.
	 */
	public Table LastSelMosterRightPane = null;
	public Table LastSelMosterLeftPane = null;
	private MonsterComparator monsterComparator = new MonsterComparator();
	/**
	 * Monsters picked on each side; null until a tile on that side is tapped, and both must be set
	 * and differ before breeding is allowed.
	 */
	private Monster CurSelMonsterLeftPane = null;
	private Monster CurSelMonsterRightPane = null;
	private UiStage uistage = null;

	/**
	 * Private so instances come only from getInstance; the heart image and splash effect are
	 * created once per instance and reused for each breed.
	 */
	private RomanceRoomMenu(UiStage uistage) {
		super(FixedGameAsset.NEW_SKIN, "layouts/menus/romRoomMenu", FixedGameAsset.BIG_POPUP);
		this.uistage = uistage;
		heartImage = new Image(FixedGameAsset.NEW_SKIN.getResource("romanceroomheart", NinePatch.class));
		heartSplash = new ParticleEffectAnimator("particleEffects/romanceroomparticle", 0, 0);
	}

	/**
	 * This drops the static references and releases the shared spinner texture. The next
	 * getInstance call builds a fresh popup.
	 */
	public static void dispose() {
		popup = null;
		monsterIconTable = null;
		monsterTableImage = null;
		mTableLayout = null;
		if (spinnerTexture != null) {
			spinnerTexture.dispose();
			spinnerTexture = null;
		}
	}

	/**
	 * Reuses the live popup when one exists, clears both selections, then setItem rebuilds the
	 * panes and shows the popup, so each opening starts with nothing selected and the breed button
	 * greyed.
	 */
	public static RomanceRoomMenu getInstance(UiStage uistage, RomanceRoom room, Monster m1, Monster m2) {
		if (popup == null) {
			popup = new RomanceRoomMenu(uistage);
		}
		popup.CurSelMonsterLeftPane = null;
		popup.CurSelMonsterRightPane = null;
		popup.setItem(room);
		return popup;
	}

	/**
	 * Fixes the popup at the configured romance room size with no padding.
	 */
	@Override
	protected void setDimensions() {
		pad(0);
		width = Config.ROMROOM_POPUP_WIDTH;
		height = Config.ROMROOM_POPUP_HEIGHT;
		resetCoordinates();
	}

	/**
	 * Binds the popup to a room and rebuilds both spinner panes from the current monster list, so
	 * tiles reflect monsters added or levelled since the last showing.
	 */
	public void setItem(RomanceRoom room) {

		this.room = room;
		NinePatch spinner = null;
		if(spinner == null)
		{
			// The spinner Texture is loaded from disk once and shared by every popup. The null
			// check always passes because spinner was just set to null.
			if (spinnerTexture == null) {
				spinnerTexture = new Texture(Gdx.files.internal("spinnerromanceroom.png"));
			}
			// The patch wraps a 388 by 585 region with no stretch splits, so its total size is the
			// region's size.
			spinner = new NinePatch(new TextureRegion(spinnerTexture,388,585));
		}
		// For that region the width is (388 - 3) / 2 + 8 = 200 after truncation and the height is
		// 585 - 18 = 567; both panes get the same size.
		int paneWidth = (int)((spinner.getTotalWidth()-3)/2 +8);
		int paneHeight = (int)(spinner.getTotalHeight()/1-18);
		((Image)popup.getCell(SPINNER_ASSET).getWidget()).setPatch(spinner);
			Actor tempspinner = getTable(LEFT_SPINNER);
			
				// Scrolls vertically only, allows overscroll at the ends and does not clamp.
				leftPane = new FlickScrollPane();
				leftPane.setScrollingDisabled(true, false);
				leftPane.setClamp(false);
				leftPane.setWidget(tempspinner);
				leftPane.setForceOverscroll(false, true);
				leftPane.setScrollingDisabled(true, false);
			
			
			Cell leftCell = popup.getCell(LEFT_SPINNER);
			leftCell.width(paneWidth);
			leftCell.height(paneHeight);
			// The pane takes the place of the layout's widget in the cell, and the tile table sits
			// inside the pane.
			leftCell.setWidget(leftPane);

		rightPane =  new FlickScrollPane();
		rightPane.setScrollingDisabled(true, false);
		rightPane.setClamp(false);
		rightPane.setWidget(getTable(RIGHT_SPINNER));
		rightPane.setForceOverscroll(false, true);
		rightPane.setScrollingDisabled(true, false);
		Cell rightCell = popup.getCell(RIGHT_SPINNER);
		rightCell.width(paneWidth);
		rightCell.height(paneHeight);
		rightCell.setWidget(rightPane);

		// The old tiles are discarded by the rebuild, so references into them are dropped before
		// the refresh marks the new ones.
		LastgreyedmonsterLeftPane = null;
		LastgreyedmonsterRightPane = null;
		LastSelMosterRightPane = null;
		LastSelMosterLeftPane = null;
		updateBreedButton();
		monsterGreyOut();
		monsterHighLight();
		this.show();

	}

	/**
	 * Applies the reloaded skin to the live popup, if one exists.
	 */
	public static void reInitialize() {
		if (null != popup)
		popup.setSkin(UiHelper.getSkin("skin/newskin2"));
	}

	/**
	 * Builds one column of tiles for a side. Collections.sort reorders the shared
	 * GameStage.monstersList in place with MonsterComparator, so breedable monsters come first,
	 * highest level first. Monsters that are not breedable get no tile, but a row is still ended
	 * for each of them.
	 */
	private GenericTable getTable(String side)
	{
		GenericTable monsterContainer = new GenericTable();
		monsterContainer.defaults().padTop(12);
		monsterContainer.defaults().padBottom(8);
		List<Monster> monstersList = GameStage.monstersList;
		Collections.sort(monstersList, monsterComparator);
		for (Monster monster : monstersList) 
		{
			Actor tempactor = getMonsterTableCreated(monster, side);
			if(tempactor != null)
				monsterContainer.add(tempactor);
				
			monsterContainer.row();
		}
		return monsterContainer;

	}

/**
 * Returns null for a monster that is not breedable. A tile holds a Stack layered bottom to top:
 * the background, a column of name, image and level, a hidden highlight box, hidden left and right
 * ticks, and a hidden grey overlay. monsterHighLight and monsterGreyOut find these layers by name
 * and only toggle their visibility.
 */
private Actor getMonsterTableCreated(Monster monster,String section)
{
	 Table tempmonsterIconTable1 = null;
	   if(monster.isBreedable())
     {

	 	   tempmonsterIconTable1 = new Table(monster.id+"/"+section);
			Stack imageStackmain = new Stack();
			// The background is a 165 by 193 region of the shared icon tile texture.
			GameAssetManager.TextureAsset tAsset = GameAssetManager.TextureAsset.getTextureAsset("ui/icontileTransmogrifiermenu.png",false);
			tAsset.setRegion(165,193 );
			TextureAssetImage bgMonsterImage = new TextureAssetImage(tAsset, Scaling.stretch, 1,"background");
			bgMonsterImage.visible = true;
			imageStackmain.addActor(bgMonsterImage);
			
			Table monstert = new Table(monster.id+" ");
			Label tempNameTxt = new Label(((MonsterItem) monster.marketObj).name +"  ",
			"bold_14", Color.BLACK, FixedGameAsset.NEW_SKIN);
			monstert.add(tempNameTxt);
			monstert.row();
			monstert.add(getMonsterMenuImage(monster));
			monstert.row();
			Label templevelTxt =  new Label("Level " +monster.level +"  ",
			"bold_14", Color.BLACK, FixedGameAsset.NEW_SKIN);
			monstert.add(templevelTxt);
			imageStackmain.addActor(monstert);
			
			// monsterTableImage serves only as a scratch holder here; each image is added to the
			// stack or table before the field is overwritten.
			monsterTableImage = new Image(FixedGameAsset.NEW_SKIN.getResource("selectmonstersbox", NinePatch.class), Scaling.stretch, 1, "highlight");
			monsterTableImage.visible = false;
			imageStackmain.addActor(monsterTableImage);
			
			Table temptableheart = new Table();
			
			monsterTableImage  = new Image(FixedGameAsset.NEW_SKIN.getResource("selectmonstertick", NinePatch.class), Scaling.stretch, 1, "leftheart");
			monsterTableImage.visible = false;
			// Negative pads move the left tick 140 units left and 160 up; the right tick mirrors
			// it to the right.
			temptableheart.add(monsterTableImage).padLeft(-140).padTop(-160);
			monsterTableImage  = new Image(FixedGameAsset.NEW_SKIN.getResource("selectmonstertick", NinePatch.class), Scaling.stretch, 1, "rightheart");
			monsterTableImage.visible = false;
			temptableheart.add(monsterTableImage).padRight(-140).padTop(-160);
			
			imageStackmain.addActor(temptableheart);

			monsterTableImage  = new Image(FixedGameAsset.NEW_SKIN.getResource("romanceroommenuboxgrey", NinePatch.class), Scaling.stretch, 1, "greyout");
			monsterTableImage.visible = false;
			imageStackmain.addActor(monsterTableImage);
			tempmonsterIconTable1.add(imageStackmain);
			
			// Taps reach click, which reads the monster id and side from the tile's name.
			tempmonsterIconTable1.setClickListener(this);
						
     }
   return tempmonsterIconTable1;
}

	/**
	 * Reuses a registered texture asset for the monster's menu image when there is one; otherwise
	 * it creates one sized from the market image dimensions. Either way the shown region is 121 by
	 * 122.
	 */
	private Actor getMonsterMenuImage(Monster monster) 
	{
		final String imagePath = monster.getMonsterMenuImagePath();
		GameAssetManager.assetManager.resolve(imagePath);
		GameAssetManager.TextureAsset textureAsset = GameAssetManager.TextureAsset.get(imagePath);
		if (null == textureAsset)
		{
			textureAsset  = new GameAssetManager.TextureAsset(imagePath, 0, 0,
					ImageResolver.getMarketImageWidth(imagePath),
					ImageResolver.getMarketImageHeight(imagePath), AssetType.UIPOPUP);
		}
		textureAsset.setRegion(121,122 );
		TextureAssetImage MonsterImage = new TextureAssetImage(textureAsset);
		return MonsterImage;
	}

private GenericTable getMonsterTable(Monster monster, String side) {
		
		monsterIconTable = new GenericTable(FixedGameAsset.NEW_SKIN, Gdx.files.internal("layouts/menus/romanceRoomMonster"), monster.id+"/"+side, 0, 0);
		monsterIconTable.replaceLabel(MONSTER_LEVEL, monster.level);
		monsterIconTable.replaceLabel(MONSTER_TYPE, ((MonsterItem)monster.marketObj).name);
		Cell cell1 = monsterIconTable.getCell(MONSTER_IMAGE);
		UiHelper.setTextureAssetImageInCell(cell1, GameAssetManager.TextureAsset.getTextureAsset(monster.getMonsterMenuImagePath(),false));
		cell1.prefSize(95);
		cell1 = monsterIconTable.getCell("highlight");
		monsterTableImage = new Image(FixedGameAsset.NEW_SKIN.getResource("selectmonstersbox", NinePatch.class), Scaling.stretch, 1, "highlight");
		cell1.setWidget(monsterTableImage);
		monsterTableImage.visible = false;
		cell1 = monsterIconTable.getCell("leftheart");
		monsterTableImage = new Image(FixedGameAsset.NEW_SKIN.getResource("selectmonstertick", NinePatch.class), Scaling.stretch, 1, "leftheart");
		cell1.setWidget(monsterTableImage);
		monsterTableImage.visible = false;
		cell1 = monsterIconTable.getCell("rightheart");
		monsterTableImage = new Image(FixedGameAsset.NEW_SKIN.getResource("selectmonstertick", NinePatch.class), Scaling.stretch, 1, "rightheart");
		cell1.setWidget(monsterTableImage);
		monsterTableImage.visible = false;
		cell1 = monsterIconTable.getCell("greyout");
		monsterTableImage = new Image(FixedGameAsset.NEW_SKIN.getResource("romanceroommenuboxgrey", NinePatch.class), Scaling.stretch, 1, "greyout");
		cell1.setWidget(monsterTableImage);
		monsterTableImage.visible = false;
		if(!monster.isBreedable())
		{
			monsterTableImage.visible = true;
			monsterIconTable.touchable = false;
		}
		else
		{
			monsterIconTable.setClickListener(this);	
		}
		monsterTableImage = null;
		return monsterIconTable;
	}

	/**
	 * Ignores taps while the popup is not shown. Widgets in the popup's own cells are recognised
	 * by their cell name or type: close hides the popup, and a button tap starts breeding only
	 * while the room holds no monsters.
	 */
	@Override
	public void click(Actor actor, float x, float y) {
		if (isShown) {
			Cell cell = getCell(actor);
			if(cell != null)
			{
				// Stops any running heart move before hiding.
				if (cell.getName().equals(CLOSE_BUTTON)) {
					GameSound.getSound("TAP").playSound();
					heartImage.clearActions();
					hide();
				} else if (actor instanceof Button) {
					GameSound.getSound("TAP").playSound();
					if (room.monsters.size() == 0) {
						startBreeding();
					}
				}

			}
			// Tiles sit inside the scroll panes rather than in a popup cell, so a null cell marks
			// a tile tap; selections change only while the room is empty.
			if(actor instanceof Table && cell == null)
			{
				if(room.monsters.size() <= 0)
				{
					GameSound.getSound("TAP").playSound();
					Table monstertable = ((Table)actor);
					// table names are "<monster id>/<spinner section>"
					String MonsterId = monstertable.name.split("/")[0];
					String section = monstertable.name.split("/")[1];
					// A tile in the left pane sets the left selection and one in the right pane
					// the right; a new tap on the same side replaces the earlier pick.
					Monster monster = GameStage.getMonsterFromId(MonsterId);
					if(monster!= null && LEFT_SPINNER.equals(section))
					{
						this.CurSelMonsterLeftPane = monster;
					}
					if(monster!= null && RIGHT_SPINNER.equals(section))
					{
						this.CurSelMonsterRightPane = monster;
					}
					updateBreedButton();
					monsterGreyOut();
					monsterHighLight();
				}
			}

		}
	}

@Override
protected float getMarginX() {
	return 6;
}
	/**
	 * Moves the highlight box and that side's tick to the tile of the current selection, hiding
	 * them on the tile marked before. A side with no selection is left as is. Example: the left
	 * pick changes from A to B, so "A/leftspinner" loses its marks and "B/leftspinner" gains them.
	 */
	public void monsterHighLight()
	{
		Table rightPanetable = (Table)this.rightPane.getWidget();
		Table leftPanetable = (Table)this.leftPane.getWidget();
		if(this.CurSelMonsterLeftPane != null)
		{
			if(LastSelMosterLeftPane != null)
			{
				Image  highlightimage = ((Image)LastSelMosterLeftPane.findActor("highlight"));
				highlightimage.visible = false;
				Image  leftheartimage = ((Image)LastSelMosterLeftPane.findActor("leftheart"));
				leftheartimage.visible = false;
			}
			LastSelMosterLeftPane = (Table)leftPanetable.findActor(this.CurSelMonsterLeftPane.id+"/"+LEFT_SPINNER);
			Image  highlightimage = ((Image)LastSelMosterLeftPane.findActor("highlight"));
			highlightimage.visible = true;
			Image  leftheartimage = ((Image)LastSelMosterLeftPane.findActor("leftheart"));
			leftheartimage.visible = true;
			
		}
		if(this.CurSelMonsterRightPane != null)
		{
			if(LastSelMosterRightPane != null)
			{
				Image  highlightimage = ((Image)LastSelMosterRightPane.findActor("highlight"));
				highlightimage.visible = false;
				Image  rightheartimage = ((Image)LastSelMosterRightPane.findActor("rightheart"));
				rightheartimage.visible = false;
			}
			LastSelMosterRightPane = (Table)rightPanetable.findActor(this.CurSelMonsterRightPane.id+"/"+RIGHT_SPINNER);
			Image  highlightimage = ((Image)LastSelMosterRightPane.findActor("highlight"));
			highlightimage.visible = true;
			Image  rightheartimage = ((Image)LastSelMosterRightPane.findActor("rightheart"));
			rightheartimage.visible = true;
		}
	}
	/**
	 * Keeps one monster from being picked on both sides: the left selection's tile in the right
	 * pane is greyed and made untouchable, and the reverse. The tile greyed before is restored
	 * first. Example: picking monster 7 on the left greys "7/rightspinner"; picking 9 on the left
	 * later restores that tile and greys "9/rightspinner".
	 */
	public void monsterGreyOut()
	{
		Table rightPanetable = (Table)this.rightPane.getWidget();
		Table leftPanetable = (Table)this.leftPane.getWidget();
		if(this.CurSelMonsterLeftPane != null)
		{
			if(LastgreyedmonsterRightPane != null)
			{
				Image  greyoverlayImage = ((Image)LastgreyedmonsterRightPane.findActor("greyout"));
				greyoverlayImage.visible = false;
				LastgreyedmonsterRightPane.touchable = true;
			}
			LastgreyedmonsterRightPane = (Table)rightPanetable.findActor(this.CurSelMonsterLeftPane.id+"/"+RIGHT_SPINNER);
			LastgreyedmonsterRightPane.touchable = false;
			Image greyoverlayImage = ((Image)LastgreyedmonsterRightPane.findActor("greyout"));
			greyoverlayImage.visible = true;
			
		}
		if(this.CurSelMonsterRightPane != null)
		{
			if(LastgreyedmonsterLeftPane != null)
			{
				Image  greyoverlayImage = ((Image)LastgreyedmonsterLeftPane.findActor("greyout"));
				greyoverlayImage.visible = false;
				LastgreyedmonsterLeftPane.touchable = true;
			}
			LastgreyedmonsterLeftPane = (Table)leftPanetable.findActor(this.CurSelMonsterRightPane.id+"/"+LEFT_SPINNER);
			LastgreyedmonsterLeftPane.touchable = false;
			Image  greyoverlayImage = ((Image)LastgreyedmonsterLeftPane.findActor("greyout"));
			greyoverlayImage.visible = true;
		}
	}
	/**
	 * When called with false it reads both selections' costs, so that call needs a monster on each
	 * side. Each currency row is hidden first and shown again only for a positive total.
	 */
	public void updateBreedButton(boolean greyOut) 
	{
		// Greying out
		Button breedButton = (Button) getWidget(BREED_BUTTON_NAME);
		if (greyOut)
		{
			breedButton.color.set(Config.DEACTIVATED_COLOR);
			breedButton.touchable = false;
			Cell cell = getCell(CURRENCY_TABLE);
			Table currencyTable = (Table) cell.getWidget();
			currencyTable.visible = false;
		}
		else
		{
			// Un greying out
			breedButton.color.set(Config.ACTIVATED_COLOR);
			breedButton.touchable = true;
			Cell cell = getCell(CURRENCY_TABLE);
			Table currencyTable = (Table) cell.getWidget();
			currencyTable.visible = true;
			
			// Each total is the sum over both parents, e.g. 100 and 250 silver give 350.
			int silverCost = CurSelMonsterLeftPane.marketObj.breedingCostSilver + CurSelMonsterRightPane.marketObj.breedingCostSilver ;
			int goldCost = CurSelMonsterLeftPane.marketObj.breedingCostGold + CurSelMonsterRightPane.marketObj.breedingCostGold;
		    int lpCost = CurSelMonsterLeftPane.getLpCost() + CurSelMonsterRightPane.getLpCost();
			
			Table currencyGoldTable = (Table) getCell("currencygold").getWidget();
			currencyGoldTable.visible = false;
			if(goldCost == 0)
			{
				// A zero gold cost removes the gold cell from layout entirely, not just hides it.
				// A later pair with a gold cost puts it back into layout below.
				getCell("currencygold").ignore();
			}
			Table currencySilverTable = (Table) getCell("currencysilver").getWidget();
			currencySilverTable.visible = false;
			Table currencyLpTable = (Table) getCell("currencylp").getWidget();
			currencyLpTable.visible = false;
			if (silverCost > 0)
			{
				replaceLabelTextResizingImmediate("costsilver", silverCost, "regular_22", FixedGameAsset.NEW_SKIN, 1.0f, 8);
				currencySilverTable.visible = true;
			}
			if (lpCost > 0)
			{
				replaceLabel("costlp", lpCost);
				currencyLpTable.visible = true;
			}
			if (goldCost > 0)
			{
				getCell("currencygold").ignore(false);
				replaceLabel("costgold", goldCost);
				currencyGoldTable.visible = true;
			}
		}
	}

	/**
	 * Greys the button when either side is empty or both sides hold the same monster; otherwise it
	 * shows the pair's costs.
	 */
	public void updateBreedButton() 
	{
		boolean grey = true;
			grey = (CurSelMonsterLeftPane == null) || (CurSelMonsterRightPane == null) || (CurSelMonsterLeftPane == CurSelMonsterRightPane ) ;
		updateBreedButton(grey);
	}

	/**
	 * Adds the heart at its start point and moves it over half a second so its centre lands on
	 * (240, 400); completed then removes it and starts the splash.
	 */
	public void startHeartAnimation() {
		addActor(heartImage);
		heartImage.x = HEART_MOVE_ANIMATION_INITIAL_X;
		heartImage.y = HEART_MOVE_ANIMATION_INITIAL_Y;
		heartImage.action(CustomMoveTo.$(240.0f - heartImage.width / 2, 400.0f
				- heartImage.height / 2, 0.5f).setCompletionListener(this));
	}

	/**
	 * Starts the particle effect; its end arrives at onComplete, which closes all popups.
	 */
	public void startHeartSplashAnimation() {
		addActor(heartSplash);
		heartSplash.effect.start();
		heartSplash.setListener(this);
	}

	/**
	 * Needs both sides selected, since it reads both monsters' costs. Gold is checked first, then
	 * LP, then silver, and only the first shortfall is reported, with the full cost of that
	 * currency as the deficit. Example: a cost of 5 gold with 3 in hand reports GOLD with 5. Only
	 * when all three are covered are they consumed and the pair sent to the room.
	 */
	public void startBreeding() {
		Monster m1 = CurSelMonsterLeftPane, m2 = CurSelMonsterRightPane;
		int costSilver = m1.marketObj.breedingCostSilver + m2.marketObj.breedingCostSilver, costGold = m1.marketObj.breedingCostGold
				+ m2.marketObj.breedingCostGold, costLp = m1.getLpCost() + m2.getLpCost();
		ResourceType insufficientCurrency = null;
		int deficit = 0;
		if (costGold > UserResource.get(ResourceType.GOLD)) {
			insufficientCurrency = ResourceType.GOLD;
			deficit = costGold;
		} else if (costLp > UserResource.get(ResourceType.LP)) {
			insufficientCurrency = ResourceType.LP;
			deficit = costLp;
		} else if (costSilver > UserResource.get(ResourceType.SILVER)) {
			insufficientCurrency = ResourceType.SILVER;
			deficit = costSilver;
		}

		if (insufficientCurrency == null) {
			UserResource.consume(ResourceType.SILVER, costSilver);
			UserResource.consume(ResourceType.GOLD, costGold);
			UserResource.consume(ResourceType.LP, costLp);
			room.startBreeding(m1, m2);
			GameSound.getSound("BREED").playSound();
			startHeartAnimation();
			// After breeding starts the button is greyed and the cost row hidden.
			updateBreedButton(true);
		} else {
			// The breeding popup stays open, and the resource popup receives both parents' market
			// item ids.
			NotEnoughResourcePopup.getInstance(UiStage.uiStage, insufficientCurrency, deficit,
					NotEnoughResourcePopup.NotEnoughResourcePopupSource.START_BREEDING, ((MonsterItem) m1.marketObj).id, ((MonsterItem) m2.marketObj).id, "");
		}
	}

	/**
	 * Runs when the splash finishes and closes every popup, which ends the breed sequence.
	 */
	@Override
	public void onComplete() {
		Popup.hideAll();
	}

	/**
	 * Only the heart's move is handled here; any other finished action goes to Popup.
	 */
	@Override
	public void completed(Action action) {
		if(action instanceof CustomMoveTo) {
			heartImage.clearActions();
			removeActor(heartImage);
			startHeartSplashAnimation();
		} else super.completed(action);
	}

	@Override
	public void show() {
		super.show();
		GameSound.getSound("MENU_OPEN").playSound();
	}

	@Override
	public void hide() {
		// Clearing the static reference makes a later getInstance build a new popup; the spinner
		// texture stays shared until dispose.
		super.hide();
		popup = null;
	}

	/**
	 * Detaches the splash effect and drops its listener when the popup closes.
	 */
	@Override
	public void hidePopup() {
		GameSound.getSound("MENU_CLOSE").playSound();
		super.hidePopup();
		if (heartSplash != null) {
			heartSplash.removeListener();
			heartSplash.remove();
		}
	}
	
	/**
	 * Breedable monsters sort before those that are not; within each group higher levels come
	 * first, so levels 3, 8 and 5 order as 8, 5, 3. Same breedability and level compare as equal.
	 */
	private class MonsterComparator implements Comparator<Monster> {

		@Override
		public int compare(Monster m1, Monster m2) {
			if(!m1.isBreedable() && m2.isBreedable())
			{
				return 1;
			}
			if(m1.isBreedable() && !m2.isBreedable())
			{
				return -1;
			}
			if (m1.level < m2.level)
				return 1;
			if (m2.level < m1.level)
				return -1;
			return 0;
		}

	}
	
	private class MonsterMyTable {
		public Image image = null;
		public String level = null;
		public String name = null;
	}

}
