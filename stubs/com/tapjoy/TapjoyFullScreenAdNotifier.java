// Stand-in for the Tapjoy SDK: full-screen ad callbacks the app implements.
package com.tapjoy;

public interface TapjoyFullScreenAdNotifier {
	void getFullScreenAdResponse();

	void getFullScreenAdResponseFailed(int error);
}
