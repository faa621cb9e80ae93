/*
 * Builds and runs the single scene2d stage for the game's UI layer: the HUD, the edit-mode UI, the
 * market table and, when enabled, the guided-task group. It also offers static entry points that
 * open each popup on this stage. The instance comes from getInstance and is set up by initialize;
 * disposeStage tears it down and calls friendlyDispose to reset the popups' static state. Each
 * frame, draw checks the HUD, shows queued popups when none is open, draws the actors, and then
 * handles the deferred max-gifts flag and the debug text. Coordinate helpers map both game-stage
 * and UI actors into this stage's space, so floating reward text and the four-piece overlay can be
 * placed around them.
 */
package com.draviria.monstercastle.stage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Logger;
import com.draviria.backend.ConnectionErrorType;
import com.draviria.general.BaseActor;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.general.OverlayActor;
import com.draviria.general.RelativePosition;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.GuidedTaskGroup;
import com.draviria.monstercastle.ImageResolver;
import com.draviria.monstercastle.actors.Babynator;
import com.draviria.monstercastle.actors.CrystalGenerator;
import com.draviria.monstercastle.actors.Monster;
import com.draviria.monstercastle.actors.MonsterAge;
import com.draviria.monstercastle.actors.NeighborGift;
import com.draviria.monstercastle.actors.RomanceRoom;
import com.draviria.monstercastle.actors.Room;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.backend.ServerConfig;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.AssetStateReward;
import com.draviria.monstercastle.db.DailyNewsItem;
import com.draviria.monstercastle.db.LeActive;
import com.draviria.monstercastle.db.SaleItem;
import com.draviria.monstercastle.db.market.ExpansionItem;
import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.db.market.RoomItem;
import com.draviria.monstercastle.db.quests.Quest;
import com.draviria.monstercastle.db.user.CollectorEdition;
import com.draviria.monstercastle.db.user.PopularityType;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.slots.SlotRoomConfirmationPopup;
import com.draviria.monstercastle.slots.SlotSpinner;
import com.draviria.monstercastle.social.SocialMenu;
import com.draviria.monstercastle.social.SocialWidget;
import com.draviria.monstercastle.themes.PreviewEndPopup;
import com.draviria.monstercastle.themes.Theme;
import com.draviria.monstercastle.ui.AboutkiwiPopup;
import com.draviria.monstercastle.ui.AlertPopup;
import com.draviria.monstercastle.ui.AltCongratulationPopup;
import com.draviria.monstercastle.ui.BabynationCongrats;
import com.draviria.monstercastle.ui.BabynatorMenu;
import com.draviria.monstercastle.ui.BundleSalePopup;
import com.draviria.monstercastle.ui.CollectionPopup;
import com.draviria.monstercastle.ui.CongratulationPopup;
import com.draviria.monstercastle.ui.ConnectionErrorPopup;
import com.draviria.monstercastle.ui.CrystalGeneratorMenu;
import com.draviria.monstercastle.ui.DailyBonusPopup;
import com.draviria.monstercastle.ui.DailyNewsPopup;
import com.draviria.monstercastle.ui.EditModeUi;
import com.draviria.monstercastle.ui.EmailExceptionPopup;
import com.draviria.monstercastle.ui.ExitGamePopup;
import com.draviria.monstercastle.ui.FaqPopup;
import com.draviria.monstercastle.ui.FinishTimePopup;
import com.draviria.monstercastle.ui.FloatingText;
import com.draviria.monstercastle.ui.GameRoomMenu;
import com.draviria.monstercastle.ui.GiftNeighborLimitPopup;
import com.draviria.monstercastle.ui.Hud;
import com.draviria.monstercastle.ui.InConstructionPopup;
import com.draviria.monstercastle.ui.LevelUpPopup;
import com.draviria.monstercastle.ui.LimitedEditionPopup;
import com.draviria.monstercastle.ui.LovePotionPopup;
import com.draviria.monstercastle.ui.MarketTable;
import com.draviria.monstercastle.ui.MaxGifts;
import com.draviria.monstercastle.ui.MonsterLog;
import com.draviria.monstercastle.ui.MonsterMenu;
import com.draviria.monstercastle.ui.MoreGamesPopup;
import com.draviria.monstercastle.ui.NewAssetPopup;
import com.draviria.monstercastle.ui.NoMoreNeighborsPopup;
import com.draviria.monstercastle.ui.NotEnoughResourcePopup;
import com.draviria.monstercastle.ui.NurseryJamPopup;
import com.draviria.monstercastle.ui.PackIcon;
import com.draviria.monstercastle.ui.PopularityMenuPopup;
import com.draviria.monstercastle.ui.PopularityTypeChangePopup;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.ui.PurchaseItemPopup;
import com.draviria.monstercastle.ui.QuestCompletePopup;
import com.draviria.monstercastle.ui.QuestExpiredPopup;
import com.draviria.monstercastle.ui.QuestIntroPopup;
import com.draviria.monstercastle.ui.QuestTaskSkip;
import com.draviria.monstercastle.ui.QuestTasksMenu;
import com.draviria.monstercastle.ui.QueuedPopup;
import com.draviria.monstercastle.ui.RateApplicationPopup;
import com.draviria.monstercastle.ui.ResourceSalePopup;
import com.draviria.monstercastle.ui.RomanceRoomMenu;
import com.draviria.monstercastle.ui.RoomMenu;
import com.draviria.monstercastle.ui.SalePopup;
import com.draviria.monstercastle.ui.SellConfirmMenu;
import com.draviria.monstercastle.ui.Settings;
import com.draviria.monstercastle.ui.SmallPopupOneButton;
import com.draviria.monstercastle.ui.StarterPackPopup;
import com.draviria.monstercastle.ui.TapOnExpansion;
import com.draviria.monstercastle.ui.UiHelper;
import com.draviria.monstercastle.ui.XPromoPopup;
import com.draviria.monstercastle.ui.XPromoThankYouPopup;
import com.draviria.monstercastle.ui.XpMenuPopup;
import com.draviria.monstercastle.user.User;
import com.draviria.util.CrossPromoGame;

