/*
 * Drives one native ad slot. loadNativeAd starts a load for position AD_POS_INSTALL into a given
 * container. onAdLoaded picks a view layout by campaign type, binds it through the engine and
 * reports to the callback, and unregisterAdContainer tears it down. The container, request and
 * response from the latest load are kept in fields and reused by the click and teardown paths, so
 * a second load replaces what the first one kept.
 */
package com.leo.theme.advertisement.homepage;

import android.view.ViewGroup;

import com.leo.platformlib.business.request.Campaign;
import com.leo.theme.ThemeApplication;
import com.leo.theme.advertisement.AdEngine;
import com.leo.theme.advertisement.AdRequest;
import com.leo.theme.advertisement.AdResponse;
import com.leo.theme.advertisement.MaxBaseEngine;
import com.leo.theme.advertisement.MaxEngine;
import com.leo.theme.advertisement.WrappedCampaign;
import com.leo.theme.advertisement.presenter.NativeAdPresenterCallback;
import com.leo.theme.utils.PhoneInfoStateManager;

public class AppLockNativeAdPresenter implements AdEngine.AdLoadListener {

    private MaxEngine mEngine;
    private NativeAdPresenterCallback mCallback;
    private ViewGroup mAdContainer;
    private AdRequest mAdRequest;
    private AdResponse mAdResponse;
    private AppLockNativeAdView mAdView;

    /**
     * The engine is initialised here because loading relies on the context and position map that
     * init sets up.
     */
    public AppLockNativeAdPresenter() {
        mEngine = new MaxEngine();
        mEngine.init();
    }

    public boolean isNativeAdEnable() {
        return PhoneInfoStateManager.isNetworkConnectivity(ThemeApplication.getInstance());
    }

    public void setNativeAdPresenterCallback(NativeAdPresenterCallback callback) {
        mCallback = callback;
    }

    /**
     * Returns the request so the caller can pass it back to unregisterAdContainer later.
     */
    public AdRequest loadNativeAd(ViewGroup container) {
        mAdContainer = container;
        mAdRequest = new AdRequest();
        mAdRequest.adpos = MaxBaseEngine.AD_POS_INSTALL;
        mEngine.loadAd(container.getContext(), mAdRequest, this);
        return mAdRequest;
    }

    /**
     * Works with the response stored by the most recent onAdLoaded; the view is unregistered
     * before the engine releases the ad.
     */
    public void unregisterAdContainer(AdRequest request) {
        mEngine.unregisterView(request, mAdResponse);
        mEngine.release(request, mAdResponse);
        if (mAdView != null) {
            mAdView.clear();
        }
    }

    @Override
    public void onAdLoaded(AdRequest request, AdResponse response) {
        // Without a callback the result is dropped and not even stored, so a later click or
        // teardown still uses the older response.
        if (mCallback == null) {
            return;
        }
        mAdResponse = response;
        mAdView = new AppLockNativeAdView();
        Campaign campaign = response.maxCampaign;
        if (campaign != null) {
            int type = campaign.getType();
            // Types 2 and 3 bind with the cover container and type 1 with a component map and
            // clickable list. Any other type binds the whole container using the wrapped campaign.
            if (type == 2 || type == 3) {
                mAdView.inflateAdMobNativeAdView(type, mAdContainer, campaign, null);
                mEngine.registerView(mAdView.getNativeAdContentView(), mAdView.getAdCoverContainer(), request, response);
            } else if (type == 1) {
                mAdView.inflateFacebookNativeAdView(mAdContainer, campaign, null, null);
                mEngine.registerView(mAdView.getNativeAdContentView(), mAdView.getAdComponentMap(),
                        mAdView.getClickableComponents(), request, response);
            } else {
                mAdView.inflateNativeAdView(mAdContainer, response.wrappedCampaign, null, null);
                mEngine.registerView(mAdContainer, request, response);
            }
            mCallback.onNativeAdPrepared(request, response);
            mCallback.onNativeAdShowed(request, mAdContainer);
        } else {
            mCallback.onNativeAdLoadFailed(request);
            mAdView.inflateNativeAdView(mAdContainer, WrappedCampaign.createDefaultAdCampaign(), null, null);
            mCallback.onDefaultNativeAdPrepared(request);
        }
    }

    @Override
    public void onAdClick(WrappedCampaign campaign, String unitId) {
        if (mCallback != null) {
            mCallback.onNativeAdClicked(mAdRequest, mAdResponse);
        }
    }
}
