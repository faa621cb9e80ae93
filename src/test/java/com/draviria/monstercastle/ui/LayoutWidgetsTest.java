/*
 * Parses the bundled layout files through GenericTable with skins read from the app's assets. It
 * checks that the names the code looks up exist and have the types the code casts them to. setUp
 * points Gdx.files at the app's assets and registers the com.draviria.general. class prefix, so
 * layouts can name project widgets such as TextureAssetImage. It also initializes FixedGameAsset
 * and loads the main skin. The table helper builds each layout with that skin, while the spinner
 * builds its own.
 */
package com.draviria.monstercastle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.LibgdxToolkit;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.draviria.general.TextureAssetImage;
import com.draviria.monstercastle.assets.FixedGameAsset;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The bundled layout files, parsed from the app's assets with the game's skins, give the widgets
 * the code looks up by name, of the type the code casts them to, and their buttons report the
 * cell name to the table's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutWidgetsTest {
	private Skin skin;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		Gdx.files = new AndroidFiles(context.getAssets(), context.getFilesDir().getPath());
		LibgdxToolkit.addClassPrefix("com.draviria.general.");
		FixedGameAsset.initialize();
		// Kept both in the field and as FixedGameAsset.NEW_SKIN, so code reading the shared skin
		// sees the same one the tables use.
		skin = FixedGameAsset.NEW_SKIN = skin("newskin2");
	}

	private static Skin skin(String name) {
		// A skin name maps to a json and a png of that name under skin/.
		return new CustomSkin(Gdx.files.internal("skin/" + name + ".json"), Gdx.files.internal("skin/" + name + ".png"));
	}

	private GenericTable table(String layout) {
		return new GenericTable(skin, Gdx.files.internal(layout));
	}

	@Test
	public void hudCountersAreLabelsInsideTheirButtons() {
		GenericTable score = table("layouts/hud/scoreMenu");
		assertTrue(score.getWidget(Hud.GOLD_BUTTON_NAME) instanceof Button);
		assertTrue(score.getWidget(Hud.SILVER_PLUS_NAME) instanceof Button);
		// 12345 is written with digit grouping, as "12,345".
		score.replaceLabelTextResizing(Hud.GOLD_LABEL_NAME, 12345, "bold_18", skin);
		assertEquals("12,345", ((Label) score.getWidget(Hud.GOLD_LABEL_NAME)).getText().toString());

		GenericTable resources = table("layouts/hud/resourceMenu");
		for (String cell : new String[] {"left", "mid", "right"})
			assertNotNull(cell, resources.getCell(cell));
	}

	@Test
	public void clickingANamedButtonReportsItsCellName() {
		GenericTable exit = table("layouts/popups/exitGamePopup");
		final List<String> clicked = new ArrayList<String>();
		exit.setListener(new IClickListener() {
			@Override
			public void click(String buttonName) {
				clicked.add(buttonName);
			}
		});
		Button back = (Button) exit.findActor("togame");
		// The table is never laid out, so the size is set by hand to put the touch at (1,1) inside
		// the button. A touch down followed by a touch up counts as one click.
		back.width = back.height = 10;
		back.touchDown(1, 1, 0);
		back.touchUp(1, 1, 0);
		assertEquals("[togame]", clicked.toString());
		assertTrue(exit.getWidget("backText") instanceof Label);
	}

	@Test
	public void aPopupFindsItsWidgetsOnlyOnceShown() {
		AlertPopup alert = new AlertPopup((com.draviria.monstercastle.stage.UiStage) null);
		assertTrue(alert.getCell("heading").getWidget() instanceof Label);
		// Before isShown is set, findActor returns null even for a widget the layout has, while
		// getCell already works.
		assertNull(alert.findActor("okay"));
		alert.isShown = true;
		assertTrue(alert.findActor("okay") instanceof Button);
	}

	@Test
	public void nestedTablesStacksSlidersAndProjectWidgets() {
		GenericTable bonus = table("layouts/popups/dailyBonus");
		for (int day = 1; day <= 10; day++) {
			// Each of the ten days has a nested table holding only images, plus a label named day1
			// to day10.
			Table icon = (Table) bonus.getCell("icon" + day).getWidget();
			for (Actor actor : icon.getActors())
				assertTrue(actor instanceof Image);
			assertTrue(bonus.getWidget("day" + day) instanceof Label);
		}
		assertTrue(table("layouts/market_items/labs").getWidget("stacklayout") instanceof Stack);
		assertTrue(table("layouts/popups/settings").getCell(Settings.MUSIC_SLIDER).getWidget() instanceof Slider);
		assertTrue(table("layouts/menus/babynatorMonster").findActor("highlight") instanceof TextureAssetImage);

		// GenericButton builds its own button and label from the named style, with the given text
		// on the label.
		GenericButton done = new GenericButton("editconfirmbutton", skin, "DONE");
		assertTrue(done.getWidget(GenericButton.BUTTON_NAME) instanceof Button);
		assertEquals("DONE", ((Label) done.getWidget(GenericButton.LABEL_NAME)).getText().toString());

		// The spinner layout is parsed with babynatorskin rather than the main skin.
		GenericTable spinner = new GenericTable(skin("babynatorskin"), Gdx.files.internal("layouts/popups/slotSpinner"));
		assertTrue(spinner.getCell("prizeType").getWidget() instanceof Image);
	}
}
