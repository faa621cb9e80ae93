// Stand-in for the i-mobile SDK: a banner view. start() requests a blank banner, answered later on
// the main looper through the listener (PARAMETER_ERROR for ids that are not positive,
// NOT_DELIVERY_AD after setLoadsFail(true) from a test).
package jp.co.imobile.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private static boolean loadsFail;
	private final boolean validIds;
	private AdViewRequestListener listener;
	private boolean started;

	/** Test hook: makes every later i-mobile banner request fail (or succeed again). */
	public static void setLoadsFail(boolean fail) {
		loadsFail = fail;
	}

	private AdView(Context context, boolean validIds) {
		super(context);
		this.validIds = validIds;
	}

	public static AdView create(Context context, int publisherId, int mediaId, int spotId) {
		return new AdView(context, publisherId > 0 && mediaId > 0 && spotId > 0);
	}

	public void setOnRequestListener(AdViewRequestListener listener) {
		this.listener = listener;
	}

	public void start() {
		started = true;
		final AdRequestResult.Result result = !validIds ? AdRequestResult.Result.PARAMETER_ERROR
				: loadsFail ? AdRequestResult.Result.NOT_DELIVERY_AD : AdRequestResult.Result.SUCCEED;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!started || listener == null) {
					return;
				}
				if (result == AdRequestResult.Result.SUCCEED) {
					listener.onCompleted(new AdRequestResult(result), AdView.this);
				} else {
					listener.onFailed(new AdRequestResult(result), AdView.this);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
