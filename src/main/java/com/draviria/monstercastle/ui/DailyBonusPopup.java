/*
 * Singleton popup that shows the reward for one daily-bonus day. getInstance(uistage, dayId)
 * rebuilds the layout, records the day and calls show. show looks up the DailyBonus row, fills the
 * message and the per-day tick marks, and only displays the popup and starts the rotating glow
 * when that row exists. completed drives what happens next. Okay or close grants the resource,
 * sends the changed resources to the server, schedules a reminder and hides. hide clears the
 * singleton, so the next getInstance creates a new popup.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Forever;
import com.badlogic.gdx.scenes.scene2d.actions.RotateBy;
import com.badlogic.gdx.scenes.scene2d.actions.Sequence;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;
import com.draviria.backend.ServerAction;
import com.draviria.general.GameSound;
import com.draviria.general.SpriteAnimator;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.actors.ParticleEffectAnimator;
import com.draviria.monstercastle.assets.AnimationAsset;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.db.DailyBonus;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.UiStage;

public class DailyBonusPopup extends Popup implements ClickListener, GameServerNotifier {
	private static DailyBonusPopup popup = null;
	private Image dailyBonusImage;
	private int dayId;
	private Image retro;
	private Group retroGroup;
	private final String OKAY_BUTTON = "okay", CLOSE_BUTTON = "close";
	private final String SMALL_ICON = "icon", LARGE_ICON = "largeicon";
	private final String LARGE_ICON_NAME = "iconbigchest0dailybonus";
	private final String MESSAGE_ONE = "message1";
	private final String TICK_MARK = "iconcheckmarkdailybonus";

	private final int MAX_DAY_ID = 10;
	private UiStage uistage = null;
	private int quantity = 0;
	private ResourceType type = null;
	private ParticleEffectAnimator animatorParticle = null;
	private SpriteAnimator animatorTitle = null;
	private DailyBonus dailyBonus = null;

	public static void dispose()
	{
		popup = null;
	}
	
	
	public static DailyBonusPopup getInstance(UiStage uistage, int dayId)
	{
		DailyBonusPopup popup = getInstance();
		popup.load(uistage);
		// dayId must be set before show, because show's lookup and the icon names read it.
		popup.dayId = dayId;
		popup.show();
		return popup;
	}

	private void load(UiStage uistage)
	{
		// Clearing before loading keeps repeated loads of one instance from stacking actors.
		clear();
		loadTable(FixedGameAsset.NEW_SKIN, "layouts/popups/dailyBonus", FixedGameAsset.LEVEL_UP_POPUP);
		setClickListener(this);
		this.uistage = uistage;
		// y = prefHeight - frameHeight + 25 puts the title frame's top 25 units above the popup's
		// preferred height.
		animatorTitle = new SpriteAnimator("Title",AnimationAsset.POPUP_TITLE, -15, getPrefHeight() - AnimationAsset.POPUP_TITLE.frameHeight + 25);
		addActor(animatorTitle);
	}


	public static DailyBonusPopup getInstance()
	{
		if(popup == null)
		{
			popup = new DailyBonusPopup();
		}
		return popup;
	}

	@Override
	protected void setDimensions() {
		pad(0);
		super.setDimensions(); 
	}
	
	@Override
	protected float getMarginX() {
		return 6;
	}

	public void startRotateAnimation()
	{
		// The glow group and icon image are built once per instance and reused; later calls only
		// swap the icon patch.
		if(retroGroup == null)
		{
			retro = new Image(getTableLayout().skin.getResource("dailybonusretro", NinePatch.class));
			// These offsets put the glow image's right edge at 144 and its top at 139 in group
			// coordinates.
			retro.x = -(retro.width - 144);
			retro.y = -(retro.height - 139);
			retroGroup = new Group();
			retroGroup.addActor(retro);

			retroGroup.x = getPrefWidth()/2;
			retroGroup.y = 569;

			Label.LabelStyle style = FixedGameAsset.NEW_SKIN.getStyle("leveltext", Label.LabelStyle.class);
			dailyBonusImage = new Image();
		}
		
		String patchName = LARGE_ICON_NAME;
		// Day 5 uses the chest-10 graphic. Other days put their number in place of the first "0",
		// so day 3 gives iconbigchest3dailybonus.
		if(dayId == 5)
		{
			patchName = patchName.replaceFirst("0", Integer.toString(10));
		}
		else
		{
			patchName = patchName.replaceFirst("0", Integer.toString(dayId));
		}
		
		dailyBonusImage.setPatch(getTableLayout().skin.getResource(patchName, NinePatch.class));
		dailyBonusImage.pack();
		// The icon is centred on the glow group's origin.
		dailyBonusImage.x = retroGroup.x - dailyBonusImage.getPrefWidth()/2;
		dailyBonusImage.y = retroGroup.y - dailyBonusImage.getPrefHeight()/2;
		
		addActor(retroGroup);
		addActor(dailyBonusImage);
		// -5 degrees every 0.05 s amounts to 100 degrees per second, with no end.
		retroGroup.action(Forever.$(RotateBy.$(-5, 0.05f)));
	}

	public void startSplashAnimation()
	{
		if(animatorParticle == null)
		{
			// The position is taken from the popup's bounds when the effect is first created and
			// is kept on later calls.
			animatorParticle = new ParticleEffectAnimator("particleEffects/dailybonus", x + width/2, y + height - 192);
		}

		addActor(animatorParticle);
		animatorParticle.effect.start();
	}

	private void beforeShow()
	{
		// With no row, quantity, type and the labels keep their previous values, and show displays
		// nothing.
		dailyBonus = DailyBonus.getDailyBonusByDayId(dayId);
		if(dailyBonus != null)
		{
			quantity = dailyBonus.getResource();
			type = dailyBonus.getResourceType();
			String message = UiHelper.addCommas(Integer.toString(quantity));

			message += " ";
			message += type.toString().toUpperCase();

			replaceLabel(MESSAGE_ONE, message);
			// The current day's label cell is named "day" followed by the day number.
			replaceLabel("day"+Integer.toString(dayId), "Today");
			if(dayId == MAX_DAY_ID)
			{
				replaceLabel("line1", "Come back tomorrow to continue earning");
				replaceLabel("line2", "Daily Bonuses!");
			}

			// Cells icon1 to icon10 each hold a Table whose actors are cast to Image. With dayId
			// 3, i = 0, 1 and 2 tick icon1 to icon3, and the rest are blanked.
			for(int i = 0; i < MAX_DAY_ID; i++)
			{
				String cellName = SMALL_ICON + Integer.toString(i + 1);
				Cell cell = getCell(cellName);
				Table table = (Table)cell.getWidget();
				for(Actor actor : table.getActors())
				{
					Image image = (Image)actor;
					if(i < dayId)
					{
						image.setPatch(getTableLayout().skin.getResource(TICK_MARK, NinePatch.class));
					}
					else
					{
						image.setPatch((NinePatch)null);
					}
				}
			}
		}
	}

	@Override
	public void show() {
		beforeShow();
		if(dailyBonus != null)
		{
			super.show();
			GameSound.getSound("CONGRATULATIONS").playSound();
			startRotateAnimation();
		}
	}

	@Override
	public void hide() {
		super.hide();
		popup = null;
	}

	@Override
	public void hidePopup()
	{
		GameSound.getSound("MENU_CLOSE").playSound();
		// Stopping the endless rotation and removing both actors lets a later startRotateAnimation
		// re-add them without a second Forever piling on.
		retroGroup.clearActions();
		removeActor(retroGroup);
		removeActor(dailyBonusImage);
		super.hidePopup();
	}
	@Override
	public void click(Actor actor, float x, float y) 
	{
		// Clicks are ignored until completed sees the Sequence finish and sets isShown.
		if(isShown == false)
		{
			return;
		}

		Cell cell = getCell(actor);
		if(cell != null)
		{
			if(cell.getName().equals(OKAY_BUTTON))
			{
				GameSound.getSound("TAP").playSound();
			}
			else
			{
				if(cell.getName().equals(CLOSE_BUTTON))
				{
					GameSound.getSound("TAP").playSound();
				}
				else
				{
					// Any other named cell returns here without granting the reward.
					return;
				}
			}
			// Okay and close both grant the same reward. The static popup is passed as the
			// notifier, and its server callbacks do nothing.
			UserResource.add(type, quantity);
			ServerApi.takeAction(ServerAction.DAILY_BONUS_UPDATE, popup, UserResource.getDiffResources());
			Game.getNotificationManager().scheduleDailyBonusReminderAlarm();
			hide();
		}
	}

	@Override
	public void onGameServerResponse(GameResponse response) {

	}

	@Override
	public void onGameServerRequestFailure() {

	}

	@Override
	public String updateUserAssetIdInUrl(String url) {
		// The URL is returned unchanged.
		return url;
	}

	public String display()
	{
		String string = "\nDaily Bonus: " + "day " + Integer.toString(dayId) + "\n"; 
		return string;
	}

	@Override
	public void completed(Action action) {
		if(action instanceof Sequence)
		{
			isShown = true;
			startSplashAnimation();
		}else{
		hidePopup();
		}
		
	}
}
