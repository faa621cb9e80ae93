// Stand-in for the Tnk ad SDK: the ad callbacks the app's delegate implements (no Tnk session is
// made by the code, so nothing calls them here).
package com.tnkfactory.ad;

public interface TnkAdListener {
	void onClose(int type);

	void onShow();

	void onFailure(int errCode);

	void onLoad();
}
