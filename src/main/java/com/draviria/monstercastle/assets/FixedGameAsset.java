/*
 * Holds the shipped UI textures and skins in public static fields that screens read directly, so
 * each must be set up before use. initialize() sets up the textures, loadProgressBarSkin() must
 * run before the loading screen draws, and loadSkins() before the other UI. Skins come either
 * straight from internal files through CustomSkin or through GameAssetManager.assetManager, which
 * is made to finish loading at once. Textures are looked up by path first, so initializing again
 * reuses the registered objects.
 */
package com.draviria.monstercastle.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.SkinLoader;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.draviria.monstercastle.assets.GameAssetManager.TextureAsset;
import com.draviria.monstercastle.themes.ThemeAsset;
import com.draviria.monstercastle.ui.BabynatorMenu;
import com.draviria.monstercastle.ui.CustomSkin;

/**
 * The textures and skins that ship with the game. The textures are created by initialize() (after
 * the texture format is chosen) and the skins by loadProgressBarSkin() and loadSkins(). The
 * babynator and gala skins load on first use; the babynator skin is released again when its
 * menus have not been shown for BABYNATOR_SKIN_TIMEOUT ms.
 */
public class FixedGameAsset {
	/**
	 * Joined to each file name in fixed(), so "overlay.png" is registered as
	 * "ui/NewFixedAsset/overlay.png".
	 */
	private static final String FIXED = "ui/NewFixedAsset/";
	public static final String NEW_SKIN_PATH = "skin/newskin2";
	public static final String MONSTERLOG_SKIN_PATH = "skin/monsterlogskin";
	public static final String BABYNATOR_SKIN_PATH = "skin/babynatorskin";
	public static final String GALA_SKIN_PATH = "skin/galaskin";
	public static final String PROGRESS_SKIN_JSON = "progressBar/progressskin.json";
	public static final String PROGRESS_SKIN_TEXTURE = "progressBar/progressskin.png";
	/**
	 * One minute, compared against System.currentTimeMillis() values.
	 */
	static final long BABYNATOR_SKIN_TIMEOUT = 60000;

	public static String CASTLE_BORDERS_NAME = "castleborder";

	public static Skin NEW_SKIN;
	public static Skin MONSTERLOG_SKIN;
	public static Skin BABYNATOR_SKIN;
	public static Skin GALA_SKIN;
	public static Skin BOUNDARY_SKIN;
	public static Skin PROGRESS_SKIN;
	/**
	 * Set only when the skin is created, it stands in for the last use, so a freshly loaded skin
	 * is not released before any menu records a show time.
	 */
	private static long babynatorSkinLoadTime;

	public static TextureAsset BACKGROUND;
	public static TextureAsset BIG_POPUP, LEVEL_UP_POPUP, QUEST_INTRO_POPUP, DAILYNEWS_POPUP, POPUPMONSTERMENU_BG;
	public static TextureAsset OVERLAY_BG, LOADING_SHOP_ASSET, MONSTER_LOADING, PROFILE_PIC_DEFAULT;
	public static TextureAsset FB_GAME_ASSET, FB_ICON_ASSET;
	public static TextureAsset NULLROOM, WHITE_ROOM, UNCONSTRUCTED_EXPANSION, HIGHLIGHTED_UNCONSTRUCTED_EXPANSION;
	public static TextureAsset UNCONSTRUCTED_ROOM_1x1, UNCONSTRUCTED_ROOM_2x1, UNCONSTRUCTED_ROOM_2x2,
			UNCONSTRUCTED_ROOM_3x1, UNCONSTRUCTED_ROOM_3x2, UNCONSTRUCTED_ROOM_4x1;
	public static TextureAsset FUE_INTRO_POPUP, FUE_OUTRO_POPUP, FUE_TASKCOMPLETE1_POPUP, FUE_TASKCOMPLETE2_POPUP,
			FUE_TASKCOMPLETE3_POPUP, FUE_TASKCOMPLETE_MOVE_POPUP, GUE_TASKCOMPLETE1_POPUP;
	/** Full-screen sale and feature backgrounds, created by their popups when first shown. */
	public static TextureAsset BUNDLESALEPOPUP, FAQPOPUP, GALAPOPUP, GENERICPOPUP, LEREACTIVATEPOPUP,
			RESOURCESELLPOPUP, SLOTROOMPOPUP, STARTERPACKPOPUP;

