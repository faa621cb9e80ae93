/*
 * Builds the interstitial's content as one vertical LinearLayout: title, image, message, and a row
 * holding the install button. Text sizes are pixel values scaled to the device against the
 * AdConfig reference size. The base ContentView supplies the title, image, message and install
 * views, and asks this class for its parent view and asset list.
 */
package com.draviria.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class InterstitialContentView extends ContentView{

	private LinearLayout installButtonContainer, blankLayout;
	InterstitialView parentView;
	private final String TAG = InterstitialContentView.class.getSimpleName().toUpperCase();
	private final String ASSET_LIST = "background_interstitial.png,green_button_interstitial.png";
	
	public InterstitialContentView(Context context, InterstitialView parent, Handler viewHandler) {
		super(context, viewHandler);
		parentView = parent;
	}

	@Override
	public void destroy() {
		super.destroy();
		// These two layouts are created only in initContentLayout, so this loop covers just the
		// views this class adds itself.
		View [] viewsToDrawable = { blankLayout, installButtonContainer};
		for(View view : viewsToDrawable) {
			Utility.unbindDrawables(view);
		} 
	}



	@Override
	protected void initContentLayout() {
		super.initContentLayout();

		setOrientation(LinearLayout.VERTICAL);

		LayoutParams lpParent = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		this.setLayoutParams(lpParent);
		float scalingX = AdConfig.NATIVEX_INTERSTITIAL_WIDTH_FOR_SCALING;
		float scalingY = AdConfig.NATIVEX_INTERSTITIAL_HEIGHT_FOR_SCALING;

		// Taking the smaller ratio keeps the layout within the tighter axis. For example, width
		// ratio 0.5 and height ratio 0.8 give scale 0.5, so the 38 px title becomes 19 px.
		float scale = Math.min(Utility.deviceWidth(context) / scalingX,
				Utility.deviceHeight(context) / scalingY);

		int titleSize = 38;
		float titleTextSize = titleSize*scale;
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		titleView.setTextColor(Color.WHITE);
		titleView.setGravity(Gravity.CENTER);

		// Each row has height 0 and a weight of 3, 6, 3.2 or 1.8 (14 in total). So the title gets
		// 3/14 of the height, the image 6/14, the message 3.2/14 and the button row 1.8/14.
		LayoutParams lpTitle = new LayoutParams(LayoutParams.WRAP_CONTENT,
				0, 3f);
		lpTitle.gravity = Gravity.CENTER_HORIZONTAL;
		titleView.setLayoutParams(lpTitle);

		LayoutParams lpImage = new LayoutParams(LayoutParams.MATCH_PARENT,
				0, 6f);
		lpImage.gravity = Gravity.CENTER;
		imageView.setLayoutParams(lpImage);

		LayoutParams lpMessage = new LayoutParams(LayoutParams.WRAP_CONTENT,
				0, 3.2f);
		lpMessage.gravity = Gravity.CENTER;
		messageView.setLayoutParams(lpMessage);
		messageView.setGravity(Gravity.CENTER);
		int messageFontSize = 21;
		float messageTextSize = messageFontSize*scale;
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageTextSize);
		messageView.setTextColor(Color.WHITE);

		installButtonContainer = new LinearLayout(context);
		LayoutParams lpContainer = new LayoutParams(LayoutParams.MATCH_PARENT,
				0, 1.8f);
		lpContainer.gravity = Gravity.CENTER;
		installButtonContainer.setLayoutParams(lpContainer);
		installButtonContainer.setOrientation(HORIZONTAL);
		// With a weight sum of 5, the blank spacer (weight 1) fills the left fifth and the button
		// (weight 3) the next three fifths. The last fifth stays empty, so the button sits
		// slightly right of center.
		installButtonContainer.setWeightSum(5f);

		blankLayout = new LinearLayout(context);
		LayoutParams lpBlankLayout = new LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1f);
		blankLayout.setLayoutParams(lpBlankLayout);

		LayoutParams lpButton = new LayoutParams(0,
				LayoutParams.MATCH_PARENT, 3f);
		lpButton.gravity = Gravity.CENTER;
		installButton.setGravity(Gravity.CENTER);
		installButton.setLayoutParams(lpButton);
		installButton.setText("INSTALL");
		int buttonFontSize = 28;
		float buttonTextSize = buttonFontSize*scale;
		installButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,buttonTextSize);
		installButton.setTextColor(Color.WHITE);

		installButtonContainer.addView(blankLayout);
		installButtonContainer.addView(installButton);

		// The order of these addView calls sets the order of the rows from top to bottom.
		addView(titleView);
		addView(imageView);
		addView(messageView);
		addView(installButtonContainer);

	}
	
	/**
	 * Returns the InterstitialView passed to the constructor.
	 */
	@Override
	protected AdViewParent getAdViewParent() {
		return parentView;
	}
	
		@Override
		protected String getAssetsList() {
			return ASSET_LIST;
		}


}
