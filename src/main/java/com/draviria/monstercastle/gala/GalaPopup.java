/*
 * Presents a twelve-sector prize wheel for the active gala theme and awards the sector it lands
 * on. The constructor copies the theme's twelve item strings and parsed probabilities into
 * parallel lists. It then builds the title, a strip of up to five unique prizes, and a wheel made
 * of sectors, dividers and icons. A spin first picks the outcome by weighted random draw and then
 * animates the wheel to that sector's angle. Each frame, draw checks the wheel, and when the
 * rotation reaches its target it passes the stored outcome to the award step.
 */
package com.draviria.monstercastle.gala;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.RotateTo;
import com.badlogic.gdx.scenes.scene2d.actions.Sequence;
import com.badlogic.gdx.scenes.scene2d.interpolators.AccelerateDecelerateInterpolator;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.GameSound;
import com.draviria.general.TextureAssetImage;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.actors.Monster;
import com.draviria.monstercastle.assets.AssetType;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.DbObjectCache;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.GenericTable;
import com.draviria.monstercastle.ui.IClickListener;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.ui.UiHelper;

import java.util.ArrayList;

public class GalaPopup extends Popup implements IClickListener {
	private static final String TITLE = "title";
	private static final String SPIN = "spin";
	private static final String TEXT = "text";
	private static final String PRIZES= "prizes";
	private static final String WHEEL = "wheel";
	private static final String CLOSE = "close";

	/**
	 * Index i in items pairs with index i in probabilities and with wheel sector i. Each item
	 * string is split on its dot into a type (part 0) and an id (part 1).
	 */
	private  ArrayList<String> items;
	private  ArrayList<Float> probabilities;
	
	/**
	 * This is flipped before every spin, so the first spin turns with -1 and later spins alternate
	 * direction.
	 */
	private int tempDirection=1;
	private int outcome;
	/**
	 * Target angle of the current spin; draw compares the wheel's rotation against it to detect
	 * when spinning has stopped.
	 */
	private float rotateTo=0;
	private boolean isRotating=false;
	private Group wheel=new Group(WHEEL);
	
	private GalaRoom galaRoom;
	private GalaTheme galaTheme;
	
	public GalaPopup(GalaRoom galaRoom, GalaTheme galaTheme) {
		super(FixedGameAsset.NEW_SKIN, "layouts/popups/galaPopup", FixedGameAsset.GALAPOPUP);
		this.galaRoom=galaRoom;
		this.galaTheme=galaTheme;
		
		// On a new instance both lists are still null, so they are built here from the theme
		// before updateTable reads them.
		if(items == null || probabilities == null){
			populateItemsProbabilities();
		}
		setListener(this);
		updateTable();
		GameSound.getSound("MENU_OPEN").playSound();
	}

	private void populateItemsProbabilities(){
		
		items=new ArrayList<String>();
		items.add(galaTheme.item1);
		items.add(galaTheme.item2);
		items.add(galaTheme.item3);
		items.add(galaTheme.item4);
		items.add(galaTheme.item5);
		items.add(galaTheme.item6);
		items.add(galaTheme.item7);
		items.add(galaTheme.item8);
		items.add(galaTheme.item9);
		items.add(galaTheme.item10);
		items.add(galaTheme.item11);
		items.add(galaTheme.item12);
		
		probabilities=new ArrayList<Float>();
		probabilities.add(Float.parseFloat(galaTheme.probability1));
		probabilities.add(Float.parseFloat(galaTheme.probability2));
		probabilities.add(Float.parseFloat(galaTheme.probability3));
		probabilities.add(Float.parseFloat(galaTheme.probability4));
		probabilities.add(Float.parseFloat(galaTheme.probability5));
		probabilities.add(Float.parseFloat(galaTheme.probability6));
		probabilities.add(Float.parseFloat(galaTheme.probability7));
		probabilities.add(Float.parseFloat(galaTheme.probability8));
		probabilities.add(Float.parseFloat(galaTheme.probability9));
		probabilities.add(Float.parseFloat(galaTheme.probability10));
		probabilities.add(Float.parseFloat(galaTheme.probability11));
		probabilities.add(Float.parseFloat(galaTheme.probability12));
	}
	
