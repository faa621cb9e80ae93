/*
 * Square variant of the banner view. It reuses BannerView's flow but sizes itself from AdConfig's
 * square dimensions converted from dp to pixels and swaps in a SquareContentView. It also refuses
 * to lay out a content-view ad that lacks a bitmap or title, reporting it to the aggregator as a
 * load failure instead.
 */
package com.draviria.ads;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

public class SquareView extends BannerView {

    private static final String TAG            = SquareView.class.getSimpleName().toUpperCase();

    public SquareView(Context context, Aggregator aggregator, RelativeLayout adContainer) {
        super(context, aggregator, adContainer);
    }

    @Override
    public float getDefaultBannerWidthPx() {
        // The width and height are both converted through the activity context, so the square
        // keeps the same dp size on every screen density.
        return Utility.dpToPx(getActivityContext(), AdConfig.SQUARE_WIDTH);
    }

    @Override
    public float getDefaultBannerHeightPx() {
        return Utility.dpToPx(getActivityContext(), AdConfig.SQUARE_HEIGHT);
    }

    //Content view for Square Ad.
    @Override
    protected void setContentView() {
        // contentView and viewHandler come from BannerView; this override is what makes the shared
        // layout code render square content.
        contentView = new SquareContentView(getActivityContext(), this, viewHandler);
    }

    @Override
    protected void addContentToLayout() {
        //Content-view ads without a bitmap and title are reported as failed instead of shown
        if(getActiveAdWrapper() != null &&
                getActiveAdWrapper().isContentViewSupported()
                && !isSufficientContentPresent(getActiveAdWrapper())) {
            Log.i(TAG, "Sufficient Information not present in AdWrapper hence not displaying the Square Ad");
            getActiveAdWrapper().setFailureReason(AdValidator.getInsufficientAdContentError(getActiveAdWrapper().getAdSupplier().getAdNetworkType()));
            // Returning without calling super leaves the container empty. The failure reason is
            // set on the wrapper first, so it is already present when the aggregator receives the
            // wrapper.
            aggregator.onAdLoadFailed(getActiveAdWrapper());
        }
        else{
            super.addContentToLayout();
        }
    }

    private boolean isSufficientContentPresent(AdWrapper adWrap){
        if(adWrap != null){
            if(AdConfig.DEBUG)
                Log.d(TAG, "Sufficient test: Title - "
                                + adWrap.getAdTitle() + ", Message - "
                                + adWrap.getMessage());
            // Only the bitmap and title are required. The message is logged but never checked, so
            // an ad with an empty message still passes.
            if(adWrap.getBitmap() == null
                    || isNullOrEmpty(adWrap.getAdTitle())) {
                return false;
            }
            Log.i(TAG, "Sufficient content available to display Square Ad");
            return true;
        }
        else
            return false;
    }
}
