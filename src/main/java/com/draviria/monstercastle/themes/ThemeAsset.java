/*
 * Lists the per-theme asset files and resolves each one to a path under the current theme's
 * folder. A configured download-path prefix is prepended, and the path falls back to the default
 * theme folder when the file cannot be resolved. Static state holds the current theme name, a
 * lazily built map of button styles and the active preview widgets. Theme.changeTheme updates the
 * current name, and Theme.dispose resets the style map. PreviewBanner counts down the preview and
 * opens the end popup once, while PreviewMenu ends the preview on any click.
 */
package com.draviria.monstercastle.themes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.Alignment;
import com.draviria.general.Config;
import com.draviria.general.Direction;
import com.draviria.general.GamePreference;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.HidingTable;
import com.draviria.monstercastle.ui.IClickListener;
import com.draviria.monstercastle.ui.UiHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum ThemeAsset {
	BACKGROUND("background", "background.jpg"), 
	CASTLEBORDERNAME1("castleborder", "castleborders/castleTile01.png"), 
	CASTLEBORDERNAME2("castleborder", "castleborders/castleTile02.png"), 
	CASTLEBORDERNAME3("castleborder", "castleborders/castleTile03.png"), 
	CASTLEBORDERNAME4("castleborder", "castleborders/castleTile04.png"), 
	CASTLEBORDERNAME5("castleborder", "castleborders/castleTile05.png"), 
	BOUNDARYSKINJSON("boundaryskin", "wall/wallskin.json"),
	BOUNDARYSKINCIM("boundaryskin", "wall/wallskin.cim"),
	KIWILOGO("kiwilogo", "kiwilogo.cim", false), 
	GAMELOGO("gamelogo", "loadingGame.cim", false);
	
	/**
	 * Only assets with this flag set count in Theme.areThemeImagesAvailable.
	 */
	public boolean mustNeeded = true;
	public String name;
	public String path;
	/**
	 * Each constant fetches and caches its own preference object on first path lookup.
	 */
	GamePreference prefs;

	public static final String themeDirectory = "themes/";
    private static String currentTheme = "themedefault";
    public static String defaultTheme = "themedefault";
	public static final String APPLIED = "APPLIED";
	public static final String PREVIEW = "PREVIEW";
	public static final String BUY = "BUY";
	public static final String APPLY = "APPLY";

	/**
	 * Null until the first getButtonStyle call. Theme.dispose resets it to null so it is rebuilt
	 * from the skin.
	 */
	public static Map<String, Button.ButtonStyle> BUTTON_STYLES;

	public static PreviewBanner previewBanner;
	public static PreviewMenu previewMenu;

	private static Map<String, Button.ButtonStyle> createMap() {
		Map<String, Button.ButtonStyle> map = new HashMap<String, Button.ButtonStyle>();
		map.put(ThemeAsset.APPLIED,
				FixedGameAsset.NEW_SKIN.getStyle("btngrey", Button.ButtonStyle.class));
		map.put(ThemeAsset.PREVIEW,
				FixedGameAsset.NEW_SKIN.getStyle("btnorange", Button.ButtonStyle.class));
		map.put(ThemeAsset.BUY,
				FixedGameAsset.NEW_SKIN.getStyle("marketbuy", Button.ButtonStyle.class));
		map.put(ThemeAsset.APPLY,
				FixedGameAsset.NEW_SKIN.getStyle("btnblue", Button.ButtonStyle.class));
		// Made read-only, so the shared map can be replaced but not edited.
		return Collections.unmodifiableMap(map);
	}

	ThemeAsset(String name, String path, boolean mustNeeded) {
		this.name = name;
		this.path = path;
		this.mustNeeded = mustNeeded;
	}

	ThemeAsset(String name, String path) {
		this(name, path, true);
	}

	public static String getCurrentTheme() {
		return currentTheme;
	}

	public static void setCurrentTheme(String currentTheme) {
		ThemeAsset.currentTheme = currentTheme;
	}

	private String getActualPath(String theme) {
		if (theme == null) {
			theme = getCurrentTheme();
		}
		if (prefs == null) { 
			// If fetching preferences throws, prefs stays null and the prefix is empty. The fetch
			// is then retried on the next call.
			try {
				prefs = GamePreference.getPreferences();
			} catch(Exception ex) {
				prefs = null;
			}
		}
		String prefix = prefs == null ? "" : prefs.getString("download_path", ""); 
		// For example, CASTLEBORDERNAME3 with the theme "themedefault" and an empty prefix gives
		// "themes/themedefault/castleborders/castleTile03.png".
		return prefix + themeDirectory + theme + "/" + path;
	}

	public String getPath() {
		return getThemePath(null);
	}

	public String getThemePath(String theme) {
		return getExistingPath(getActualPath(theme));
	}

	public String getExistingPath(String path) {
	    String actualPath = path;
		if (!GameAssetManager.assetManager.resolve(path)) {
		    // Only the first "/<current theme>/" segment is swapped for the default theme folder.
		    // The result is returned without checking that it resolves.
		    actualPath = path.replaceFirst("/" + getCurrentTheme() + "/", "/" + defaultTheme + "/");
		}
		return actualPath;
	}

	public static ThemeAsset getCastleBorderAsset(int tileCount) {
		ThemeAsset asset;
		switch (tileCount) {
		case 1:
			asset = CASTLEBORDERNAME1;
			break;

		case 2:
			asset = CASTLEBORDERNAME2;
			break;

		case 3:
			asset = CASTLEBORDERNAME3;
			break;

		case 4:
			asset = CASTLEBORDERNAME4;
			break;

		// Any value other than 1 to 4, including 0 or a negative number, selects the fifth tile.
		default:
			asset = CASTLEBORDERNAME5;
		}
		return asset;
	}
	
	public static Button.ButtonStyle getButtonStyle(String buttonText) {
		if (BUTTON_STYLES == null) {
			BUTTON_STYLES = createMap();
		}
		// Keys are the uppercase constants such as APPLIED or BUY. Any other text returns null.
		return BUTTON_STYLES.get(buttonText);
	}

	public static class PreviewBanner extends HidingTable {
		private static final String BANNER_TEXT = "bannerText";
		private static final String BANNER = "banner";
		private static final String HOURS_LABEL = "hr";
		private static final String MINUTES_LABEL = "min";
		private static final String SECONDS_LABEL = "sec";

		private Theme theme;
		private long previewEndTime;
		private boolean popupShown = false;
		
		public PreviewBanner(Skin skin, String fileName, Direction direction,
				Alignment anchor, String name, Theme theme) {
			super(skin, fileName, direction, anchor, name);
			this.theme = theme;
			Cell cell = getCell(BANNER);
			Image im = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource("neighborhudmsg",
					NinePatch.class));
			cell.setWidget(im);
			Table constructionTable = (Table) this.getCell("constructionState").getWidget();
			// Shows the construction-state table and hides the finished-state one, turning the
			// shared layout into a countdown banner.
			constructionTable.visible = true;
			Table finishedTable = (Table) this.getCell("finishedState").getWidget();
			finishedTable.visible = false;
			replaceLabel("collectedText", theme.previewModeText);
			// Fixes the deadline once at creation, adding previewTime to the server time.
			previewEndTime = GameStage.getServerTime() + theme.previewTime;
		}
		
		@Override
		public void draw(SpriteBatch batch, float parentAlpha) {
			// Outside preview mode the banner draws nothing.
			if (Config.PREVIEW_MODE) {
				long remainingTime = previewEndTime - GameStage.getServerTime();
				if (remainingTime <= 0) {
					// The popup is requested on the first expired frame only. After expiry,
					// super.draw is no longer called, so the banner disappears.
					if (!popupShown) {
                        UiStage.showPreviewEndPopup(theme);
					}
					popupShown = true;
				} else {
					String timeString = UiHelper.convertSecondsToString(remainingTime);
					// Expects at least three colon-separated integers. For example, "01:05:09"
					// gives 1 hour, 5 minutes and 9 seconds.
					String[] timeValues = timeString.split(":");
					int hours = Integer.parseInt(timeValues[0]);
					int minutes = Integer.parseInt(timeValues[1]);
					int seconds = Integer.parseInt(timeValues[2]);
					
					replaceLabel(HOURS_LABEL, hours);
					replaceLabel(MINUTES_LABEL, minutes);
					replaceLabel(SECONDS_LABEL, seconds);
					
					super.draw(batch, parentAlpha);
				}
			} 
		}
	}
	
	public static class PreviewMenu extends HidingTable implements IClickListener {
		public Theme fromTheme;
		public Theme toTheme;
		
		public PreviewMenu(Skin skin, String fileName, Direction direction,
				Alignment anchor, String name, Theme fromTheme, Theme toTheme) {
			super(skin, fileName, direction, anchor, name);
			setListener(this);
			this.fromTheme = fromTheme;
			this.toTheme = toTheme;
		}

		@Override
		public void click(String tag) {
            // The tag is ignored, so any click ends the preview and switches back to fromTheme.
            toTheme.endPreview();
			fromTheme.changeTheme();
		}
	}
}