/**
 * This class handles the stage for the UI layer.
 */
public class UiStage extends Stage implements InputProcessor {
	
	private static final String TAG = UiStage.class.getSimpleName();
	/**
	 * Lazily created by getInstance and used by the static popup helpers below, which all attach
	 * their popups to this stage.
	 */
	public static UiStage uiStage = null;
	public static EditModeUi editModeUi;
	public static Hud hud;
	public static BitmapFont font;
	/**
	 * Set once in the constructor from the server URL; it is shown only in the debug text drawn by
	 * draw.
	 */
	private String buildType;
	/**
	 * Deferred request flag. draw checks it after the actors are drawn, opens the gift-limit
	 * popup, then clears it, so setting it more than once before a frame still gives only one
	 * popup.
	 */
	public static boolean showMaxGiftsPopup=false;
	private GuidedTaskGroup guidedTaskGroup;
	public static Logger logger = new Logger(UiStage.class.getName());

	public static MarketTable marketTable;
	/**
	 * Frames the spotlighted region during guided tasks. addOverlayActors makes it visible after
	 * building the four overlay pieces.
	 */
	public static Group overlayGroup;
	/**
	 * Private so that getInstance is the only way in. The HUD must be built before the
	 * hud.updateScore call near the end, and the font is forced to opaque white because the debug
	 * text in draw uses it as it stands.
	 */
	private UiStage(int uiWidth, int uiHeight, boolean stretch) {
		super(uiWidth, uiHeight, stretch);
		hud = new Hud(this);
		editModeUi = new EditModeUi(this);
		marketTable = MarketTable.getInstance(this);
		font  = FixedGameAsset.NEW_SKIN.getFont("regular_18");
		font.setColor(1F, 1F, 1F, 1F); // white
		guidedTaskGroup = new GuidedTaskGroup("GUIDED_TASK_GROUP",FixedGameAsset.NEW_SKIN);
		// The guided group and its narration container are added to the stage only when the
		// first-user experience is enabled. guidedTaskGroup is still created either way, so
		// getGuidedTaskGroup never returns null.
		if (Config.ENABLE_FUE) {
			addActor(guidedTaskGroup);
			addActor(GuidedTaskGroup.narrationContainer);
		}

		overlayGroup= new Group("GUIDED_OVERLAY");
		hud.updateScore();
		// Any server URL containing the dev marker is labelled DEV-MC; every other URL falls back
		// to QA-MC.
		boolean isDev = ServerConfig.SERVER_BASE_URL
				.contains("dev-mc");

		if(isDev)
			buildType="DEV-MC";
		else
			buildType="QA-MC";
	}

	/**
	 * The first call builds the stage at Config.UI_WIDTH by Config.UI_HEIGHT with stretching on;
	 * later calls return that same object.
	 */
	public static UiStage getInstance() {
		if (uiStage == null) {
			uiStage = new UiStage(Config.UI_WIDTH, Config.UI_HEIGHT, true);
		}
		return uiStage;
	}
	
