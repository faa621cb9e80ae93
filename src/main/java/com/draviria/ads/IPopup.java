/*
 * Contract for a popup: lay out, check assets, show, handle back, exit, destroy.
 */
package com.draviria.ads;

public interface IPopup{
	boolean isPopupActive();
	void displayPopup();
	void exit(String trigger);
	void removeFromWindowManager();
	boolean arePopupAssetsReady();
	void onBackPressed();
	void initLayout();
	void destroy();

}
