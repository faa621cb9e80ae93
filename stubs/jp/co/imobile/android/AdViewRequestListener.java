// Stand-in for the i-mobile SDK: the banner request callbacks the app listens to.
package jp.co.imobile.android;

public interface AdViewRequestListener {
	void onCompleted(AdRequestResult result, AdView view);

	void onFailed(AdRequestResult result, AdView view);
}
