// Stand-in for the ad platform SDK (com.leo.platformlib)'s native ad loader: answers on the main looper from LeoAdPlatform's handed campaigns.
package com.leo.platformlib.business.request.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.entity.AdTypeObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MNativeAd {
    private String mUnitId;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private LeoListener mListener;
    private Campaign mCampaign;
    private List<View> mClickViews = new ArrayList<View>();

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mListener.onLeoAdClick(mCampaign, mUnitId);
        }
    };

    public MNativeAd(String unitId) {
        mUnitId = unitId;
    }

    public void load(AdTypeObject type, final LeoListener listener, final LeoAdProcessListener processListener) {
        mListener = listener;
        mCampaign = LeoAdPlatform.getInstance().pollCampaign();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCampaign != null) {
                    processListener.onLeoAdLoadProcessStart(mCampaign.getAdSource(), null);
                    listener.onLeoAdLoadFinished(0, Collections.singletonList(mCampaign), "ok", null);
                } else {
                    processListener.onLeoAdLoadProcessFailed("leo", "no fill", null);
                    listener.onLeoAdLoadFailed(1, "no fill");
                }
            }
        });
    }

    public void load(Context context, AdTypeObject type, LeoListener listener, LeoAdProcessListener processListener) {
        load(type, listener, processListener);
    }

    public void registerView(ViewGroup container, ViewGroup adView, ViewGroup adCoverContainer, Campaign campaign) {
        setClickable(adView);
    }

    public void registerView(ViewGroup container, ViewGroup adView, Campaign campaign) {
        setClickable(adView);
    }

    public void registerView(ViewGroup container, Map<NativeAdViewComponent, View> map, List<NativeAdViewComponent> clickable) {
        for (NativeAdViewComponent component : clickable) {
            if (map.get(component) != null) {
                setClickable(map.get(component));
            }
        }
    }

    private void setClickable(View view) {
        view.setOnClickListener(mClickListener);
        mClickViews.add(view);
    }

    public void unregisterView() {
        for (View view : mClickViews) {
            view.setOnClickListener(null);
        }
        mClickViews.clear();
    }

    public void destroy() {
        unregisterView();
        mHandler.removeCallbacksAndMessages(null);
    }

    public void resume() {
    }

    public void pause() {
    }

    public boolean isFromCache() {
        return false;
    }
}
