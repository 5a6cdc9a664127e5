// Stand-in for the Google Mobile Ads SDK's native ad view: a FrameLayout that keeps its asset views.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View mHeadlineView;
    private View mBodyView;
    private View mCallToActionView;
    private View mImageView;
    private MediaView mMediaView;

    public NativeAdView(Context context) {
        super(context);
    }

    /**
     * Only stores the view; the real SDK also registers it, reporting taps as ad clicks.
     */
    public void setHeadlineView(View view) {
        mHeadlineView = view;
    }

    public void setBodyView(View view) {
        mBodyView = view;
    }

    public void setCallToActionView(View view) {
        mCallToActionView = view;
    }

    public void setImageView(View view) {
        mImageView = view;
    }

    public void setMediaView(MediaView view) {
        mMediaView = view;
    }
}
