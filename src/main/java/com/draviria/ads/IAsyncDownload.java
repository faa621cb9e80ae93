package com.draviria.ads;

/**
 * IAsyncDownload is an interface for object, 
 * Which understands request for async download. 
 * and onFailure with some actions.
 */

public interface IAsyncDownload {
	/**
	 * May throw; implementers then expect onFailure to handle the failed download.
	 */
	public void request() throws Exception;
	public void onFailure();
}