	/**
	 * Picks the start-up mode. In the player's own castle it activates the initial quests. With a
	 * neighbor URL, the HUD switches to visiting or returning layout depending on
	 * Config.VISITING_NEIGHBOR. All three paths then refresh the score, level bar and base menus.
	 */
	public void initialize() {
		if (!Config.USE_NEIGHBOR_URL)
			Quest.activateInitialQuests(); // this activates the initial quests.
		else if (Config.VISITING_NEIGHBOR)
			hud.vistingFriend();
		else
			hud.returningBack();
		hud.updateScore();
		hud.updateLevelProgressBar();
		hud.resetBaseMenus();
	}
	
	/**
	 * Returns a point on the actor in this stage's coordinates, chosen by position. Game-stage
	 * actors (BaseActor) are first projected to screen space by their own camera. Plain UI actors
	 * are handled by UiHelper.
	 */
	public Vector2 toStageCoordinates(Actor actor, RelativePosition position) {
		Vector2 localActorWorldCoordinates;
		if (actor instanceof BaseActor) { // GameStage actors need to be transformed to their screen coordinates first
			BaseActor baseActor = (BaseActor)actor;
			localActorWorldCoordinates = baseActor.toScreenCoordinates(position);
			// Screen y grows downward here, so it is flipped against the backbuffer height before
			// conversion. For example, with a height of 480 and a screen y of 100, the value
			// passed is 480-100-1 = 379. The result is written back into the same vector.
			toStageCoordinates((int)localActorWorldCoordinates.x, (int)(Gdx.graphics.getHeight()-localActorWorldCoordinates.y-1), localActorWorldCoordinates);
			// Converts the stage point into the root group's local space, which is the space in
			// which actors added to this stage are positioned.
			Group.toChildCoordinates(root, localActorWorldCoordinates.x, localActorWorldCoordinates.y, localActorWorldCoordinates);
		} else {
			// RIGHTCENTER gives (width, height/2) and BOTTOMCENTER gives (width/2, 0). TOPCENTER
			// and every other position fall to the default top-centre point (width/2, height), all
			// relative to the actor's own corner.
			switch(position) {
				case RIGHTCENTER:localActorWorldCoordinates = UiHelper.toStageCoordinates(actor, actor.width, actor.height/2);break;
				case BOTTOMCENTER: localActorWorldCoordinates = UiHelper.toStageCoordinates(actor, actor.width/2, 0);break;
				default:localActorWorldCoordinates = UiHelper.toStageCoordinates(actor, actor.width/2, actor.height);break;
			}
		}
		return localActorWorldCoordinates;
	}
	
	/**
	 * Same conversion as the positional overload, but it uses the actor's origin corner: the
	 * BaseActor's own x and y, or (0,0) local for UI actors.
	 */
	public Vector2 toStageCoordinates(Actor actor){
		Vector2 localActorWorldCoordinates;
		if (actor instanceof BaseActor) { // GameStage actors need to be transformed to their screen coordinates first
			BaseActor baseActor = (BaseActor)actor;
			localActorWorldCoordinates = baseActor.toScreenCoordinates(baseActor.x, baseActor.y);
			// The flip uses the current backbuffer height, matching the positional overload.
			toStageCoordinates((int)localActorWorldCoordinates.x, (int)(Gdx.graphics.getHeight()-localActorWorldCoordinates.y-1), localActorWorldCoordinates);
			Group.toChildCoordinates(root, localActorWorldCoordinates.x, localActorWorldCoordinates.y, localActorWorldCoordinates);
		} else {
			localActorWorldCoordinates = UiHelper.toStageCoordinates(actor, 0,0);
		}
		return localActorWorldCoordinates;
	}
	
	@Override
	public Actor findActor (String name) {
		Actor actor = super.findActor(name);
		if (actor instanceof Popup) { //  Some group-valued actors are retained, but shown and hidden to speed performance	
			if ( !((Popup)actor).isShown ) {
				actor = null;
			}
		}
		return actor;
	}
	
	/**
	 * Removes the four named overlay pieces built by addOverlayActors. Any piece that is not
	 * present is skipped, so calling this with no overlay active does nothing.
	 */
	public void removeOverlayActors(){
		OverlayActor overlayActor=(OverlayActor)uiStage.findActor("top");
		if(overlayActor!=null)
			overlayActor.remove();
		overlayActor=(OverlayActor)uiStage.findActor("bottom");
		if(overlayActor!=null)
			overlayActor.remove();
		overlayActor=(OverlayActor)uiStage.findActor("left");
		if(overlayActor!=null)
			overlayActor.remove();
		overlayActor=(OverlayActor)uiStage.findActor("right");
		if(overlayActor!=null)
			overlayActor.remove();
	}
	
