// Stand-in for the cross-promotion library's image fetcher: it fetches nothing; a game's images
// count as resolved only when the cross-promotion folder under the storage path already holds files.
package com.kiwiup.promotion;

import java.io.File;

public class XpromoAssetManager {
	public static boolean resolveImages(String storagePath, Object promoGame, Object app, boolean isQa) {
		if (storagePath == null || promoGame == null) {
			return false;
		}
		String[] files = new File(storagePath, XpromoUtil.getXpromoSubFolder()).list();
		return files != null && files.length > 0;
	}
}
