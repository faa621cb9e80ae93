/*
 * Acts as a HUD button for a single quest. The image shows the announcer icon until the quest has
 * been seen and the regular icon afterwards, with a badge for limited-edition or expired quests.
 * setQuest builds an arrow group labelled NEW! or PROGRESS! once and keeps it; showQuestArrow
 * attaches it. draw hides the arrow when the icon is hidden, the stage is outside active mode or
 * any popup is open, and it detaches a PROGRESS! arrow after more than six seconds. Clicking opens
 * the expired, tasks, collection or intro popup for the quest and reports a widget click.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Forever;
import com.badlogic.gdx.scenes.scene2d.actions.MoveBy;
import com.badlogic.gdx.scenes.scene2d.actions.Parallel;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleTo;
import com.badlogic.gdx.scenes.scene2d.actions.Sequence;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.Alignment;
import com.draviria.general.Direction;
import com.draviria.general.GameSound;
import com.draviria.general.TextureAssetImage;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.quests.ActivityTaskType;
import com.draviria.monstercastle.db.quests.Quest;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.quests.WidgetActivity;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.user.User;

public class QuestIcon extends HidingTable {
	private static final String QUEST_ARROW_LEFT = "questarrowleft";
	private static final String QUEST_BUTTON = "questButton";
	private static final String NEW_TEXT = "NEW!";
    private static final String PROGRESS_TEXT = "PROGRESS!";
	private static final String LIMITED_EDITION = "quests/quest_icons/limitedEdition.png";
	private static final String EXPIRED_QUEST = "quests/quest_icons/expiredQuest.png";
	public Quest quest;
	private TextureAssetImage questButton;
	private Group animatorGroup = null;
	private Image animatorImage = null;
	private Label animatorText = null;
	private TextureAssetImage limitedEdition;
	/**
	 * Seconds since the epoch when the arrow was last attached; draw compares against it for the
	 * six-second timeout.
	 */
	private int lastShowTime;
	/**
	 * True when the arrow shows PROGRESS!; only those arrows time out.
	 */
	private boolean progress;

	public QuestIcon(Skin skin, String Layout, String name, Direction direction, Alignment alignment) {
		super(skin, Layout, direction, alignment, name);
		setClickListener(this);
	}

	public void setQuest(Quest quest) {

		// Switching to a different quest detaches the arrow so it does not carry over. The group
		// itself is kept and reused.
		if (quest != this.quest && animatorGroup != null) {
			animatorGroup.remove();
		}

		this.quest = quest;
		updateQuestIcon(quest);
		if (animatorGroup == null) {
			animatorGroup = new Group();
			animatorImage = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource(QUEST_ARROW_LEFT, NinePatch.class));
			animatorGroup.addActor(animatorImage);
			animatorText = new Label(NEW_TEXT, "bold_14", Color.BLACK, FixedGameAsset.NEW_SKIN);
			animatorText.x = (animatorImage.width - animatorText.width) / 2;
			animatorText.y = (animatorImage.height - animatorText.height) / 2 + 7;
			animatorGroup.addActor(animatorText);
			animatorGroup.x = 100;
			animatorGroup.y = -5;

			animatorGroup.clearActions();
			// Loops forever in two 0.8-second halves: move 15 left while stretching to scale 0.8
			// by 1.2, then move 15 right back to scale 1. The net movement per loop is zero, so
			// the arrow bobs without drifting.
			Action animationAction = Forever.$(Sequence.$(Parallel.$(MoveBy.$(-15, 0, 0.8f), ScaleTo.$(0.8f, 1.2f, 0.8f)),
					Parallel.$(MoveBy.$(15, 0, 0.8f), ScaleTo.$(1, 1, 0.8f))));
			animatorGroup.action(animationAction);
		}
	}

	/**
	 * The badge image is created once at x 30 and re-added on each update, showing the expired
	 * texture for expired quests. When a background asset exists, it is loaded synchronously and a
	 * new image carrying the quest id replaces the button cell's widget; a null background leaves
	 * the old widget in place.
	 */
	private void updateQuestIcon(Quest quest) {

		Cell<Image> buttonCell = getCell(QUEST_BUTTON);
		Image widget = buttonCell.getWidget();

		GameAssetManager.TextureAsset background;
		if (quest.isAlreadySeen()) {
			background = quest.getIconAsset();
		} else {
			background = quest.getAnnouncerIconAsset();
		}

		if (quest.isLimitedEdition()) {
			if (limitedEdition == null) {
				limitedEdition = new TextureAssetImage();
				limitedEdition.x = 30;
			}
			GameAssetManager.TextureAsset tAsset;
			if (quest.isExpired()){
				tAsset = GameAssetManager.TextureAsset.getTextureAsset(EXPIRED_QUEST);
			}
			else {
				tAsset = GameAssetManager.TextureAsset.getTextureAsset(LIMITED_EDITION);
			}
			limitedEdition.setTextureAsset(tAsset);
			addActor(limitedEdition);
		} else if (limitedEdition != null) {
			limitedEdition.remove();
		}
		if (background != null) {
			background.syncLoad();
			questButton = new TextureAssetImage(background, Scaling.none, 1,
					quest.id);
			questButton.setClickListener(this);
			buttonCell.setWidget(questButton);
		}
	}

	/**
	 * target is the image's name, or the quest id when the icon table itself is clicked. Any other
	 * actor still reports a click, but with an empty target.
	 */
	@Override
	public void click(Actor actor, float x, float y) {
		String target = "";

		if (actor instanceof TextureAssetImage) {
			target = actor.name;
		} else if (actor.name.equals("icontable")
				&& actor instanceof QuestIcon) {
			target = ((QuestIcon) actor).quest.id;
		}

		if (actor instanceof TextureAssetImage || actor.name.equals("icontable")) {
			GameSound.getSound("TAP").playSound();
			animatorGroup.remove();
			if (quest.isExpired()){
				UiStage.showQuestExpiredPopup(quest);
			}
			else if (quest.isAlreadySeen() || quest.isCollectionQuest()) {
				// On the first view of a collection quest, it is marked seen and completed if its
				// tasks are already done, then the collection menu opens.
				if (quest.isCollectionQuest()) {
					if (!quest.isAlreadySeen()) {
						User.addToAlreadySeenQuests(quest.id);
						if (quest.isQuestCompleted()) {
							quest.questCompleted();
						}
					}
					CollectionQuestTaskMenu.getInstance(UiStage.uiStage, quest);
				} else {
					UiStage.showQuestTasksPopup(quest);
				}
			} else {
				// The order matters here: the quest is marked seen before updateQuestIcon runs, so
				// the rebuilt button switches from the announcer icon to the regular icon.
				UiStage.showQuestIntroPopup(quest);
				User.addToAlreadySeenQuests(quest.id);
				updateQuestIcon(quest);
				if (quest.isQuestCompleted()) {
					quest.questCompleted();
				}
			}
		}

		QuestTask.notifyAction(ActivityTaskType.WIDGET_ACTIVITY, target, WidgetActivity.CLICK);
	}

	/**
	 * NEW! is shown only for unseen quests and PROGRESS! only for seen ones; any other combination
	 * returns without change. This relies on setQuest having built the group already. PROGRESS! is
	 * placed 12 further left than centred.
	 */
	public void showQuestArrow(boolean progress) {
		if ((quest.isAlreadySeen() && !progress)
				|| (!quest.isAlreadySeen() && progress)) {
			return;
		}
		this.progress = progress;
		if (progress) {
			animatorText.setText(PROGRESS_TEXT);
			animatorText.x = (animatorImage.width - animatorText.width) / 2 - 12;
		}else{
			animatorText.setText(NEW_TEXT);
			animatorText.x = (animatorImage.width - animatorText.width) / 2 ;
		}
		lastShowTime = (int)(System.currentTimeMillis()/1000);
		addActor(animatorGroup);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (animatorGroup != null && animatorGroup.parent != null) {
			int currentTime = (int)(System.currentTimeMillis()/1000);
			// If the arrow was attached at second 1000, a draw at 1007 removes it (7 > 6), while a
			// draw at 1006 keeps it.
			if (currentTime - lastShowTime > 6 && progress) {
				animatorGroup.remove();
			}
		}

		if (!isHidden()) {
			if (GameStage.isActiveMode()
					&& Popup.openedPopups.isEmpty()) {
				animatorGroup.visible = true;
			} else {
				animatorGroup.visible = false;
			}
		} else {
			animatorGroup.visible = false;
		}
		super.draw(batch, parentAlpha);
	}
}