	public static void initialize() {
		// Each size is the texture region taken from the image's top-left corner, for example 460
		// × 760 for the big popup.
		BIG_POPUP = fixed("bgbigpopup.png", 460, 760);
		LEVEL_UP_POPUP = fixed("bglevelup.png", 460, 520);
		QUEST_INTRO_POPUP = fixed("bgquestintro.png", 460, 440);
		DAILYNEWS_POPUP = fixed("bgdailynews.png", 460, 620);
		POPUPMONSTERMENU_BG = fixed("bgmonstermenu.png", 460, 620);
		OVERLAY_BG = fixed("overlay.png", 480, 800);
		LOADING_SHOP_ASSET = fixed("loadingshop.png", 128, 128);
		MONSTER_LOADING = fixed("monsterloading.png", 256, 256);
		PROFILE_PIC_DEFAULT = fixed("profiledefaultpic.png", 64, 64);
		FB_GAME_ASSET = fixed("fbgame.png", 128, 128);
		FB_ICON_ASSET = fixed("fbicon.png", 64, 64);
		NULLROOM = fixed("nullroom.png", 256, 256);
		WHITE_ROOM = fixed("whiteroom.png", 256, 256);
		UNCONSTRUCTED_EXPANSION = fixed("unconstructedexpansion.png", 512, 512);
		HIGHLIGHTED_UNCONSTRUCTED_EXPANSION = fixed("unconstructedexpansionhighlighted.png", 512, 512);
		UNCONSTRUCTED_ROOM_1x1 = fixed("unconstructed1x1.png", 256, 256);
		UNCONSTRUCTED_ROOM_2x1 = fixed("unconstructed2x1.png", 512, 256);
		UNCONSTRUCTED_ROOM_2x2 = fixed("unconstructed2x2.png", 512, 512);
		UNCONSTRUCTED_ROOM_3x1 = fixed("unconstructed3x1.png", 768, 256);
		UNCONSTRUCTED_ROOM_3x2 = fixed("unconstructed3x2.png", 768, 512);
		UNCONSTRUCTED_ROOM_4x1 = fixed("unconstructed4x1.png", 1024, 256);
		FUE_INTRO_POPUP = fixed("fueintro.png", 460, 440);
		FUE_OUTRO_POPUP = fixed("fueoutro.png", 460, 440);
		FUE_TASKCOMPLETE1_POPUP = fixed("fuetaskcomplete1.png", 460, 440);
		FUE_TASKCOMPLETE2_POPUP = fixed("fuetaskcomplete2.png", 460, 440);
		FUE_TASKCOMPLETE3_POPUP = fixed("fuetaskcomplete3.png", 460, 440);
		FUE_TASKCOMPLETE_MOVE_POPUP = fixed("fuetaskcompletemove.png", 460, 440);
		GUE_TASKCOMPLETE1_POPUP = fixed("guetaskcomplete1.png", 460, 440);
		// BACKGROUND must exist before the start list below, which includes it.
		initializeBackground();
		// What the first screens show is queued now, so the loading screen waits for it.
		TextureAsset[] startAssets = { BACKGROUND, BIG_POPUP, OVERLAY_BG, LOADING_SHOP_ASSET, MONSTER_LOADING,
				UNCONSTRUCTED_EXPANSION, HIGHLIGHTED_UNCONSTRUCTED_EXPANSION };
		// asyncLoad only queues the file; the loading screen waits until the queue is done.
		for (TextureAsset asset : startAssets)
			asset.asyncLoad();
	}

	private static TextureAsset fixed(String name, int width, int height) {
		// Reusing the asset registered under the full path keeps a second initialize() from making
		// a duplicate for the same file.
		TextureAsset registered = TextureAsset.get(FIXED + name);
		// GAMEASSET textures stay loaded once read, so these are never released as unused.
		return registered != null ? registered : new TextureAsset(FIXED + name, 0, 0, width, height, AssetType.GAMEASSET);
	}

	/**
	 * The park background of the current theme, 1024 px wide tiles.
	 */
	public static void initializeBackground() {
		// Made anew on each call, not through fixed(). RGB565 has no alpha and uses 2 bytes per
		// pixel, so a 1024 × 1024 tile takes 2 MiB instead of 4 MiB.
		BACKGROUND = new TextureAsset(ThemeAsset.BACKGROUND.getPath(), 0, 0, 1024, 1024, Pixmap.Format.RGB565,
				AssetType.GAMEASSET);
	}

	public static void loadProgressBarSkin() {
		// Runs once; later calls keep the first skin.
		if (PROGRESS_SKIN != null)
			return;
		// The texture is loaded under its own name first; the loading screen draws the bar once the
		// manager reports it loaded.
		GameAssetManager.assetManager.load(PROGRESS_SKIN_TEXTURE, Texture.class);
		// finishLoading blocks until everything queued is loaded, including assets queued earlier,
		// not just this texture.
		GameAssetManager.assetManager.finishLoading();
		// The skin uses the texture the manager holds under PROGRESS_SKIN_TEXTURE.
		PROGRESS_SKIN = new Skin(Gdx.files.internal(PROGRESS_SKIN_JSON),
				GameAssetManager.assetManager.get(PROGRESS_SKIN_TEXTURE, Texture.class));
	}