	/**
	 * Spawns one floating text per reward above the actor's top centre. All texts start at the
	 * same point, and the beat counter staggers their animations.
	 */
	public void showRewardsAnimations(AssetState assetState, Actor associatedActor) {
		long animationDelayBeats= 0;
		Vector2 pos = toStageCoordinates(associatedActor, RelativePosition.TOPCENTER);
		for (AssetStateReward assetReward : assetState.getRewards()) {
			// Rewards with zero or negative quantity are skipped and do not use up a beat. For
			// example, rewards of 0, 5 and 3 give the 5 beat 0 and the 3 beat 1.
			if (assetReward.quantity > 0) {
				FloatingText animationText = new FloatingText(assetReward.quantity, assetReward.resource.getResourceType(), animationDelayBeats);
				animationText.x = pos.x;
				animationText.y = pos.y;
				addActor(animationText);
				animationText.startAnimation();
				animationDelayBeats = animationDelayBeats + 1;
			}
		}
	}

	/**
	 * Shows a single floating text for a harvest. With a bonus, the amount shown is harvest plus
	 * bonus, and a multiplier note is appended.
	 */
	public void showRewardsAnimations(ResourceType harvestType, int harvestQty, int bonus, Actor associatedActor) {
		int animationDelayBeats= 0;
		Vector2 pos = toStageCoordinates(associatedActor, RelativePosition.TOPCENTER);
		FloatingText animationText;
		if ( bonus == 0 ) {
			animationText = new FloatingText(harvestQty, harvestType, animationDelayBeats);
		} else {
			// Integer division, so the multiplier is truncated and harvestQty must be nonzero
			// here. For example, 10 harvested plus a bonus of 20 gives 30/10 = 3x, while 10 plus 5
			// gives 15/10 = 1x.
			int bonusX = (harvestQty+bonus)/harvestQty;
			animationText = new FloatingText(harvestQty+bonus, harvestType, animationDelayBeats, "\n(" + bonusX + "x bonus)");
		}
		animationText.x = pos.x;
		animationText.y = pos.y;
		addActor(animationText);
		animationText.startAnimation();
	}

	/**
	 * Darkens everything except the rectangle (x, y, w, h) by surrounding it with four overlay
	 * strips covering the rest of the UI_WIDTH by UI_HEIGHT area. For example, with an 800x480 UI
	 * and a hole at (100, 50) of size 200x60: top starts at y=110 with height 370, bottom has
	 * height 50, left is 100 wide and 60 high at y=50, and right starts at x=300 and is 500 wide.
	 */
	public void addOverlayActors(float x, float y, float w, float h,boolean fullOverlay) {
		Gdx.app.log(TAG,"Adding overlay around (x=" + x +", y=" + y + ",h=" + h + ",w="+w);
		// Each strip is removed before it is re-created, so repeated calls move the hole instead
		// of stacking duplicate overlays. The same remove-then-add pattern repeats for bottom,
		// left and right.
		OverlayActor overlayActor=(OverlayActor)uiStage.findActor("top");
		if(overlayActor!=null)
			overlayActor.remove();
		overlayActor = new OverlayActor("top",false,fullOverlay);
		overlayActor.x = 0;
		overlayActor.y = y + h;
		overlayActor.width = Config.UI_WIDTH;
		overlayActor.height = Config.UI_HEIGHT - overlayActor.y;
		uiStage.addActor(overlayActor);
		overlayActor.activate();

		overlayActor=(OverlayActor)uiStage.findActor("bottom");
		if(overlayActor!=null)
			overlayActor.remove();
		overlayActor = new OverlayActor("bottom",false,fullOverlay);
		overlayActor.x = 0;
		overlayActor.y = 0;
		overlayActor.width = Config.UI_WIDTH;
		overlayActor.height = y;
		uiStage.addActor(overlayActor);
		overlayActor.activate();

		overlayActor=(OverlayActor)uiStage.findActor("left");
		if(overlayActor!=null)
			overlayActor.remove();
		overlayActor = new OverlayActor("left",false,fullOverlay);
		overlayActor.x = 0;
		overlayActor.y = y;
		overlayActor.width = x;
		overlayActor.height = h;
		uiStage.addActor(overlayActor);
		overlayActor.activate();

		overlayActor=(OverlayActor)uiStage.findActor("right");
		if(overlayActor!=null)
			overlayActor.remove();
		overlayActor = new OverlayActor("right",false,fullOverlay);
		// The right strip starts at the hole's right edge and runs to the UI's right border. The
		// left strip, by contrast, runs from x=0 up to the hole's left edge.
		overlayActor.x = x + w;
		overlayActor.y = y;
		overlayActor.width = Config.UI_WIDTH - x - w;
		overlayActor.height = h;
		uiStage.addActor(overlayActor);
		overlayActor.activate();
		overlayGroup.visible=true;
	}
	
