/*
 * Shows a queued popup announcing a finished quest, with its announcer image, uppercased name,
 * finishing text, a row of reward boxes and a bottom button. A single shared instance is created
 * lazily. The first getInstance call that passes a stage loads the layout, and every such call
 * queues its quest through addItem, so beforeShow refills the widgets from the current item each
 * time the popup appears. The bottom button reads SHARE or OKAY depending on
 * LevelUpPopup.showShareButton, and click either publishes to Facebook or hides. Hiding plays a
 * sound and may request an ad; a successful share reports quest-task clicks and logs an event.
 */
package com.draviria.monstercastle.ui;

import java.util.Collection;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Sequence;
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
import com.draviria.monstercastle.actors.ParticleEffectAnimator;
import com.draviria.monstercastle.assets.AnimationAsset;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.quests.ActivityTaskType;
import com.draviria.monstercastle.db.quests.Quest;
import com.draviria.monstercastle.db.quests.QuestReward;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.quests.WidgetActivity;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.social.SocialConfig;
import com.draviria.monstercastle.social.SocialNetwork;
import com.draviria.monstercastle.social.SocialNetworkName;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.user.User;
import com.draviria.social.SocialErrors;
import com.draviria.social.SocialNetworkEmptyResponseListener;
import com.draviria.social.data.PublishData;