	public static void loadSkins() {
		// Each skin is null-checked, so a second call only loads the ones missing.
		if (NEW_SKIN == null)
			NEW_SKIN = loadSkin(NEW_SKIN_PATH);
		if (MONSTERLOG_SKIN == null)
			MONSTERLOG_SKIN = loadSkin(MONSTERLOG_SKIN_PATH);
		if (BOUNDARY_SKIN == null)
			BOUNDARY_SKIN = loadSkinWithManager(ThemeAsset.BOUNDARYSKINJSON.getPath(), ThemeAsset.BOUNDARYSKINCIM.getPath());
	}

	private static Skin loadSkin(String path) {
		// The JSON and image share one base path, such as "skin/newskin2.json" and
		// "skin/newskin2.png".
		return new CustomSkin(Gdx.files.internal(path + ".json"), Gdx.files.internal(path + ".png"));
	}

	private static Skin loadSkinWithManager(String jsonPath, String texturePath) {
		// SkinParameter names the texture atlas path, which the manager loads along with the JSON.
		GameAssetManager.assetManager.load(jsonPath, Skin.class, new SkinLoader.SkinParameter(texturePath));
		GameAssetManager.assetManager.finishLoading();
		// The returned skin stays registered in the manager under jsonPath.
		return GameAssetManager.assetManager.get(jsonPath, Skin.class);
	}

	public static Skin getBabynatorSkin() {
		if (BABYNATOR_SKIN == null) {
			BABYNATOR_SKIN = loadSkin(BABYNATOR_SKIN_PATH);
			// The load time is recorded only when the skin is created, not on every call.
			babynatorSkinLoadTime = System.currentTimeMillis();
		}
		return BABYNATOR_SKIN;
	}

	public static Skin getGalaSkin() {
		if (GALA_SKIN == null)
			GALA_SKIN = loadSkin(GALA_SKIN_PATH);
		return GALA_SKIN;
	}

	/**
	 * Releases the babynator skin when none of the menus that use it has been shown for
	 * BABYNATOR_SKIN_TIMEOUT ms since it was loaded.
	 */
	public static void checkAndDisposeBabynatorSkin() {
		if (BABYNATOR_SKIN == null)
			return;
		// Example: the skin is loaded at 0 ms and the menu last shown at 20,000 ms. At 70,000 ms,
		// 50,000 have passed, so the skin stays. After 80,000 ms it is released. The menu's time
		// is treated as a System.currentTimeMillis() value.
		long lastUse = Math.max(BabynatorMenu.lastShownTime, babynatorSkinLoadTime);
		if (System.currentTimeMillis() - lastUse > BABYNATOR_SKIN_TIMEOUT) {
			// A gala field holding the same object is cleared too, so it is not used after
			// disposal.
			if (GALA_SKIN == BABYNATOR_SKIN)
				GALA_SKIN = null;
			BABYNATOR_SKIN.dispose();
			BABYNATOR_SKIN = null;
		}
	}

	/**
	 * Called when the game stage is disposed: the skins and the popup backgrounds are released;
	 * initialize() and the load calls build them again.
	 */
	public static void dispose() {
		if (BABYNATOR_SKIN != null)
			BABYNATOR_SKIN.dispose();
		// The gala skin is skipped when it is the babynator skin just disposed, so no skin is
		// disposed twice.
		if (GALA_SKIN != null && GALA_SKIN != BABYNATOR_SKIN)
			GALA_SKIN.dispose();
		BABYNATOR_SKIN = null;
		GALA_SKIN = null;
		TextureAsset[] popups = { BUNDLESALEPOPUP, FAQPOPUP, GALAPOPUP, GENERICPOPUP, LEREACTIVATEPOPUP,
				RESOURCESELLPOPUP, SLOTROOMPOPUP, STARTERPACKPOPUP };
		for (TextureAsset asset : popups) {
			if (asset != null)
				asset.dispose();
		}
		// Nulling the fields makes getBabynatorSkin, getGalaSkin and the popups build these again
		// on next use.
		BUNDLESALEPOPUP = FAQPOPUP = GALAPOPUP = GENERICPOPUP = LEREACTIVATEPOPUP = null;
		RESOURCESELLPOPUP = SLOTROOMPOPUP = STARTERPACKPOPUP = null;
	}
}
