// Stand-in for the Greystripe SDK: what full-screen and banner ads have in common.
package com.greystripe.sdk;

public interface GSAd {
	void addListener(GSAdListener listener);
}
