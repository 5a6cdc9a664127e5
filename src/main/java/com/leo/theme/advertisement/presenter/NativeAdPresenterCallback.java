/*
 * Receives ad slot events from a presenter. A filled load gives prepared then showed, an empty
 * load gives failed then default prepared, and a click passes the stored request and response.
 */
package com.leo.theme.advertisement.presenter;

import android.view.ViewGroup;

import com.leo.theme.advertisement.AdRequest;
import com.leo.theme.advertisement.AdResponse;

public interface NativeAdPresenterCallback {

    void onNativeAdPrepared(AdRequest adRequest, AdResponse response);

    void onNativeAdRemoveClick();

    void onNativeAdLoadFailed(AdRequest adRequest);

    void onDefaultNativeAdPrepared(AdRequest adRequest);

    void onNativeAdShowed(AdRequest adRequest, ViewGroup container);

    void onNativeAdClicked(AdRequest adRequest, AdResponse response);

    void onNativeAdClosed(AdRequest request);
}
