package com.draviria.ads;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

public class AssetsAsyncDownloader implements IAsyncDownload {

	private DownloadHelper downloadHelper;
	
	private String assetLists;
	
	// indicates whether there is any update or fresh download in progress
	private boolean updateInProgress;
	
	// indicates whether is no update/download required
	private boolean allAssetsDownloaded;
	
	private IAssetsView assetsView;
	
	private static final String TAG = AssetsAsyncDownloader.class.getSimpleName();

	public AssetsAsyncDownloader(Handler main, String assetLists, IAssetsView view) {
		downloadHelper = new DownloadHelper(main);
		this.assetLists = assetLists;
		updateInProgress = false;
		// Reads the local files once at construction; if they are all there, the view is assigned
		// right away and nothing is downloaded.
		allAssetsDownloaded = checkForAssets();
		this.assetsView = view;
		if(allAssetsDownloaded) this.assetsView.assignBitmapsAfterDownload();
		else update();
	}
	
	/**
	 * @return if all assets have been found.
	 */
	private boolean checkForAssets() {
		boolean res = true;
		// Each comma-separated entry is checked as its own file with the ".al" suffix.
		String[] assetsCommaSeparated = assetLists.split(",");
		for (String asset: assetsCommaSeparated) {
			if (!Utility.fileExists(getLocalFileName(asset))) return false;
		}
		return res;
	}

	@Override
	public void onFailure() {
		allAssetsDownloaded = false;
		updateInProgress = false;
	}

	@Override
	public void request() throws Exception {
		try{
			// Marked in progress before any download so that update() will not start a second one.
			updateInProgress = true;boolean allAssetsPresent = true;
			String[] assetsCommaSeparated = assetLists.split(",");
			for (String asset: assetsCommaSeparated) {
				if (!Utility.fileExists(getLocalFileName(asset))) {
					// Only missing files are fetched; 3 is passed to the helper along with the URL
					// and local file name.
					Bitmap bm = downloadHelper.getBitmapFromUrl(AdConfig.SERVER_BASE_URL + "/client_assets/" +asset, getLocalFileName(asset), 3);
					// A single failed asset leaves the whole set not downloaded, so a later
					// update() tries again.
					if (bm == null) allAssetsPresent = false;
				}
			}
			allAssetsDownloaded = allAssetsPresent;
			// The view is only given bitmaps when every asset is present.
			if(allAssetsDownloaded) assetsView.assignBitmapsAfterDownload();
			updateInProgress = false;
		} catch(Exception e) {
			if (AdConfig.DEBUG) Log.d(TAG,"Some problem occurred while downloading assets for Adlooper");
			// Clears both flags so a later update() can retry.
			onFailure();
		}
	}

	public static String getLocalFileName(String name) {
		return name+".al";
	}

	/**
	 * Triggers actual download.
	 */
	private void triggerDownload() {
		downloadHelper.asyncDownload(this);
	}

	/**
	 * Updates the download if its not already in progress or all assets have been downloaded.
	 */
	public void update() {
		// Skips when a download is running or everything is already on disk.
		if (updateInProgress || allAssetsDownloaded) return;
		// trigger download
		triggerDownload();
	}
	
	/**
	 * @return if all assets are present.
	 */
	public boolean areAllAssetsPresent() {
		return allAssetsDownloaded;
	}
}
