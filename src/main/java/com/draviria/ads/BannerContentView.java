package com.draviria.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.draviria.ads.events.EventManager;

/**
 * The text ad of a banner: image, title and message side by side, with an install button.
 */
public class BannerContentView extends ContentView {

	private final String TAG = BannerContentView.class.getSimpleName().toUpperCase();
	private static final String ASSET_LIST = "background_banner.png,green_button_banner.png";

	protected BannerView parentView;
	protected LinearLayout textContainer;

	public BannerContentView(Context context, BannerView parent, Handler viewHandler) {
		super(context, viewHandler);
		parentView = parent;
	}

	@Override
	protected void initContentLayout() {
		super.initContentLayout();
		setOrientation(getContentOrientation());
		setGravity(Gravity.CENTER_VERTICAL);

		titleView.setTextColor(Color.WHITE);
		messageView.setTextColor(Color.WHITE);
		installButton.setText("INSTALL");
		installButton.setTextColor(Color.WHITE);

		textContainer = new LinearLayout(context);
		textContainer.setOrientation(VERTICAL);
		textContainer.addView(titleView);
		textContainer.addView(messageView);

		addView(imageView, weighted(1f));
		addView(textContainer, weighted(3f));
		addView(installButton, weighted(1.5f));
	}

	/** Shares the length along the orientation by weight; fills across it. */
	private LayoutParams weighted(float weight) {
		return getContentOrientation() == HORIZONTAL ? new LayoutParams(0, LayoutParams.MATCH_PARENT, weight)
				: new LayoutParams(LayoutParams.MATCH_PARENT, 0, weight);
	}

	protected int getContentOrientation() {
		return HORIZONTAL;
	}

	@Override
	public void destroy() {
		super.destroy();
		Utility.unbindDrawables(textContainer);
	}

	/**
	 * A click on install is handled on the view's handler: the click is saved on the server first
	 * when the supplier asks for it, otherwise it opens the ad at once.
	 */
	@Override
	public void setInstallButtonClickListener() {
		installButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (parentView == null) {
					return;
				}
				parentView.getViewHandler().post(new Runnable() {
					@Override
					public void run() {
						try {
							AdWrapper adWrap = parentView.getActiveAdWrapper();
							if (adWrap == null) {
								if (AdConfig.DEBUG) {
									Log.d(TAG, "Active Ad Wrapper is null therefore doing nothing on Onclick of ContentView");
								}
							} else if (adWrap.getAdSupplier().isSaveClickEnabled()) {
								adWrap.getAdSupplier().saveClickOnServer(adWrap);
							} else {
								parentView.afterClickHandling();
							}
						} catch (Exception e) {
							if (AdConfig.DEBUG) {
								e.printStackTrace();
							}
							EventManager.logExceptionEvent(e, false, 0);
						}
					}
				});
			}
		});
	}

	@Override
	protected String getAssetsList() {
		return ASSET_LIST;
	}
}
