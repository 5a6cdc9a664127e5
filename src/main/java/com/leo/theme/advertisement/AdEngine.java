/*
 * Abstract contract for an ad source. It loads an ad for a request and reports through
 * AdLoadListener. It attaches the loaded ad to views in one of three ways, depending on how the
 * layout exposes its parts, and pauses or resumes it. It then unregisters and releases the ad, and
 * the same AdRequest object identifies the ad across all these calls.
 */
package com.leo.theme.advertisement;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.leo.platformlib.business.request.engine.NativeAdViewComponent;

import java.util.List;
import java.util.Map;

public abstract class AdEngine {

    public abstract void loadAd(AdRequest request, AdLoadListener adLoadListener);

    public abstract void loadAd(Context context, AdRequest request, AdLoadListener adLoadListener);

    public abstract void resume(AdRequest request);

    public abstract void pause(AdRequest request);

    public abstract void registerView(View view, AdRequest request, AdResponse response);

    public abstract void registerView(View view, ViewGroup adCoverContainer, AdRequest request, AdResponse response);

    public abstract void registerView(View view, Map<NativeAdViewComponent, View> map,
                                      List<NativeAdViewComponent> list, AdRequest request, AdResponse response);

    public abstract void unregisterView(AdRequest request, AdResponse response);

    public abstract void release(AdRequest request, AdResponse response);

    public interface AdLoadListener {
        void onAdLoaded(AdRequest request, AdResponse response);

        void onAdClick(WrappedCampaign campaign, String unitId);
    }
}
