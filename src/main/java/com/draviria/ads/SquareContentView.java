/*
 * Reuses the banner's text layout and changes only the orientation, to vertical, and the
 * background assets.
 */
package com.draviria.ads;

import android.content.Context;
import android.os.Handler;

/**
 * The text ad of a square: the banner's content stacked from top to bottom.
 */
public class SquareContentView extends BannerContentView {

	private static final String ASSET_LIST = "background_square.png,green_button_square.png";

	public SquareContentView(Context context, SquareView parent, Handler viewHandler) {
		super(context, parent, viewHandler);
	}

	@Override
	protected int getContentOrientation() {
		// With VERTICAL, weighted gives each child the full width and splits the height 1 : 3 :
		// 1.5.
		return VERTICAL;
	}

	@Override
	protected String getAssetsList() {
		return ASSET_LIST;
	}
}
