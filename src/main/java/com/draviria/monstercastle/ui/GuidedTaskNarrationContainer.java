/*
 * Shows a tutorial narration panel with a heading, centred text and a narrator image, loaded from
 * a layout file. It switches between two background nine-patches, each with its own padding for
 * the heading and the label. Calling closeButton(true) shows the close button and picks the second
 * background, while closeButton(false) hides the button and picks the first. Tapping any Button in
 * the panel plays a tap sound and closes the tutorial for the quest stored in the public quest
 * field. That field must be set before any click.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.db.quests.GuidedTask;
import com.draviria.monstercastle.db.quests.Quest;
import com.draviria.monstercastle.stage.UiStage;

public class GuidedTaskNarrationContainer extends GenericTable implements ClickListener
{
	public Quest	quest;
	public static final String CLOSED_BREEDING_GUE = "closedBreedingGue";
	public static final String CLOSED_SOCIAL_GUE = "closedSocialGue";
	private Skin skin;

	NinePatch backgroundFUE;
	NinePatch backgroundGUE;

	public GuidedTaskNarrationContainer(Skin skin)
	{
		super(skin, Gdx.files.internal("layouts/edit_mode_items/guidedTaskIntro"));
		initializeLayout();
		this.skin = skin;

		// Both backgrounds are read once, so backgroudImage can compare the current patch against
		// them.
		backgroundFUE = getTableLayout().skin.getResource("tutorialPopup", NinePatch.class);
		backgroundGUE = getTableLayout().skin.getResource("tutorialPopupX", NinePatch.class);
		this.setClickListener(this);
	}

	public void initializeLayout()
	{
		// Centres the panel horizontally and puts its vertical centre about two-thirds up the
		// screen, plus 25.
		x = Config.UI_WIDTH / 2 - width / 2;
		y = Config.UI_HEIGHT / 3 * 2 - height / 2 + 25;
	}

	public void shiftDown()
	{
		y = Config.UI_HEIGHT / 2 - height / 2;
	}

	public void shiftUp()
	{
		y = Config.UI_HEIGHT - height;
	}

	public void setNarrator(String narrator)
	{
		UiHelper.addAnnouncerImageNarrationContainer(this, narrator);
	}

	public void setNarrationHeading(String heading)
	{
		replaceLabel("heading", heading);
	}

	public void setNarrationText(String text)
	{
		replaceLabelAlignCenter("label", text);
	}

	/**
	 * If the wanted patch is already in place, the method returns early so the cell paddings are
	 * not applied a second time.
	 */
	public void backgroudImage(boolean fue)
	{
		Cell cell = getCell("bgImage");
		Image image = (Image) cell.getWidget();
		if (fue)
		{
			if (image.getPatch().equals(backgroundFUE))
				return;
			getCell("heading").padLeft(80).padTop(14);
			getCell("label").padLeft(0).padTop(0);
			image.setPatch(backgroundFUE);
		}
		else
		{
			if (image.getPatch().equals(backgroundGUE))
				return;
			getCell("heading").padLeft(48).padTop(24);
			getCell("label").padLeft(-12).padTop(10);
			image.setPatch(backgroundGUE);
		}
		// Packing resizes the image to fit the patch that was just set.
		image.pack();
	}

	public void closeButton(boolean show)
	{
		Cell cell = getCell("closebutton");
		((Table) cell.getWidget()).visible = show;
		((Table) cell.getWidget()).touchable = show;
		// The background is the opposite of the button's visibility, so a visible close button
		// always goes with the GUE background.
		backgroudImage(!show);
	}

	public void show()
	{
		UiStage.getInstance().addActor(this);
	}

	@Override
	public void click(Actor actor, float x, float y)
	{
		// Any Button in the panel closes the tutorial, not only the close button.
		if (actor instanceof Button)
		{
			GameSound.getSound("TAP").playSound();
			GuidedTask.closeTutorial(quest);
		}
	}
}
