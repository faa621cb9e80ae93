/*
 * Builds the banner's text ad on top of ContentView. After the base layout is built, it sets the
 * text to white and stacks title and message in one column. It then adds the image, the column and
 * the button in that order, weighted 1, 3 and 1.5. Subclasses change only the orientation and the
 * asset list.
 */
package com.draviria.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * The text ad of a banner: image, title and message side by side, with an install button.
 */
public class BannerContentView extends ContentView {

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
		// The orientation comes from an overridable method, so weighted must agree with it.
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

		// Of the 5.5 weight units, the image gets about 18%, the text about 55% and the button
		// about 27%.
		addView(imageView, weighted(1f));
		addView(textContainer, weighted(3f));
		addView(installButton, weighted(1.5f));
	}

	/** Shares the length along the orientation by weight; fills across it. */
	private LayoutParams weighted(float weight) {
		// A size of 0 along the orientation lets the weight alone decide that length.
		return getContentOrientation() == HORIZONTAL ? new LayoutParams(0, LayoutParams.MATCH_PARENT, weight)
				: new LayoutParams(LayoutParams.MATCH_PARENT, 0, weight);
	}

	protected int getContentOrientation() {
		return HORIZONTAL;
	}

	@Override
	public void destroy() {
		super.destroy();
		// textContainer is this class's own view, so it is unbound here after the base class
		// cleans up its views.
		Utility.unbindDrawables(textContainer);
	}

	@Override
	protected AdViewParent getAdViewParent() {
		return parentView;
	}

	@Override
	protected String getAssetsList() {
		// A comma-separated list of file names that the base class reads.
		return ASSET_LIST;
	}
}
