/*
 * Decides whether the non-power-of-two image set is used and rewrites asset paths to match. The
 * decision needs both the game parameter and GL20. The parameter, download directory and asset URL
 * are cached in static fields until dispose clears them. After dispose, the next call recomputes
 * them.
 */
package com.draviria.monstercastle;

import com.badlogic.gdx.Gdx;
import com.draviria.general.Config;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.GameParameter;

public class ImageResolver {
	
	private static String downloadDir = null;
	
	private static String assetsUrl = null;
	private static Boolean nonPow2 = null;
	private static Boolean nonPow2GameParam = null;
	
	public static void dispose() {
		downloadDir = null;
		assetsUrl = null;
		nonPow2 = null;
		nonPow2GameParam = null;
	}

	private static boolean getNonPow2() {
		if (nonPow2 == null) {
			   nonPow2 = isNonPow2Enabled();
		}
		return nonPow2;
	}

	private static boolean getNonPow2GameParam() {
		if (nonPow2GameParam == null) {
			   // Cached after the first read, so later changes to the parameter are only seen
			   // after dispose.
			   nonPow2GameParam = GameParameter.enableNonPowerOfTwoImages();
		}
		return nonPow2GameParam;
	}

	public static String getDownloadDir() {
		if (downloadDir == null) {
			// Fixed on first call; a later change in the non-power-of-two setting does not alter
			// it until dispose.
			downloadDir = isNonPow2Enabled() ? getNonPow2String(Config.APP_DOWNLOAD_DIR) : Config.APP_DOWNLOAD_DIR;
		}
		return downloadDir;
	}

	
	/**
	 * Only the parameter is cached; GL20 availability is checked on every call.
	 */
	public static boolean isNonPow2Enabled() {
		return getNonPow2GameParam() && Gdx.graphics.isGL20Available();
	}

	public static String getAssetUrl() {
		if (assetsUrl == null) {
			assetsUrl = isNonPow2Enabled() ? getNonPow2String(Config.ASSET_SERVER_URL) : Config.ASSET_SERVER_URL;
		}
		return assetsUrl;
	}

	public static String getNonPow2String(String path) {
		// Replaces every occurrence, so "x/assets/a.png" becomes "x/assets_non2/a.png".
		return path.replaceAll("assets/", "assets_non2/");
	}

	public static String getDelimiter() {
		return isNonPow2Enabled() ? "assets_non2" : "assets";
	}

	public static String updateNonPow2String(String path) {
		return isNonPow2Enabled() ? getNonPow2String(path) : path;
	}

	/**
	 * Width and height are 121 by 122 for images outside the packaged set and 128 by 128
	 * otherwise.
	 */
	public static int getMarketImageWidth(String imagePath) {
		return isNotApkImage(imagePath) ? 121 : 128;
	}

	public static int getMarketImageHeight(String imagePath) {
		return isNotApkImage(imagePath) ? 122 : 128;
	}

	/**
	 * True only with non-power-of-two images enabled and the rewritten path either existing per
	 * the asset manager or failing to resolve.
	 */
	public static boolean isNotApkImage(String imagePath) {
		String updatedImagePath = getNonPow2String(imagePath);
		return isNonPow2Enabled() && (GameAssetManager.assetManager.fileExists(updatedImagePath) || !GameAssetManager.assetManager.resolve(updatedImagePath));
	}
}