	private void updateTable(){
	if (galaTheme==null)hide();
		if (FixedGameAsset.GALA_SKIN == null) {
			FixedGameAsset.GALA_SKIN = FixedGameAsset.getGalaSkin();
		}
		
		((Image) getCell("titlefullsizesale").getWidget()).setPatch(new NinePatch(FixedGameAsset.getBabynatorSkin().getPatch("titlefullsizesale")));
		replaceLabelTextResizing(TITLE, galaTheme.getTitle()+" "+galaTheme.getSubtitle(),"bold_32",FixedGameAsset.NEW_SKIN);
		replaceLabelTextResizing(TEXT, galaTheme.getText(), "regular_24",FixedGameAsset.NEW_SKIN,galaTheme.noOfLines);
		
		GenericTable widget = new GenericTable();
		widget.defaults().space(7);
		int shownPrizeCount=0;
		
		// uniquePrizes is a comma-separated list of zero-based indices into items, such as
		// "0,4,7"; a non-numeric entry makes parseInt throw.
		for(String i:galaTheme.uniquePrizes.split(",")){
		Integer prizeIndex=Integer.parseInt(i);
		final String itemType=items.get(prizeIndex).split("\\.")[0];
		final String itemId=items.get(prizeIndex).split("\\.")[1];
		GenericTable gt = new GenericTable();
		String imgPath="";
		if(itemType == "asset"){
			Asset asset=DbObjectCache.getInstance(Asset.class, itemId);
			if(asset.assetCategory.id.equals("monsters")){
				imgPath=Game.storagePath +"/monsters/shop"+itemId+"baby" +".png";
			}
		}
		else if(itemType == "resource"){
			imgPath=Game.storagePath +"/galaIcons/"+itemId+"Icon"+".png";
		}
		Image plusIcon=new Image();
		plusIcon.setPatch(new NinePatch(FixedGameAsset.getBabynatorSkin().getPatch("iconplus")));
		widget.add(plusIcon);
		widget.add(gt);
		// A plus icon is added before every prize but hidden before the first, so it appears only
		// between prizes.
		if (shownPrizeCount>0){plusIcon.visible=true;}
		else{plusIcon.visible=false;}
		shownPrizeCount++;
		// The count passes 4 after the fifth prize, so at most five prizes are added to the strip.
		if(shownPrizeCount>4){break;}
		}

		Cell c=getCell(PRIZES);
		c.setWidget(widget);

		// Twelve sectors of 30 degrees make the full circle; the colours repeat every six, so
		// sector i shares its colour with sector i+6.
		for (int i=0;i<12;i++){
			Image image1 = new Image(new TextureRegion(FixedGameAsset.getGalaSkin()
					.getRegion("wheelsector1")), Scaling.none, 0,
					"image1");
			switch(i%6){
			case 0:image1.color.set(.972549f, .9254902f, .06666667f, 1.0f);break;
			case 1:image1.color.set(.972549f, .6784314f, .14509805f, 1.0f);break;
			case 2:image1.color.set(.88235295f, .32156864f, .16470589f, 1.0f);break;
			case 3:image1.color.set(.7490196f, .14117648f, .15686275f, 1.0f);break;
			case 4:image1.color.set(.35686275f, .57254905f, .28235295f, 1.0f);break;
			case 5:image1.color.set(.0627451f, .5019608f, .38431373f, 1.0f);break;
			}
			image1.rotation=i*30;
			wheel.addActor(image1);
		}
		
		for (int i=0;i<12;i++){
			Image image1 = new Image(new TextureRegion(FixedGameAsset.getGalaSkin()
					.getRegion("wheelblacktriangle")), Scaling.none, 0,
					"image1");
			// The origin sits 166 units below the image and the image is placed 166 units up, so
			// the pivot lands on the group's origin and each divider rotates around the wheel's
			// center.
			image1.originX=8;
			image1.originY=-166;
			image1.x=-8;
			image1.y=166;
			image1.rotation=i*30;
			wheel.addActor(image1);
		}
		
		for (int i=0;i<12;i++){
			String itemId = items.get(i).split("\\.")[1];
			Image image1 = new TextureAssetImage(new GameAssetManager.TextureAsset(Game.storagePath+"/galaIcons/"+itemId+".png"));
			image1.scaleX=0.7f;
			image1.scaleY=0.7f;
			// Icons use the same pivot placement at radius 106 and are turned 25 degrees further
			// than their sector's rotation.
			image1.rotation=i*30+25;
			image1.originX=8;
			image1.originY=-106;
			image1.x=-8;
			image1.y=106;
			wheel.addActor(image1);
		}
		
		// Added last, so the center cap draws over the sectors, dividers and icons.
		Image image1 = new Image(new TextureRegion(FixedGameAsset.getGalaSkin()
				.getRegion("wheelcenter")), Scaling.none, 0,
				"image1");
		image1.x=-47;
		image1.y=-39;
		wheel.addActor(image1);
		getCell(WHEEL).setWidget(wheel);
	}
	