	@Override
	public void draw() {
		
		hud.checkHideHud();
		
		// Queued popups are opened before super.draw, so a popup shown this frame is rendered in
		// the same frame.
		showQueuedPopups();
		if(FixedGameAsset.BABYNATOR_SKIN!=null)
		FixedGameAsset.checkAndDisposeBabynatorSkin();
		super.draw();
		// Handled after the actors are drawn, so the gift-limit popup first appears on the next
		// frame's draw.
		if(showMaxGiftsPopup){
			showMaxGiftsToNeighborPopup();
			showMaxGiftsPopup=false;
		}
		// The game stage's level-up flag stays set only while some popup is open. Once none is
		// open, it is cleared every frame.
		if (!isPopupOpened()) {
			GameStage.gameStage.levelUp=false; // reset level up flag
		}

		if (Config.DEBUG) {
			batch.begin();
			int frameLine=240;
			font.draw(batch, "FPS: " + Gdx.graphics.getFramesPerSecond(), 25, frameLine);
			// Relies on the current input processor being the Game object, which holds the user
			// shown in the debug text.
			User user=((Game)Gdx.input.getInputProcessor()).user;
			frameLine=frameLine-20;
			font.draw(batch, "User ID:"+user.id, 25, frameLine);
			frameLine=frameLine-20;
			// Both heap figures are divided by 1000, so they are shown in thousands of the units
			// the platform calls return. Each debug line is drawn 20 pixels below the previous
			// one, starting at y=240.
			font.draw(batch, "Memory Usage:"+Gdx.app.getNativeHeap()/1000L, 25, frameLine);
			frameLine=frameLine-20;
			font.draw(batch, "Total Memory:"+Game.app.getNativeSize()/1000L, 25, frameLine);
			frameLine=frameLine-20;
			font.draw(batch, "Build Type"+buildType, 25, frameLine);
			frameLine=frameLine-20;
			font.draw(batch, "Game load time"+ Game.loadTime ,25, frameLine);
			frameLine=frameLine-20;
			font.draw(batch, "build id:"+ Game.app.getBuildID() ,25, frameLine);
			batch.end();
		}
	}

	/**
	 * Resets the static singletons and caches of the popups and menus, so new instances are built
	 * against a fresh stage. It also zeroes the floating-text counter and drops the cached FAQ
	 * items. disposeStage calls it after clearing the stage-level references.
	 */
	public static void friendlyDispose() {

		// Cleared first because GameRoomMenu holds its popup reference directly rather than
		// through a dispose method.
		GameRoomMenu.popup = null;

		QuestExpiredPopup.dispose();
		AlertPopup.dispose();
		CongratulationPopup.dispose();
		AltCongratulationPopup.dispose();
		CrystalGeneratorMenu.dispose();
		DailyBonusPopup.dispose();
		DailyNewsPopup.dispose();
		FinishTimePopup.dispose();
		LevelUpPopup.dispose();
		MonsterLog.dispose();
		MonsterMenu.dispose();
		MarketTable.dispose();
		NurseryJamPopup.dispose();
		NotEnoughResourcePopup.dispose();
		PopularityTypeChangePopup.dispose();
		PopularityMenuPopup.dispose();
		PurchaseItemPopup.dispose();
		QuestCompletePopup.dispose();
		QuestIntroPopup.dispose();
		QuestTasksMenu.dispose();
		SocialMenu.dispose();
		RomanceRoomMenu.dispose();
		RoomMenu.dispose();
		SellConfirmMenu.dispose();
		XpMenuPopup.dispose();
		QueuedPopup.dispose();
		AboutkiwiPopup.dispose();
		MoreGamesPopup.dispose();
		GuidedTaskGroup.dispose();
		Settings.dispose();
		ConnectionErrorPopup.dispose();
		NewAssetPopup.dispose();
		ExitGamePopup.dispose();
		RateApplicationPopup.dispose();
		LimitedEditionPopup.dispose();
		XPromoPopup.dispose();
		XPromoThankYouPopup.dispose();
		SalePopup.dispose();
		StarterPackPopup.dispose();
		PackIcon.dispose();
		ResourceSalePopup.dispose();
		BundleSalePopup.dispose();
		CollectionPopup.dispose();
		NeighborGift.dispose();
		Popup.dispose();
		ImageResolver.dispose();
		BabynatorMenu.dispose();
		BabynationCongrats.dispose();
		LeActive.dispose();
		CollectorEdition.dispose();
        FloatingText.animationCount = 0;
        FaqPopup.faqItems=null;
	}
	
