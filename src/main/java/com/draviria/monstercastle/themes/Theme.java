/*
 * Maps one row of the themes table through ORMLite and keeps a lazily loaded static list of every
 * theme for lookups by id substring or by index. changeTheme first records the current theme name
 * in ThemeAsset, then rebuilds the global scene from it: background color, background image, wall
 * skin, floor tiles and visitors. previewTheme and endPreview wrap that swap with
 * Config.PREVIEW_MODE and the HUD, and they also report quest actions. The static dispose clears
 * the cache and resets the shared UI state.
 */
package com.draviria.monstercastle.themes;

import com.badlogic.gdx.assets.loaders.SkinLoader;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.general.Config;
import com.draviria.monstercastle.actors.BgTileActor;
import com.draviria.monstercastle.actors.Visitor;
import com.draviria.monstercastle.actors.VisitorGroup;
import com.draviria.monstercastle.assets.AssetType;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.MonsterAnimation;
import com.draviria.monstercastle.db.VisitorAnimation;
import com.draviria.monstercastle.db.quests.ActivityTaskType;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.quests.WidgetActivity;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

import java.util.Collection;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "themes")
public class Theme extends BaseDaoEnabled<Theme, String> {
	public static final String PREFIX = "theme";
	@DatabaseField(columnName = "theme_index", id = true)
	public Long themeIndex;
	@DatabaseField(columnName = "themeid")
	public String themeid;
	@DatabaseField(columnName = "gold_cost")
    public int goldCost;
	@DatabaseField(columnName = "silver_cost")
    public int silverCost;
	@DatabaseField(columnName = "theme_name")
    public String themeName;
	@DatabaseField(columnName = "color")
    public String color;
	@DatabaseField(columnName = "is_free")
    public int isFree = 0;
	@DatabaseField(columnName = "display_order")
    public int displayOrder = 100;
	@DatabaseField(columnName = "preview_mode_text")
    public String previewModeText;
	@DatabaseField(columnName = "preview_end_text")
    public String previewEndText;
	@DatabaseField(columnName = "new_label")
    public int newLabel = 0;
	@DatabaseField(columnName = "start_time")
    public String startTime;
	@DatabaseField(columnName = "end_time")
    public String endTime;
    @DatabaseField(columnName = "preview_time")
    public int previewTime;
	/**
	 * Caches the parsed start and end times. Null means not parsed yet.
	 */
	private Long startTimeInt;
	private Long endTimeInt;
	/**
	 * Holds the color field split on "#". It is parsed once and then reused, so later changes to
	 * color are not picked up.
	 */
	private String[] colors = null;
	/**
	 * Shared cache loaded from AssetHelper on first use and emptied by dispose.
	 */
	private static List<Theme> allThemes;

	private static final String PREVIEW = "preview";
	private static final String APPLY = "apply";

	/**
	 * Path of the wall skin that is currently loaded. changeTheme records it before switching
	 * themes so changeWallSkin can unload it.
	 */
	String jsonFilePath = "";

	/**
	 * Date.parse gives milliseconds, and dividing by 1000 gives seconds. A null or unparseable
	 * string is cached as 0, so parsing is tried only once.
	 */
	public long getStartTime() {
		if (startTimeInt != null) {
			return startTimeInt;
		} else if (startTime != null) {
			try {
				startTimeInt = Date.parse(startTime) / 1000L;
				return startTimeInt;
			} catch (Exception Ex){/*Do nuthin*/}
		}
		startTimeInt = 0l;
		return startTimeInt;
	}

	public long getEndTime() {
		if (endTimeInt != null) {
			return endTimeInt;
		} else if (endTime != null) {
			try {
				endTimeInt = Date.parse(endTime) / 1000L;
				return endTimeInt;
			} catch (Exception Ex){/*Do nuthin*/}
		}
		endTimeInt = 0l;
		return endTimeInt;
	}

	/**
	 * A missing or unparseable end time gives 0, so such a theme never counts as limited edition.
	 */
	public boolean isLimitedEdition() {
		return getEndTime() > 0;
	}

	public boolean shouldShowNewLabel() {
		return newLabel > 0;
	}

	public static List<Theme> getThemes() {
		if (allThemes == null) {
			allThemes = AssetHelper.getAllThemes();
		}
		return allThemes;
	}

	public static String getThemeDirectory() {
		return ThemeAsset.themeDirectory + ThemeAsset.getCurrentTheme() + "/";
	}

