// Stand-in for Google Play services ads: an ad request (carries nothing).
package com.google.android.gms.ads;

public class AdRequest {
	/** Error code for a request that could not be filled. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