	/**
	 * Full teardown. It nulls the HUD, edit UI and market references, releases the font and shared
	 * helpers, runs friendlyDispose, and only then clears and disposes the stage itself.
	 */
	public static void disposeStage() {

		hud = null;
		editModeUi = null;
		if (null != font)
			font.dispose();
		font = null;
		marketTable = null;
		
		AssetHelper.dispose();
		DailyNewsItem.dispose();
		SocialWidget.dispose();
		friendlyDispose();
		
		if (null != uiStage) {
			uiStage.clear();
			uiStage.dispose();
		}
	}
	
	/**
	 * Runs every frame from draw. Pending popups appear only in the game stage's active mode, only
	 * when no popup is currently open, and never while visiting a neighbor, so they show one batch
	 * at a time.
	 */
	public void showQueuedPopups() {
		if (GameStage.isActiveMode()) {
			if (Popup.openedPopups.isEmpty()) {
				if (!Config.VISITING_NEIGHBOR)
					QueuedPopup.showPendingPopups();
			}
		}
	}

	/**
	 * Both HUD toggles play the same swoosh sound before changing the HUD state.
	 */
	public void activateHud() {
		Gdx.app.log(TAG, "activate HUD Sound");
		GameSound.getSound("HUD_SWOOSH").playSound();	
		hud.activate();
	}
	
	public void deactivateHud() {
		GameSound.getSound("HUD_SWOOSH").playSound();
		hud.deactivate();
	}
	
	public void enableEditMode() {
		editModeUi.enableEditMode();
	}

	public void hideEditTopMenu(){
		editModeUi.editTopMenu.hide();
	}
	
	public void showMarket() {
		marketTable.show();
	}

	public void setDefaultTab() {
		marketTable.changeTab("monsters");
	}
	
	public void hideMarket() {
			marketTable.hide();
	}
	
	public String getMarketSelectedTab() {
		return marketTable.getSelectedTab();
	}
	
	/**
	 * Closes the market and puts the edit UI into placement mode for the bought item before the
	 * type-specific hooks run. The instanceof checks are independent, so an item matching several
	 * types would trigger each matching hook.
	 */
	public void onPurchase(MarketItem marketItem) {
		marketTable.hide();
		editModeUi.enableItemBoughtMode(marketItem);
		if (marketItem instanceof RoomItem) {
			onRoomPurchase((RoomItem)marketItem);
		}
		if (marketItem instanceof MonsterItem) {
			onMonsterPurchase((MonsterItem)marketItem);
		}
		if (marketItem instanceof ExpansionItem) {
			onExpansionPurchase((ExpansionItem)marketItem);
		}
	}
	
	private void onRoomPurchase(RoomItem roomItem) {
	}
	
	public void onMonsterPurchase(MonsterItem monsterItem) {
		// none at the moment
	}

	public void onExpansionPurchase(ExpansionItem expansionItem) {
		// none at the moment.
	}	
	
	public static void showPurchasePopup(MarketItem marketItem) {
		PurchaseItemPopup.getInstance(uiStage, marketItem);
	}
	
	/**
	 * Shares FinishTimePopup with showSingleExpansionPopup. The final true or false argument is
	 * the only thing that tells the two uses apart.
	 */
	public static void showFinishTimePopup(final BaseActor associateActor,final AssetState assetState,long timeLeft) {
		FinishTimePopup.getInstance(uiStage,timeLeft,associateActor,assetState,true);	
	}
	
	public static void showSingleExpansionPopup(final BaseActor associateActor,final AssetState assetState,long timeLeft) {
		FinishTimePopup.getInstance(uiStage,timeLeft,associateActor,assetState,false);	
	}
	
	public static void showInConstructionPopUp(Room room){
		InConstructionPopup.getInstance(uiStage,room);
	}

	public static void ShowAboutkiwiPopup() {
		AboutkiwiPopup.getInstance(uiStage);
	}

