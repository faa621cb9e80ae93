// Stand-in for the cross-promotion library's image fetcher: fetches the images a campaign names from
// the game server's /assets/ (the address Config reads from monsterpark.server) into the
// cross-promotion folder under the storage path, and answers whether each of them is stored there.
package com.kiwiup.promotion;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.draviria.general.Config;
import com.draviria.util.CrossPromoGame;

public class XpromoAssetManager {
	public static boolean resolveImages(String storagePath, Object promoGame, Object app, boolean isQa) {
		if (storagePath == null || promoGame == null) {
			return false;
		}
		CrossPromoGame game = (CrossPromoGame) promoGame;
		File folder = new File(storagePath, XpromoUtil.getXpromoSubFolder());
		boolean stored = true;
		for (String image : new String[] { game.gameNameImage, game.announcerImage, game.resourceImage }) {
			if (image != null) {
				File file = new File(folder, image);
				fetch(Config.getServerUrl() + "/assets/" + image, file);
				stored &= file.isFile();
			}
		}
		return stored;
	}

	private static void fetch(String url, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					file.getParentFile().mkdirs();
					try (InputStream in = conn.getInputStream()) {
						Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
				}
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			// not fetched: the image is stored only if an earlier fetch stored it
		}
	}
}