	/**
	 * While a spin is in progress this returns -1 and changes nothing; otherwise it returns the
	 * chosen sector index.
	 */
	private int spinWheel(int direction) {
		int outcome;
		if(isRotating)return -1;

		outcome=randomOutcome();
		this.outcome=outcome;
		float wholeTurnsRotation=0;
		// The target is built from the current whole turns, so a given outcome always lands at the
		// same angle modulo 360. For example, with the wheel at 725 degrees the base is 720. With
		// direction -1 and outcome 3 the target is 720 - 2880 - 15 - 90 = -2265; with direction +1
		// it is 3495. Both equal 255 modulo 360.
		wholeTurnsRotation=(float) Math.floor(wheel.rotation/360)*360;
		this.rotateTo=wholeTurnsRotation+direction*(8*360)-15-  (float)(outcome*30);
		// The rotation runs for a duration of 8 and accelerates, then decelerates.
		wheel.action(Sequence.$(RotateTo.$(rotateTo, 8).setInterpolator(AccelerateDecelerateInterpolator.$())));
		replaceLabelTextResizing(TITLE, "SPIN RESULT "+this.rotateTo+" "+items.get(outcome%12)+" "+outcome,"bold_32",FixedGameAsset.NEW_SKIN);
		return outcome;
	}
	
	/**
	 * Walks the cumulative probabilities. With 0.1 and 0.2 first and a draw of 0.25, index 0
	 * covers (0, 0.1) and index 1 covers (0.1, 0.3), so 1 is returned. A draw that falls inside no
	 * interval, such as one on a boundary or beyond the total, returns 0.
	 */
	private int randomOutcome(){
		double rand=Math.random();
		double prob=0;
		for (int i=0;i<12;i++){
			if (rand>prob && rand<prob+probabilities.get(i)){
			return i;
			}
			prob+=probabilities.get(i);
		}
		return 0;
	}
	
	@Override
	public void click(String buttonName) {
		if (buttonName.equals(CLOSE)) {
			GameSound.getSound("TAP").playSound();
			hide();
		}
		if (buttonName.equals(SPIN)) {
			GameSound.getSound("TAP").playSound();
			tempDirection*=-1;
			int o=spinWheel(tempDirection);
			// -1 means the spin was refused because the wheel was still turning.
			if (o != -1) {
				System.out.println("SPIN RESULT"+items.get(o%12));
			}
		}
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (FixedGameAsset.GALA_SKIN == null) {
			FixedGameAsset.GALA_SKIN = FixedGameAsset.getBabynatorSkin();
		}
		// isRotating is derived from the wheel's angle on every frame, so the change from true to
		// false calls onStopSpinning once per finished spin. Before the first spin, both angles
		// are 0, so it stays false.
		boolean wasRotating=isRotating;
		isRotating=wheel.rotation != rotateTo;
		if (wasRotating && !isRotating) {
				onStopSpinning();
			}
	}
	
	private void onStopSpinning() {
		/*
		 * Responsible for putting down the selected monster as the wheel stops
		 */
		
		if(outcome==-1)
		return;
		
		// outcome comes from randomOutcome, so it is a sector index from 0 to 11.
		final String itemType=items.get(outcome).split("\\.")[0];
		final String itemId=items.get(outcome).split("\\.")[1];
		
		Asset asset = null;
		String category=null;
		if("resource".equals(itemType)){
			asset=AssetHelper.getAsset(itemId);
		}else if("asset".equals(itemType)){
			asset=AssetHelper.getAsset(itemId);
			category=asset.assetCategory.id;
			if("monsters".equals(category)){
				// A monster prize becomes a new Monster whose id is NEW_MONSTER followed by the
				// current milliseconds, and it is sent to the park.
				Monster monster=new Monster(new MonsterItem(asset));
				monster.id=MonsterItem.NEW_MONSTER+System.currentTimeMillis();
				monster.moveToPark();
			}
		}
}

	@Override
	protected void setDimensions() {
		pad(0);
		// 480 by 800 matches the background texture region created in getInstance.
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
	
	/**
	 * The background texture is created once and before the constructor, because the constructor
	 * passes it to the parent popup.
	 */
	public static void getInstance(GalaRoom galaRoom, UiStage uiStage){
		if (FixedGameAsset.GALAPOPUP == null) {
			FixedGameAsset.GALAPOPUP = new GameAssetManager.TextureAsset(UiHelper.getGalaBackground(),
					0, 0, 480, 800, AssetType.GAMEASSET);
		}

		// May be null when no theme is active; no popup is shown then.
		GalaTheme galaTheme = GalaTheme.getGalaThemeTobeShown();
		if (galaTheme == null) return;
				
		new GalaPopup(galaRoom,galaTheme).show();
	}
}