	public static void ShowMoreGamesPopup() {
		MoreGamesPopup.getInstance(uiStage);
	}
	
	public static void ShowSettingsPopup() {
		Settings.getInstance(uiStage);
	}
	
	public static void showRoomMenu(final Room room) {
		RoomMenu.getInstance(uiStage,room);
	}
	
	public static void showCrystalGeneratorMenu(CrystalGenerator room) {
		CrystalGeneratorMenu.getInstance(uiStage,room);
	}	
	
	/**
	 * Opens the romance room with the two highest-level breedable monsters preselected. If fewer
	 * than two monsters are breedable, it shows the sell-confirm menu with a no-monster message
	 * instead.
	 */
	public static void showRomRoomMenu(RomanceRoom room) {

		int monstersAvail = 0; // Atleast 2 monsters needs to be available for cross breeding.
		Monster highLevelMonster = null;
		Monster lowLevelMonster = null;

		for(Monster icon: GameStage.monstersList) {
			if(icon.isBreedable()) {
				// Logic to stitch together two highest monsters
				if (highLevelMonster == null || highLevelMonster.level <= icon.level) {
					lowLevelMonster = highLevelMonster;
					highLevelMonster =  icon;
				} else if (lowLevelMonster==null || lowLevelMonster.level <= icon.level) {
					lowLevelMonster = icon;
				} 		
				monstersAvail++;
			}
		}
		
		if(monstersAvail >= 2) {
			RomanceRoomMenu.getInstance(uiStage,room,highLevelMonster,lowLevelMonster);
		} else {
			SellConfirmMenu.getInstance(uiStage, room.getMarketObj());
			SellConfirmMenu.showNoMonsterforRomRoom();
		}
	}
	
	/**
	 * Counts babynatable monsters. With at least one, it opens the babynator menu. With none, it
	 * shows the sell-confirm menu with the no-monster message.
	 */
	public static void showBabynatorMenu(Babynator room) {
		
		int monstersAvail = 0; // At least one monster needs to be babynatable.
		Monster highLevelMonster = null;
		Monster lowLevelMonster = null;

		for(Monster icon: GameStage.monstersList) {
			if(icon.isBabynatable()) {
				monstersAvail++;
			}
		}
		
		if(monstersAvail >= 1) {
			BabynatorMenu.getInstance(uiStage,room,highLevelMonster,lowLevelMonster);
		} else {
			SellConfirmMenu.getInstance(uiStage, room.getMarketObj());
			SellConfirmMenu.showNoMonsterforBabynator();
		}
	}
	
	public static void showBabynationCongrats(final BaseActor associateActor,MonsterAge fromageIndex,MonsterAge toageIndex,final AssetState assetState,boolean specialGift) {
		BabynationCongrats.getInstance(uiStage,associateActor,assetState,fromageIndex,toageIndex,specialGift);
	}
	
	public static void showQuestIntroPopup(final Quest quest) {
		QuestIntroPopup.getInstance(uiStage,quest);
	}
	
	public static void showQuestTasksPopup(final Quest quest) {
		QuestTasksMenu.getInstance(uiStage, quest);
	}
	
	public static void showQuestCompletePopup(final Quest quest) {
		QuestCompletePopup.getInstance(uiStage, quest);
	}
	
	public static void showLevelUpPopup(int prevLevel) {
		LevelUpPopup.getInstance(uiStage,prevLevel);
	}
	
	public static void showPopularityTypeChangePopup(final PopularityType prevPopType, final PopularityType curPopType) {
		PopularityTypeChangePopup.getInstance(uiStage, prevPopType, curPopType);
	}
	
	public static void showDailyBonusPopup(int dayId) {
		DailyBonusPopup.getInstance(uiStage,dayId);
	}
	
	public static void showDailyNewsPopup(boolean serverTriggered) {
		// Uses getInstance instead of the static field, so this call also creates the stage if it
		// has not been built yet.
		DailyNewsPopup.getInstance(UiStage.getInstance(), serverTriggered);
	}
	
	public void showMonsterLog() {
		MonsterLog.getInstance(uiStage);
	}
	
	public static void showAlertPopup(String title, String message) {
	}
	
	public void showXPMenu() {
		XpMenuPopup.getInstance(uiStage);	
	}
	
	public void showPopularityMenu() {
		PopularityMenuPopup.getInstance(uiStage);
	}
	
	/**
	 * A popup counts as open if the queued-popup system reports one shown or if the opened-popups
	 * list is not empty.
	 */
	public static boolean isPopupOpened() {
		return QueuedPopup.popupShown || !Popup.openedPopups.isEmpty();
	}

