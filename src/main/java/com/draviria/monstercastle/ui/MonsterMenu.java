/*
 * Shows one shared popup for a selected monster: its level bar, level, crystal cost, the user's
 * crystal total and generation rate, with buttons to close, sell, move and feed it. getInstance
 * creates the popup on first use, then setMonster rebuilds the widgets only when a different
 * monster id arrives, and every call selects the monster on the game stage and shows the popup.
 * Feeding spends the required crystals, refreshes the bar and feed button, plays the celebrating
 * animation and flies a crystal image across the UI stage, which a completion listener then
 * resets. hide clears the selection and the shared instance, so the next getInstance builds a new
 * popup.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.OnActionCompleted;
import com.badlogic.gdx.scenes.scene2d.actions.Parallel;
import com.badlogic.gdx.scenes.scene2d.actions.Sequence;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.Alignment;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.GuidedTaskGroup;
import com.draviria.monstercastle.actors.AtlasAnimator;
import com.draviria.monstercastle.actors.Monster;
import com.draviria.monstercastle.actors.MonsterMenuAnimator;
import com.draviria.monstercastle.actors.ParticleEffectAnimator;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.db.quests.ActivityTaskType;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.quests.WidgetActivity;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

public class MonsterMenu extends Popup implements IClickListener, OnActionCompleted{
	/**
	 * Start point of the flying crystal near the top of the UI, where stopFeedAnimation puts it
	 * back; the end point lies 60 left of and 100 below the UI centre.
	 */
	private static final int	CRYSTAL_MOVE_ANIMATION_INITIAL_Y 	=	Config.UI_HEIGHT - 155; 
	private static final int	CRYSTAL_MOVE_ANIMATION_FINAL_X 		=   Config.UI_WIDTH/2 - 60; 
	private static final int	CRYSTAL_MOVE_ANIMATION_FINAL_Y 		=   Config.UI_HEIGHT/2 - 100; 
	private static final int CRYSTAL_MOVE_ANIMATION_INITIAL_X=35;
	private	 static	String	BTN_CRYSTAL			=	"btnfeedmonster";
	private static final String CLOSE_BUTTON="monstermenuclose";
	public static final String FEED_BUTTON = "feed";
	private static final String SELL_BUTTON = "sell";
	private static final String BUTTON_TABLE="buttonTable";
	private static final String LEVEL_BAR="levelBar";
	private static final String LEVEL_BAR_UP="monsterlevelprogressbarfull";
	private static final String ROOM_BUTTON="roomswitch";
	/**
	 * Reset to zero on every setMonster call and raised once per successful feed.
	 */
	public static int feedButtonClickCount = 0;
	/**
	 * The shared popup; null before the first getInstance and again after hide or dispose.
	 */
	public static MonsterMenu menu=null;
	private static final float ANIMATOR_X=98f;
	private static final float ANIMATOR_Y=228f;
	private static final float LOADING_ANIMATOR_X=153f;
	private Cell levelBarCell;
	private float levelBarWidth;
	private float levelBarHeight;
	/**
	 * Attached to the crystal's action sequence so that stopFeedAnimation runs when the flight
	 * completes.
	 */
	private feedAnimationCompleteListener feedAnimationComplete=new feedAnimationCompleteListener();
	public Monster monster;
	private UiStage uistage = null;
	private AtlasAnimator animator=null;
	private float stateTime=0;
	private Image crystal = null;
	private ParticleEffectAnimator splashAnimator = null ;
	private ParticleEffectAnimator levelUpSplashAnimator = null ;
	private ParticleEffectAnimator levelUpAnimator = null ;
	int lastLevel=0;
	/**
	 * Loads the monster menu layout and background, registers itself as the button listener and
	 * adds an animator that shows the loading asset until the monster's own animation is ready;
	 * the crystal image is made here but joins the UI stage only in show.
	 */
	private MonsterMenu(UiStage uistage) {
		super(FixedGameAsset.NEW_SKIN, "layouts/menus/monsterMenu", 
				FixedGameAsset.POPUPMONSTERMENU_BG, "monstermenupopup");		
		align(Alignment.CENTER);
		setListener(this);
		this.uistage = uistage;
		animator= new MonsterMenuAnimator("monsterAnimator", null, ANIMATOR_X, ANIMATOR_Y) {
			@Override
			protected void onAssetNotLoaded(SpriteBatch batch, float parentAlpha) {
				// While the asset is not loaded, the loading graphic is drawn at a wider offset,
				// and the offset is then restored so that normal frames draw at ANIMATOR_X.
				setOffsetX(LOADING_ANIMATOR_X);
				super.onAssetNotLoaded(batch, parentAlpha);
				setOffsetX(ANIMATOR_X);
			}
		};
		animator.setDefaultAnimationAsset(FixedGameAsset.MONSTER_LOADING);
		animator.setLastRetryTime(0);
		addActor(animator);	
		crystal = new Image(FixedGameAsset.NEW_SKIN.getResource("iconcrystalmid", NinePatch.class));
	}
	public static void dispose(){
		menu=null;
	}
	/**
	 * The uistage argument is used only when the popup is created; later calls keep the first
	 * stage and just pass the monster on to setMonster, which also shows the popup.
	 */
	public static MonsterMenu getInstance(UiStage uistage, Monster monster) {
		if(menu==null)
		menu = new MonsterMenu(uistage);
		MonsterMenu.menu.setMonster(monster);
		return MonsterMenu.menu;
	}
	public static void reInitialize() {
		if (menu != null) {
			menu.setSkin(UiHelper.getSkin("skin/newskin2"));
		}
	}
	public void setMonster(Monster monster){
		
		// monster must not be null. Widgets are rebuilt only when no monster is set or the id
		// differs, so reopening for the same monster keeps the current bar and labels, while
		// scale, selection and click count below are reset every time.
		if (this.monster == null || !this.monster.id.equals(monster.id)) {
			
			this.monster = monster;
			lastLevel=monster.level;
			if(monster.isBabynated)
				monster.updateBabynatedMonsterMenuAnimations();
			animator.setCurrentAnimation(monster.standingAnimation);
			// Cleared first because updateLevelBarWidget writes MAX only for monsters that can no
			// longer be fed.
			replaceLabel("maxlabel", "");
			updateLevelBarWidget();
			replaceLabel("heading", ((MonsterItem)monster.marketObj).name.toUpperCase());
			updateMonsterDetails();
			updateFeedButton();
		}
		// Applied on every call, which undoes the level+1 scale that showLevellingUpAnimation
		// sets.
		animator.setScale(monster.level);

		GameStage.setSelectedMonster( monster);
		feedButtonClickCount = 0;
		show();
	}

	/**
	 * One Image is reused; each rebuild puts it into a new Table in the levelBar cell.
	 */
	private Image levelBarImage = new Image();
	private void updateLevelBarWidget(){
		Cell<Table> cell = getCell(LEVEL_BAR);
		Table levelBar = new Table();
		if (monster.isFeedable()) {
			NinePatch	levelBarup	=	getTableLayout().skin.getResource(LEVEL_BAR_UP,NinePatch.class);
			levelBarImage.setPatch(levelBarup);
			levelBarCell = levelBar.add(levelBarImage);
			levelBarWidth = levelBarup.getTotalWidth();
			levelBarHeight = levelBarup.getTotalHeight();	
			// Width is the fed value times the patch's total width times 1.5, rounded up: a fed
			// value of 0.4 with a patch 100 wide gives ceil(60.0) = 60.
			levelBarCell.prefWidth((int)Math.ceil((monster.getPecentageFed()*levelBarWidth*1.5)));
		} else {
			replaceLabel("maxlabel", "MAX");
		}
		
		// For a monster that can't be fed, the cell gets an empty Table, so any old bar
		// disappears.
		cell.setWidget(levelBar);
	}
	
	/**
	 * Called from draw every frame, so the crystal counter and the cost follow changes made
	 * elsewhere.
	 */
	private void updateMonsterDetails(){
		replaceLabel("level", monster.level);
		replaceLabel("crystalcounter", UserResource.get(ResourceType.CRYSTAL));
		replaceLabel("crystals",monster.crystalsRequired);
		replaceLabel("generationRate", getGenerationRatePrefix() + monster.generationRate+ "/min");

	}
	@Override
	public void hideClose() {
		GameStage.setSelectedMonster( null);
		hide();
	}
	
	@Override
	public void click(String buttonName) {
		// Clicks are ignored while the popup is hidden; each button is a separate check on the
		// name.
		if(!isShown)return;
		if (CLOSE_BUTTON.equals(buttonName)) {
			GameSound.getSound("TAP").playSound();
			hideClose();
			// After closing, the room menu's monster list is refreshed and the quest system is
			// told about the close click.
			RoomMenu.updateMonstersContainer();
			QuestTask.notifyAction(ActivityTaskType.WIDGET_ACTIVITY, CLOSE_BUTTON, WidgetActivity.CLICK);
		}
		if (SELL_BUTTON.equals(buttonName)) {
			GameSound.getSound("TAP").playSound();
			// The resale value is written onto the market object before the sell confirmation
			// receives it.
			monster.marketObj.resaleValue = monster.getResaleValue();
			SellConfirmMenu.getInstance(uistage, monster.marketObj);
		}
		if (ROOM_BUTTON.equals(buttonName)) {
			GameSound.getSound("TAP").playSound();
			monster.moveMonster();
		}
		
		// amount is the shortfall: 50 required with 30 held gives 20, which opens the
		// not-enough-resource popup for 20 crystals; with 60 held it is -10, so feeding goes
		// ahead.
		if (FEED_BUTTON.equals(buttonName) && monster.isFeedable()) {
			long amount = monster.crystalsRequired - UserResource.get(ResourceType.CRYSTAL);
			if (amount <= 0) {
				// Checked before feed is called, so both tests see the monster's state before the
				// crystals are spent.
				if (monster.isLevellingUp())
					showLevellingUpAnimation();
				if(monster.isGrowing())
					showGrowingAnimation();
			
				monster.feed( monster.crystalsRequired);
				feedButtonClickCount++;
				updateLevelBarWidget();
				updateFeedButton();
				// draw puts the standing animation back once this one reports finished.
				animator.setCurrentAnimation(monster.celebratingAnimation,1,1);
				GameSound.getSound("FEED").playSoundForTime(2);
				startFeedAnimation();
			} else 
			NotEnoughResourcePopup.getInstance(this.uistage, ResourceType.CRYSTAL, amount,
							NotEnoughResourcePopup.NotEnoughResourcePopupSource.FEED_MONSTER, ((MonsterItem)monster.marketObj).id, "", "" );
		}
	}
	
	public void showGrowingAnimation(){
		// Built once and reused; each growth adds the actor again and restarts its effect.
		if(splashAnimator == null)
			splashAnimator = new ParticleEffectAnimator("particleEffects/teentoadult", 0f, 0f);
		addActor(splashAnimator);
		splashAnimator.effect.start();
	}
	
	public void showLevellingUpAnimation(){

		if(levelUpAnimator == null){
			levelUpAnimator = new ParticleEffectAnimator("particleEffects/levelbaranimation", -165f, 168f);
			levelUpSplashAnimator = new ParticleEffectAnimator("particleEffects/levelupmonster", 0f, 0f);
		}
		addActor(levelUpAnimator);
		addActor(levelUpSplashAnimator);
		levelUpAnimator.effect.start();
		levelUpSplashAnimator.effect.start();
		// Shows the next level's scale at once; the next setMonster sets the scale back to
		// monster.level.
		animator.setScale(monster.level+1);
	    GameSound.getSound("CONGRATULATIONS").playSound();
	}
	
	private class feedAnimationCompleteListener implements OnActionCompleted{
		@Override
		public void completed(Action action) {
			stopFeedAnimation();
		}
	}
	
	/**
	 * Clears any running crystal actions and returns the image hidden, at scale 1, to its start
	 * point; used both before a new flight and by the completion listener.
	 */
	public void stopFeedAnimation(){
		crystal.clearActions();
		crystal.x = CRYSTAL_MOVE_ANIMATION_INITIAL_X;
		crystal.y = CRYSTAL_MOVE_ANIMATION_INITIAL_Y;
		crystal.scaleX = 1;
		crystal.scaleY = 1;
		crystal.visible = false;

	}
	
	public void startFeedAnimation(){
		// Resetting first makes a feed during a running flight start over from the start point.
		stopFeedAnimation();
		crystal.visible = true;
		
		// A CustomFadeto step runs first, then a move to the end point and a second CustomFadeto
		// run together, both given 0.6.
		crystal.action(Sequence.$(	 	  	
			 			CustomFadeto.$(1f, 0f),

			 			Parallel.$(
			 				    		CustomMoveTo.$( CRYSTAL_MOVE_ANIMATION_FINAL_X,
			 				    						CRYSTAL_MOVE_ANIMATION_FINAL_Y,
			 				    						0.6f
			 				    		),
			 				    		CustomFadeto.$( 0.5f, 0.6f)
			 				    		)
				 	  				)
								 .setCompletionListener(feedAnimationComplete));
			
	}
	@Override
	public void hide() {
		GameSound.getSound("MENU_CLOSE").playSound();
		super.hide();
		GameStage.setSelectedMonster(null);
		crystal.remove();
		menu=null;
	}
	
	/**
	 * A monster that can't be fed always gets a dimmed, untouchable button; a feedable one is
	 * re-enabled only when isFueActive is false, and otherwise colour and touchable stay as they
	 * were.
	 */
	private void updateFeedButton(){
		Button feedButton = (Button)getWidget(FEED_BUTTON);
		
		if( !monster.isFeedable() ) {
			feedButton.color.set(Config.DEACTIVATED_COLOR);
			feedButton.touchable = false;
		} else if(! GuidedTaskGroup.isFueActive()) {
			feedButton.color.set(Config.ACTIVATED_COLOR);
			feedButton.touchable = true;
		}
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		updateMonsterDetails();
		// Switches back to standing once a one-off animation such as celebrating has ended.
		if(animator.isFinished()){
			animator.setCurrentAnimation(monster.standingAnimation);
			animator.setDuration(0,0);
		}
	super.draw(batch, parentAlpha);
		
	}
	
	@Override
	protected float getMarginX() {
		return 7;			
	}
	
	@Override
	protected float getMarginY() {
		return -50;			
	}

	private String getGenerationRatePrefix(){
		// Empty, so a rate of 12 reads "12/min".
		return "";
	}

	@Override
	public void show() {
		super.show();
		GameSound.getSound("MENU_OPEN").playSound();
		UiStage.hud.addUpperHud();
		// The crystal sits on the UI stage rather than in this popup, so its move uses UI
		// coordinates; it stays hidden until a feed.
		UiStage.uiStage.addActor(crystal);
		crystal.visible = false;
	}
}
