/*
 * A concrete ad view that supplies the common ad layout, which is the one hook NativeAdView
 * requires before any inflate call succeeds.
 */
package com.leo.theme.advertisement.homepage;

import com.leo.theme.advertisement.view.NativeAdView;
import com.leo.theme.earth.R;

public class AppLockNativeAdView extends NativeAdView {

    public AppLockNativeAdView() {
        super();
    }

    @Override
    protected int getAdContentLayoutResourceId() {
        return R.layout.ad_layout_common;
    }
}
