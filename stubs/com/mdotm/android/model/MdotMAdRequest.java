// Stand-in for the MdotM SDK: an ad request (app key, size, test mode, video support).
package com.mdotm.android.model;

public class MdotMAdRequest {
	private String appKey;
	private String adSize;
	private String testMode;
	private String vidSupport;

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAdSize(String adSize) {
		this.adSize = adSize;
	}

	public void setTestMode(String testMode) {
		this.testMode = testMode;
	}

	public void setVidSupport(String vidSupport) {
		this.vidSupport = vidSupport;
	}
}