	public GuidedTaskGroup getGuidedTaskGroup() {
		return guidedTaskGroup;
	}
	
	public static void showConnectionErrorPopup(ConnectionErrorType errorType) {
		ConnectionErrorPopup.getInstance(uiStage, errorType);
	}
	
	public static void showOOMErrorPopup() {
		Game.app.showOOMError();
	}
	
	public static void showNoMoreNeighborsPopup() {
		NoMoreNeighborsPopup.getInstance();
	}

    public static void showEmailExceptionPopup(){
        EmailExceptionPopup.getInstance(uiStage);
    }

	public static void hideConnectionErrorPopup(){
		// Gets the popup through getInstance with NO_ERROR and then hides it.
		ConnectionErrorPopup.getInstance(uiStage,ConnectionErrorType.NO_ERROR).hidePopup();
	}
	public static void showExitGamePopup(){
		ExitGamePopup.getInstance(uiStage);
	}
	
	public static void hideExitGamePopup(){
		ExitGamePopup.hideExitGamePopup();
	}
	/**
	 * Needs GameStage.selectedMonster to be set and its market object to be a MonsterItem. On the
	 * first sighting, the monster's id is recorded as seen and the full congratulation popup is
	 * shown. An already-seen monster gets the full popup only while the guided first-user flow is
	 * active, and the alternate popup otherwise.
	 */
	public static void showCongratulationPopup() {
		if(!GameStage.selectedMonster.isAlreadySeen()) {
			User.addSeenMonster(((MonsterItem)(GameStage.selectedMonster.marketObj)).id);
			CongratulationPopup.getInstance(uiStage, GameStage.selectedMonster);
		} else if(GuidedTaskGroup.isFueActive()){
			CongratulationPopup.getInstance(uiStage, GameStage.selectedMonster);
		} else {
			AltCongratulationPopup.getInstance(uiStage, GameStage.selectedMonster);
		}
	}
	public static void showBabynatedMonsterPopup(){

	}
	public static void showNurseryJamPopup(final BaseActor associateActor,Monster monster) {
		NurseryJamPopup.getInstance(uiStage,associateActor,monster);
	}

	public static void showLimitedEditionPopup(MarketItem marketItem, LimitedEditionPopup.Day day) {
		LimitedEditionPopup.getInstance(marketItem,day);
	}
	
	public static void showNewMonsterPopup(MarketItem monster) {
		NewAssetPopup.getInstance(monster);
	}
	
	public static void showXPromoPopup(CrossPromoGame game) {
		XPromoPopup.getInstance(game,uiStage);		
	}
	
	public static void showXPromoThankYouPopup(CrossPromoGame game,int goldAmount) {
		XPromoThankYouPopup.getInstance(game,goldAmount,uiStage);	
	}
	
	public static void showSalePopup(SaleItem saleItem, SalePopup.SaleEvent saleEvent) {
		SalePopup.getInstance(uiStage, saleItem, saleEvent);
	}
	
	public static void showQuestExpiredPopup(Quest quest) {
		QuestExpiredPopup.getInstance(uiStage, quest);
	}
	
	/**
	 * These small popups all go through SmallPopupOneButton, each with a fresh content object
	 * describing its text and button.
	 */
	public static void showTapOnExpansionPopup(){
		SmallPopupOneButton.getInstance(new TapOnExpansion());
	}
	
	public static void showMaxGiftsPopup(){
		SmallPopupOneButton.getInstance(new MaxGifts());
	}
	public static void showMaxGiftsToNeighborPopup(){
		SmallPopupOneButton.getInstance(new GiftNeighborLimitPopup());
	}
	public static void showLovePotionPopup(int lovePoints) {
		LovePotionPopup.getInstance(uiStage,lovePoints);
	}

	public static void showQuestTaskSkipPopup(String qTaskType, QuestTasksMenu qTasksMenu) {
		SmallPopupOneButton.getInstance(new QuestTaskSkip(qTaskType, qTasksMenu));
	}

	public static void showPreviewEndPopup(Theme theme) {
		SmallPopupOneButton.getInstance(new PreviewEndPopup(theme));
	}

	/**
	 * Ties the slot-room confirmation to the given spinner, which the popup receives together with
	 * this stage.
	 */
	public static void showSlotConfirmationPopup(SlotSpinner slotSpinner) {
		SlotRoomConfirmationPopup.getInstance(uiStage, slotSpinner);
	}
}
