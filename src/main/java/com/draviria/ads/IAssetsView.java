/*
 * Callback contract for views that wait for their assets to download before drawing backgrounds.
 */
package com.draviria.ads;

/**
 * A view whose background assets are downloaded by {@link AssetsAsyncDownloader}; it is told when
 * they are all on disk.
 */
public interface IAssetsView {

	public void assignBitmapsAfterDownload();
}