public class QuestCompletePopup extends QueuedPopup<Quest> implements
		IClickListener, SocialNetworkEmptyResponseListener {
	/**
	 * Names of cells and buttons in the loaded layout; OK_BUTTON is compared against the name that
	 * click receives.
	 */
	private final String OK_BUTTON = "okay";
	private final String REWARDS_CONTAINER = "rewardsContainer";
	private final String REWARD_QUANTITY = "rewardquantity";
	private final String REWARD_ICON = "rewardicon";
	private static final String OKAY_LABEL = "okaylabel";
	private static final CharSequence SHARE = "SHARE";
	private static final CharSequence OKAY = "OKAY";

	private UiStage uistage = null;
	private GenericButton nextWidget = null;

	private SpriteAnimator animatorTitle = null;
	private ParticleEffectAnimator animatorParticle = null;
	/**
	 * Shared instance; dispose sets it to null so the next getInstance builds a new popup, which
	 * must then be loaded again.
	 */
	private static QuestCompletePopup popup = null;

	public QuestCompletePopup() {
	}

	public static void dispose() {

		popup = null;
	}

	/**
	 * Clears any existing children before rebuilding from the questComplete layout, then attaches
	 * the title animation at x -15 and y = preferred height minus frame height plus 25, so the
	 * sprite's top reaches 25 above the popup's preferred height.
	 */
	public void load(UiStage uistage) {
		clear();
		loadTable(FixedGameAsset.NEW_SKIN, "layouts/popups/questComplete",
				FixedGameAsset.LEVEL_UP_POPUP);
		setListener(this);
		nextWidget = new GenericButton(getTableLayout().skin, "Next");
		nextWidget.setListener(this);
		this.uistage = uistage;
		animatorTitle = new SpriteAnimator("Title",
				AnimationAsset.POPUP_TITLE, -15,
				(getPrefHeight() - AnimationAsset.POPUP_TITLE.frameHeight) + 25);
		addActor(animatorTitle);
	}

	/**
	 * uistage stays null until load runs, so each instance loads its layout once; the quest is
	 * queued on every call, including the first.
	 */
	public static QuestCompletePopup getInstance(UiStage uistage, Quest quest) {
		QuestCompletePopup popup = getInstance();
		if (popup.uistage == null) {
			popup.load(uistage);
		}
		popup.addItem(quest);
		return popup;
	}

	public static QuestCompletePopup getInstance() {
		if (popup == null) {
			popup = new QuestCompletePopup();
		}
		return popup;
	}

	@Override
	protected void setDimensions() {
		// The size is fixed from Config instead of being taken from the layout.
		pad(0);
		width = Config.QUESTCOMPLETE_POPUP_WIDTH;
		height = Config.QUESTCOMPLETE_POPUP_HEIGHT;
		resetCoordinates();
	}

	@Override
	public void beforeShow() {

		// Runs for the queued item that is about to be displayed: announcer image, description,
		// heading, rewards, then the button label.
		UiHelper.addAnnouncerImageComplete(this, item.questannouncer);
		replaceLabelAlignCenter("label", getDescription(item));
		replaceLabelTextResizing("questname", getHeading(item), "bold_32",
				FixedGameAsset.NEW_SKIN);
		updateRewards();
		updateOkayButton();
	}

	private void updateOkayButton() {
		// The label is set again on every show, so it follows whatever
		// LevelUpPopup.showShareButton returns at that moment.
		Cell cell = getCell(OKAY_LABEL);
		if (LevelUpPopup.showShareButton()) {
			((Label) cell.getWidget()).setText(SHARE);
		} else {
			((Label) cell.getWidget()).setText(OKAY);
		}
	}

	/**
	 * A new container replaces the old one in the cell, so boxes from an earlier quest never
	 * accumulate. Rewards with quantity 0 or below are skipped. For example, GOLD 5, XP 0 and
	 * SILVER 20 give two boxes 8 apart, gold then silver, in the collection's iteration order.
	 */
	private void updateRewards() {
		Cell rewardsContainerCell = getCell(REWARDS_CONTAINER);
		Actor rewardTable = null;
		Table rewardsContainer = new GenericTable();
		rewardsContainer.defaults().space(8);

		Collection<QuestReward> rewards;
		Quest quest = item;
		rewards = quest.getAllRewards();

		for (QuestReward reward : rewards) {
			if (reward.quantity > 0) {
				rewardTable = getRewardTable(reward);
				if (rewardTable != null) {
					rewardsContainer.add(rewardTable);
				}
			}
		}

		rewardsContainerCell.setWidget(rewardsContainer);
	}

	/**
	 * Builds one reward box from the levelUpReward layout. It writes the quantity, puts the
	 * quest-complete nine-patch behind it and picks the icon from the resource type. It returns
	 * null when the quantity is zero.
	 */
	private Actor getRewardTable(QuestReward reward) {
		int quantity = reward.getQuantity();
		GenericTable rewardTable;
		if (quantity == 0) {
			rewardTable = null;
		} else {
			ResourceType type = reward.getResourceType();
			rewardTable = new GenericTable(getTableLayout().skin,
					Gdx.files.internal("layouts/popups/levelUpReward"));

			rewardTable.replaceLabel(REWARD_QUANTITY, quantity);

			Cell boxCell = rewardTable.getCell("box");
			Image boxImage = (Image) boxCell.getWidget();
			NinePatch boxPatch = getTableLayout().skin.getResource(
					"mcquescompletebox", NinePatch.class);
			boxImage.setPatch(boxPatch);

			Cell iconCell = rewardTable.getCell(REWARD_ICON);
			Image iconImage = (Image) iconCell.getWidget();
			NinePatch icon = null;
			// SILVER, GOLD and XP each map to their own skin nine-patch.
			switch (type) {
			case SILVER:
				icon = getTableLayout().skin.getResource("iconsilvermid",
						NinePatch.class);
				break;
			case GOLD:
				icon = getTableLayout().skin.getResource("icongoldmid",
						NinePatch.class);
				break;
			case XP:
				icon = getTableLayout().skin.getResource("xpstar",
						NinePatch.class);
			}
			iconImage.setPatch(icon);
		}
		return rewardTable;
	}

	/**
	 * The particle animator is built once and reused. Every call re-adds it and restarts the
	 * effect. Its x is preferred width / 1.9 - 256, so a width of 600 gives about 59.8; its y is
	 * 80.
	 */
	public void startSplashAnimation() {
		if (animatorParticle == null) {
			animatorParticle = new ParticleEffectAnimator(
					"particleEffects/monsterbredparticle",
					(getPrefWidth() / 1.9f) - 256, 80);

		}
		addActor(animatorParticle);
		animatorParticle.effect.start();
	}

	/**
	 * A null finishing text becomes an empty label.
	 */
	private String getDescription(Quest quest) {
		return quest.finishedDescription == null ? "" : quest.finishedDescription;
	}

	private String getHeading(Quest quest) {
		return quest.name.toUpperCase();
	}

	/**
	 * When the finished action is a Sequence, the popup counts as shown, which is what lets click
	 * respond, and the particle burst starts. Any other finished action hides the popup.
	 */
	@Override
	public void completed(Action action) {

		if (action instanceof Sequence) {
			isShown = true;
			startSplashAnimation();
		} else {
			hidePopup();
		}

	}

	@Override
	public void show() {
		GameSound.getSound("CONGRATULATIONS").playSound();
		super.show();
	}

	@Override
	public void hide() {
		GameSound.getSound("MENU_CLOSE").playSound();
		super.hide();
		// The ad request runs after super.hide. It passes the "quest_complete" placement, the
		// quest id and the player level. Any exception is only logged, so hiding itself is not
		// affected.
		try {
			//show ads when popup hides
			if (Config.isNonPayerOrTapjoy()) {
				Game.app.showAd("quest_complete",((Quest)getItem()).id,
						UserResource.getInt(ResourceType.LEVEL));
				}
			} catch (Exception e) {
				Log.e("Ad aggregator : ", e.getMessage());
			}
	}

	@Override
	public void click(String butttonName) {
		// Clicks arriving before completed has set isShown are ignored entirely, including the tap
		// sound.
		if (isShown) {
			GameSound.getSound("TAP").playSound();

			if (butttonName != null && butttonName.equals(OK_BUTTON)) {
				// On the share path, String.replace substitutes the quest name for every "?" in
				// the template; for example, "Finished ?!" with "Sky Tower" gives "Finished Sky
				// Tower!". The popup hides first only when Facebook is already logged in and
				// otherwise stays open while publishing. The early return skips the plain hide.
				if (LevelUpPopup.showShareButton()) {
					PublishData data = new PublishData();
					data.messsage = SocialConfig.NEWS_FEED_MESSAGE_QUEST_COMPLETE.replace("?",item.name);

					if (SocialNetwork.isLoggedIn(SocialNetworkName.FACEBOOK)) {
						hide();
					}
					SocialNetwork.publish(SocialNetworkName.FACEBOOK, this,
							data);
					return;
				} else {
					hide();
				}

			} else {
				hide();
			}
		}
	}

	@Override
	protected float getMarginX() {
		return 7f;
	}

	@Override
	public void onComplete() {

	}

	@Override
	public void onError(SocialErrors errors) {

	}

	public void onError() {

	}

	/**
	 * Reports three widget clicks so that login- and share-based quest tasks can count. It then
	 * logs the share with the player level, the default social profile's network id (empty when
	 * there is no profile), device details, the placement, the quest name and a stored preference
	 * value.
	 */
	public void onSuccess(Boolean responseObj) {
		QuestTask.notifyAction(ActivityTaskType.WIDGET_ACTIVITY, "FBLOGIN",
				WidgetActivity.CLICK);
		QuestTask.notifyAction(ActivityTaskType.WIDGET_ACTIVITY, "FBSHARE",
				WidgetActivity.CLICK);
		QuestTask.notifyAction(ActivityTaskType.WIDGET_ACTIVITY, "QUEST_FBSHARE",
				WidgetActivity.CLICK);

		String userId = "";
		if (User.getDefaultSocialProfile() != null) {
			userId = User.getDefaultSocialProfile().networkUserId;
		}

		EventManager.logFacebookShareEvent(
				UserResource.getInt(ResourceType.LEVEL),
				userId,
				User.getUser().userDetails,
				User.getUser().manufacturer,
				User.getUser().deviceModel, "quest_complete",
				item.name,
				User.getStringFromPreferences("mocCreationTime"));
	}

	@Override
	public void onSuccess(Object responseObj) {

	}

	@Override
	public void onError(Exception exception) {
		
	}
}