    /**
     * Returns the folder of the first cached theme whose themeid appears anywhere inside the given
     * id. If none matches, it falls back to the default theme folder. Because matching is by
     * substring, list order decides between overlapping ids.
     */
    public static String getThemeDirectory(String visitorOrMonsterId) {
        String themeDirectory = "";
        if (allThemes == null) {
            allThemes = AssetHelper.getAllThemes();
        }
        Theme matchedTheme = null;
        for (Theme theme : allThemes) {
            if (visitorOrMonsterId.contains(theme.themeid)) {
                matchedTheme = theme;
                break;
            }
        }
        themeDirectory =
                (matchedTheme == null) ? ThemeAsset.themeDirectory +
                        "themedefault" + "/" : ThemeAsset.themeDirectory
                        + matchedTheme.themeid + "/";
        return themeDirectory;
    }

	/**
	 * Uses the same substring match as getThemeDirectory and returns null when no theme id appears
	 * in innerName.
	 */
	public static Theme getTheme(String innerName) {
		if (allThemes == null) {
			allThemes = AssetHelper.getAllThemes();
		}
		for (Theme theme : allThemes) {
			if (innerName.contains(theme.themeid)) {
				return theme;
			}
		}
		return null;
	}

	public static Theme getTheme(long index) {
		if(allThemes == null) {
			allThemes = AssetHelper.getAllThemes();
		}

		for(Theme theme : allThemes) {
			// Unboxes themeIndex, so both sides are compared as long values.
			if(index == theme.themeIndex) {
				return theme;
			}
		}

		return null;
	}

	public boolean isAvailable() {
		// The start must be strictly before server time. An end of 0 means the theme is
		// open-ended.
		return (getStartTime() < GameStage.getServerTime()) && (getEndTime() == 0 || getEndTime() > GameStage.getServerTime());
	}

	public boolean areThemeImagesAvailable() {
		boolean resolved = true;
        for (ThemeAsset asset : ThemeAsset.values()) {
            // Assets built with mustNeeded false, such as the two logos, do not count toward
            // availability.
            if (asset.mustNeeded) {
                if (!GameAssetManager.assetManager.resolve(asset.getThemePath(themeid))) {
                    resolved = false;
                }
            }
		}
		if (!resolved) {
			GameAssetManager.assetManager.resolve(ThemeAsset.themeDirectory + themeid + ".zip");
		}
		return resolved;
	}

	public void previewTheme() {
		// Looks up the old theme before changeTheme overwrites the current theme name. Otherwise
		// fromTheme would be the theme being previewed.
		Theme fromTheme = Theme.getTheme(ThemeAsset.getCurrentTheme());
		changeTheme();
		UiStage.getInstance();
        UiStage.hud.previewTheme(fromTheme, this);
		Config.PREVIEW_MODE = true;
	}

	public void endPreview() {
        if (ThemeAsset.previewBanner != null) {
            ThemeAsset.previewBanner.remove();
        }
		UiStage.getInstance();
        UiStage.hud.endTheme();
		Config.PREVIEW_MODE = false;
		// Sends two quest events: one for this specific theme id, and one shared by all theme
		// previews.
		QuestTask.notifyAction(ActivityTaskType.WIDGET_ACTIVITY, themeid + PREVIEW, WidgetActivity.CLICK);
		QuestTask.notifyAction(ActivityTaskType.WIDGET_ACTIVITY, PREFIX + PREVIEW, WidgetActivity.CLICK);
	}

	public void applyTheme() {
        // The check ignores case, and nothing happens when the theme is already current. Quest
        // apply events therefore fire only on a real change.
        if (!themeid.equalsIgnoreCase(ThemeAsset.getCurrentTheme())) {
			changeTheme();
			QuestTask.notifyAction(ActivityTaskType.WIDGET_ACTIVITY, themeid + APPLY, WidgetActivity.CLICK);
			QuestTask.notifyAction(ActivityTaskType.WIDGET_ACTIVITY, PREFIX + APPLY, WidgetActivity.CLICK);
		}
	}

	public void changeTheme() {
		// Taken before setCurrentTheme, so it still points at the outgoing theme's skin file.
		jsonFilePath = ThemeAsset.BOUNDARYSKINJSON.getPath();
        ThemeAsset.setCurrentTheme(themeid);
		changeBackgroundColor();
		changeBackgroundImage();
		changeWallSkin();
		changeBackgroundTiles();
		changeVisitorAnimations();
	}

