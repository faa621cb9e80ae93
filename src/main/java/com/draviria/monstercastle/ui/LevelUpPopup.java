/*
 * Shows a queued level-up popup through a single shared instance; each queued entry is a level id.
 * getInstance(uistage, levelId) loads the layout the first time and then queues the level. For the
 * current level (item), beforeShow builds the reward and unlock rows and picks the button label.
 * show plays a sound and starts a rotating burst behind the level number, the end of the opening
 * animation adds a particle effect, and hidePopup stops the rotation and tries an ad campaign.
 * From level 4, unless the social guided task is active, the OK button becomes SHARE and publishes
 * to Facebook; the success callback records quest and analytics events.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.OnActionCompleted;
import com.badlogic.gdx.scenes.scene2d.actions.Forever;
import com.badlogic.gdx.scenes.scene2d.actions.RotateBy;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.Log.Log;
import com.draviria.events.EventManager;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.general.SpriteAnimator;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.GuidedTaskGroup;
import com.draviria.monstercastle.actors.ParticleEffectAnimator;
import com.draviria.monstercastle.assets.AnimationAsset;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.Level;
import com.draviria.monstercastle.db.LevelReward;
import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.db.quests.ActivityTaskType;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.quests.WidgetActivity;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.social.SocialConfig;
import com.draviria.monstercastle.social.SocialNetwork;
import com.draviria.monstercastle.social.SocialNetworkName;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.user.User;
import com.draviria.social.SocialErrors;
import com.draviria.social.SocialNetworkEmptyResponseListener;
import com.draviria.social.data.PublishData;

import java.util.List;

public class LevelUpPopup extends QueuedPopup<Integer> implements
		ClickListener, OnActionCompleted,
		SocialNetworkEmptyResponseListener {

	private static final CharSequence SHARE = "SHARE";
	private static final CharSequence OKAY = "OKAY";
	private final String CLOSE_BUTTON = "close";
	private final String UNLOCKS_CONTAINER = "unlocksContainer";
	private final String UNLOCK_NAME = "unlockname";
	private final String UNLOCK_ICON = "unlockicon";
	private final String REWARDS_CONTAINER = "rewardsContainer";
	private final String REWARD_QUANTITY = "rewardquantity";
	private final String REWARD_ICON = "rewardicon";
	private final String OK_BUTTON = "okay";
	private static final String OKAY_LABEL = "okaylabel";
	private static LevelUpPopup popup = null;
	public static LevelUpPopup getInstance() {
		if (popup == null) {
			popup = new LevelUpPopup();
		}
		return popup;
	}

	/**
	 * Dropping the instance makes the next getInstance build and load a fresh popup.
	 */
	public static void dispose() {
		popup = null;
	}

	private UiStage uistage = null;

	/**
	 * The title animator is placed using getPrefHeight, so it must be created after loadTable has
	 * set up the layout.
	 */
	public void load(UiStage uistage) {
		clear();
		loadTable(FixedGameAsset.NEW_SKIN,
				"layouts/popups/levelUpPopup",
				FixedGameAsset.LEVEL_UP_POPUP);
		setClickListener(this);
		this.uistage = uistage;

		animatorTitle = new SpriteAnimator("Title",
				AnimationAsset.POPUP_TITLE, -15f, getPrefHeight()
						- AnimationAsset.POPUP_TITLE.frameHeight + 25f);
		addActor(animatorTitle);

	}

	private ParticleEffectAnimator animatorParticle = null;
	private SpriteAnimator animatorTitle = null;

	/**
	 * The particle animator is created once; each call adds it again and restarts its effect.
	 */
	public void startSplashAnimation() {
		if (animatorParticle == null) {
			animatorParticle = new ParticleEffectAnimator(
					"particleEffects/monsterbredparticle", getPrefWidth() / 1.9f
							- 256f, 160);
		}
		addActor(animatorParticle);

		animatorParticle.effect.start();
	}

	public static LevelUpPopup getInstance(UiStage uistage, final int levelId) {
		LevelUpPopup popup = getInstance();
		// A null uistage means load has never run for this instance, so the layout is loaded only
		// once.
		if (popup.uistage == null) {
			popup.load(uistage);
		}
		popup.addItem(levelId);
		return popup;
	}

	@Override
	protected void setDimensions() {

		pad(0);
		super.setDimensions();
	}

	@Override
	protected void beforeShow() {
		updateRewards();
		updateUnlocks();
		updateOkayButton();
	}

	private void updateOkayButton() {
		Cell cell=getCell(OKAY_LABEL);
		if(showShareButton()){
			((Label)cell.getWidget()).setText(SHARE);
		}
		else{
			((Label)cell.getWidget()).setText(OKAY);
		}
	}

	/**
	 * Requests at most 3 unlocked assets. Only those whose minLevel equals this level and that are
	 * available get a tile; with none, the "You have unlocked" message is blanked.
	 */
	private void updateUnlocks() {
		Table unlockedItemsTable = new Table();
		unlockedItemsTable.defaults().align("top").padTop(15);
		unlockedItemsTable.defaults().space(10);
		final int limit = 3;
		int itemCount = 0;
		List<Asset> unlockedAssets = AssetHelper
				.getUnlockedAssets(item, limit);
		for (Asset asset : unlockedAssets) {
			if (asset.minLevel == item && asset.isAvailable()) {
				unlockedItemsTable.add(getUnlockTable(asset));
				itemCount++;
			}
		}
		AssetHelper.getUnlockedAssetsCount(item);
		if (itemCount == 0)  {
			 replaceLabel("Unlockmessage", "");
		}
		else{
			 replaceLabel("Unlockmessage", "You have unlocked");
		}

		setWidget(UNLOCKS_CONTAINER, unlockedItemsTable);
	}

	private Actor getUnlockTable(Asset asset) {
		GenericTable unlockTable = new GenericTable(getTableLayout().skin,
				Gdx.files.internal("layouts/popups/levelUpUnlock"));
		unlockTable.replaceLabelAlignCenter(UNLOCK_NAME, asset.name);
		Cell cell = unlockTable.getCell(UNLOCK_ICON);
		UiHelper.setTextureAssetImageInCell(
				cell,
				GameAssetManager.TextureAsset.getTextureAsset(MarketItem
						.getMarketItem(asset).getMarketImagePath(), false));
		cell.prefSize(120);
		return unlockTable;
	}

	/**
	 * Rewards with negative quantity are skipped here, and getRewardTable returns null for zero,
	 * so only positive rewards appear.
	 */
	private void updateRewards() {
		Table rewardsTable = new Table();
		rewardsTable.defaults().space(40);
		Level level = AssetHelper.getLevel(item);
		if (level != null && level.getRewards() != null) {
			for (LevelReward reward : level.getRewards()) {
				if (reward.quantity >= 0) {
					Actor rewardTable = getRewardTable(reward);
					if (rewardTable != null) {
						rewardsTable.add(rewardTable);
					}
				}
			}
		}
		setWidget(REWARDS_CONTAINER, rewardsTable);
	}

	private Actor getRewardTable(LevelReward reward) {
		int quantity = reward.getQuantity();
		GenericTable rewardTable;
		if (quantity == 0) {
			rewardTable = null;
		} else {
			ResourceType type = reward.getResource().getResourceType();
			rewardTable = new GenericTable(getTableLayout().skin,
					Gdx.files.internal("layouts/popups/levelUpReward"));
			rewardTable.replaceLabel(REWARD_QUANTITY, quantity);
			Cell cell1 = rewardTable.getCell("box");
			Image bg = (Image)cell1.getWidget();
			NinePatch bgimage = getTableLayout().skin.getResource("mcquescompletebox", NinePatch.class);
			bg.setPatch(bgimage);
			cell1.prefSize(76);
			Cell cell = rewardTable.getCell(REWARD_ICON);
			Image st= ((Image) cell.getWidget());
			NinePatch icon = null;
			// Only SILVER and GOLD get an icon; for any other resource type, icon stays null and
			// is passed to setPatch as null.
			switch (type) {

			case SILVER:
				icon = getTableLayout().skin.getResource("iconsilvermid", NinePatch.class);
				
				break;
			case GOLD:
				icon = getTableLayout().skin.getResource("icongoldmid", NinePatch.class);
				break;

			}
			st
					.setPatch(icon);
				}
		return rewardTable;
	}

	private Image retro;
	private Group retroGroup;
	private Label levelLabel;

	/**
	 * The burst image and its group are built once. The group's origin sits at the horizontal
	 * center, 569 up, and the image is offset so it rotates around that point. The level label is
	 * re-centered on that origin at each show, because its width changes with the number of
	 * digits.
	 */
	public void startRotateAnimation() {
		if (retroGroup == null) {
			retro = new Image(getTableLayout().skin.getResource(
					"dailybonusretro", NinePatch.class));
			retro.x = -(retro.width - 144f);
			retro.y = -(retro.height - 139f);
			retroGroup = new Group();
			retroGroup.addActor(retro);
			retroGroup.x = getPrefWidth() / 2f;
			retroGroup.y = 569;
		}
		
		if(levelLabel == null){
			Label.LabelStyle labelStyle = FixedGameAsset.NEW_SKIN
					.getStyle("leveltext",
							Label.LabelStyle.class);
			levelLabel = new Label(item.toString(), labelStyle);
		}
		levelLabel.setText(item.toString());
		levelLabel.x = retroGroup.x - levelLabel.getPrefWidth()/2f;
		levelLabel.y = retroGroup.y - levelLabel.getPrefHeight()/2f;
		addActor(retroGroup);
		addActor(levelLabel);
		
		// Rotates by -5 degrees every 0.05 seconds, which is 100 degrees per second, until
		// hidePopup clears the action.
		retroGroup.action(Forever.$(RotateBy.$(-5f, 0.05f)));
	}

	@Override
	public void show() {
		super.show();
		GameSound.getSound("CONGRATULATIONS").playSound();
		startRotateAnimation();
	}

	@Override
	public void hidePopup() {
		GameSound.getSound("MENU_CLOSE").playSound();
		// Relies on show having run startRotateAnimation; otherwise retroGroup and levelLabel
		// would be null here.
		retroGroup.clearActions();
		retroGroup.remove();
		levelLabel.remove();
		super.hidePopup();
		// Failures from the ad call are logged and swallowed, so closing the popup is never
		// interrupted.
		try {
			processAdAggregatorCampaign(UserResource.getInt(ResourceType.LEVEL));
		} catch (Exception e) {
			Log.e("Ad aggregator : ", e.getMessage());
		}
	}
	public static void processAdAggregatorCampaign(int level) {
		if (Config.isNonPayerOrTapjoy()) {
			Game.app.showAd("level_up", Integer.toString(level), level);
		}
	}
	public static boolean showShareButton(){
		return UserResource.getInt(ResourceType.LEVEL) >= 4 && !GuidedTaskGroup.isSocialGUEActive();
	}

	@Override
	public void click(Actor actor, float x, float y) {
		if (!isShown) {
			return;
		}
		Cell cell = getCell(actor);
		if (cell == null) {
			return;
		}
		// Close always dismisses the popup. OK dismisses it only when sharing is not offered;
		// otherwise it falls through to the share branch. The levelUp flag is set after hide.
		if (cell.getName().equals(CLOSE_BUTTON) || ((showShareButton()) ?
				false : cell.getName().equals(OK_BUTTON))) { 
			GameSound.getSound("TAP").playSound();
			QuestTask.notifyAction(ActivityTaskType.WIDGET_ACTIVITY, "okay",
					WidgetActivity.CLICK);
			hide();
			GameStage.gameStage.levelUp = true;
		} else if (cell.getName().equals(OK_BUTTON)) {
			PublishData publishData = new PublishData();
			publishData.messsage = SocialConfig.NEWS_FEED_MESSAGE_XP_LEVELUP
					.replace("?", item + "");
			// Hides at once only when already logged in; otherwise the popup stays open while
			// publish runs.
			if (SocialNetwork.isLoggedIn(SocialNetworkName.FACEBOOK)) {
				hide();
			}
			SocialNetwork.publish(SocialNetworkName.FACEBOOK,this, publishData);

		}
	}

	@Override
	public void deactivateButtons() {

	}

	@Override
	protected float getMarginX() {
		return 6;
	}

	@Override
	public void onShowingAnimationComplete() {
		super.onShowingAnimationComplete();
		startSplashAnimation();
	}

	/**
	 * Sends three quest notifications, then logs the share event. The network user id falls back
	 * to an empty string when there is no default social profile.
	 */
	public void onSuccess(Boolean responseObj) {
		QuestTask.notifyAction(ActivityTaskType.WIDGET_ACTIVITY, "FBLOGIN",
				WidgetActivity.CLICK);
		QuestTask.notifyAction(ActivityTaskType.WIDGET_ACTIVITY, "FBSHARE",
				WidgetActivity.CLICK);
		
		QuestTask.notifyAction(ActivityTaskType.WIDGET_ACTIVITY, "LEVELUP_FBSHARE",
				WidgetActivity.CLICK);
		String networkUserId = "";
		if(User.getDefaultSocialProfile() != null){
			networkUserId = User.getDefaultSocialProfile().networkUserId;
		}
		EventManager.logFacebookShareEvent(UserResource.getInt(ResourceType.LEVEL), networkUserId, User.getUser()
				.userDetails, User.getUser().manufacturer, User
				.getUser().deviceModel, "level_up", ""+UserResource.get(ResourceType.LEVEL),
				User.getStringFromPreferences("mocCreationTime"));
	}

	@Override
	public void onSuccess(Object responseObj) {
	}

	@Override
	public void onComplete() {
	}

	public void onError() {
	}

	@Override
	public void onError(SocialErrors errorMsg) {
	}

	@Override
	public void onError(Exception exception) {
	}

}