	public void changeBackgroundColor() {
		if (colors == null) {
			colors = color.split("#");
		}
		// Each component is divided by 255. For a value such as "255#128#0#255", red is 1.0, green
		// is about 0.502, blue is 0 and alpha is 1.0. Fewer than four parts would throw.
		Config.BACKGROUND_COLOR = new Color(getRed(), getGreen(), getBlue(), getAlpha());
	}

	public void changeBackgroundImage() {
		FixedGameAsset.BACKGROUND.dispose();
		FixedGameAsset.initializeBackground();
		FixedGameAsset.BACKGROUND.syncLoad();
		// The old background actor is cleared before the new one is added, so only one background
		// remains.
		GameStage.gameStage.backgroundGroup.clear();
		GameStage.gameStage.addBackground();
	}

	public void changeWallSkin() {
		FixedGameAsset.BOUNDARY_SKIN.dispose();
        // Unloads the skin recorded in jsonFilePath. The following load uses getPath, which now
        // resolves against the new current theme.
        GameAssetManager.assetManager.unload(jsonFilePath);
        SkinLoader.SkinParameter wallSkinParam = new SkinLoader.SkinParameter(ThemeAsset.BOUNDARYSKINCIM.getPath());
        GameAssetManager.assetManager.load(ThemeAsset.BOUNDARYSKINJSON.getPath(), Skin.class, wallSkinParam);
        // finishLoading blocks until the queued skin is ready, so the get call below can return
        // it.
        GameAssetManager.assetManager.finishLoading();
        FixedGameAsset.BOUNDARY_SKIN = GameAssetManager.assetManager.get(ThemeAsset.BOUNDARYSKINJSON.getPath(), Skin.class);
		GameAssetManager.assetManager.finishLoading();
    }

	public void changeBackgroundTiles() {
        Collection<BgTileActor> actorList = GameStage.gameStage.bgTileMap.values();
        for (Actor a : actorList) {
            // nextInt(5) gives 0 to 4, and adding 1 maps that onto tiles 1 to 5. For example, 2
            // selects castleTile03.
            int random = MonsterAnimation.random.nextInt(5);
            String bgTileImagePath = ThemeAsset.getCastleBorderAsset(random + 1).getPath();
            GameAssetManager.TextureAsset tileAsset =
                    GameAssetManager.TextureAsset.get(bgTileImagePath);
            // Reuses a texture already registered under the path. Otherwise it creates a 256x256
            // RGB565 texture and loads it at once.
            if (tileAsset == null) {
                tileAsset =
                        new GameAssetManager.TextureAsset(bgTileImagePath, 0, 0, 256,
                                256, Pixmap.Format.RGB565, AssetType.GAMEASSET);
                tileAsset.syncLoad();
            }
            ((BgTileActor) a).setTextureAsset(tileAsset);
        }
    }

	public void changeVisitorAnimations() {
		((VisitorGroup) GameStage.gameStage.visitorsGroup).clearGroupsMap();
		GameStage.gameStage.visitorsGroup.clear();
		VisitorAnimation.clearAnimations();
		Visitor.clearVisitorIds();
		GameStage.gameStage.removeActor(GameStage.gameStage.visitorsGroup);
		GameStage.gameStage.visitorsGroup = new VisitorGroup("visitorsGroup");
		GameStage.gameStage.addActor(GameStage.gameStage.visitorsGroup);
	}

	public float getRed() {
		return Float.parseFloat(colors[0]) / 255.0F;
	}

	public float getGreen() {
		return Float.parseFloat(colors[1]) / 255.0F;
	}

	public float getBlue() {
		return Float.parseFloat(colors[2]) / 255.0F;
	}
	
	public float getAlpha() {
		return Float.parseFloat(colors[3]) / 255.0F;
	}
	
	/**
	 * After this, the next theme lookup reloads from AssetHelper, and button styles are rebuilt on
	 * their next request.
	 */
	public static void dispose() {
		if (allThemes != null) {
			allThemes.clear();
		}
		allThemes = null;
		Config.PREVIEW_MODE = false;
		Config.BACKGROUND_COLOR = Config.DEFAULT_BG_COLOR;
		ThemeAsset.BUTTON_STYLES = null;
	}

	public enum ThemeStatus {
		PREVIEW_SEEN, APPLIED, BOUGHT, DEACTIVATED;
	}

	/**
	 * Removes every occurrence of the apply, buy and preview markers. For example, an id plus
	 * "preview", as used in endPreview's quest keys, becomes the bare id again.
	 */
	public static String trimmedThemeId(String themeid) {
		return themeid.replaceAll(APPLY, "").replaceAll(ThemeAsset.BUY, "").replaceAll(PREVIEW, "");
	}
}
