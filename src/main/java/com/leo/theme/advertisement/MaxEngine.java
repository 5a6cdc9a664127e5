/*
 * Loads native ads through the platform library's MNativeAd loader and reports each stage of the
 * load. loadAd maps request.adpos to a unit id, stores the loader on the AdRequest, and starts the
 * load with a MaxLeoListener, which turns platform results into AdResponse objects for the
 * caller's AdLoadListener. View registration, resume, pause, unregister and release all act
 * through that stored request.loader, so they need loadAd to have run for the same request. The
 * eventExtra recorded when a load starts is reused in impression and click reports. Fill,
 * impression and click reports are skipped when the loader says the ad came from cache.
 */
package com.leo.theme.advertisement;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.engine.LeoAdProcessListener;
import com.leo.platformlib.business.request.engine.LeoListener;
import com.leo.platformlib.business.request.engine.MNativeAd;
import com.leo.platformlib.business.request.engine.NativeAdViewComponent;
import com.leo.platformlib.entity.AdTypeObject;
import com.leo.platformlib.entity.NativeAdType;
import com.leo.theme.advertisement.adapters.LoggerAdapter;
import com.leo.theme.earth.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class MaxEngine extends MaxBaseEngine {
    /**
     * Log tag for this engine's registration, release and callback messages.
     */
    public static final String ETAG = "AdEngine_Max";

    @Override
    public void init() {
        super.init();
    }

    @Override
    protected String getEngineTag() {
        return "Max";
    }

    /**
     * The unit id comes from mPosToUnitMap. If adpos has no mapping the id is null, and it is
     * stored and passed to MNativeAd unchanged.
     */
    @Override
    public void loadAd(AdRequest request, AdEngine.AdLoadListener adLoadListener) {
        // The start time is recorded before the load, and before any exception can end it.
        recordAdLoadStartTime(request);
        String adUnit = mPosToUnitMap.get(request.adpos);
        request.unitId = adUnit;
        MNativeAd loader = new MNativeAd(adUnit);
        // The loader is kept on the request so that later resume, pause, register and release
        // calls reach the same instance.
        request.loader = loader;
        LoggerAdapter.d("native ad", "load max ad, request:" + request);
        try {
            // Defaults to a plain NativeAdType unless the request supplies its own requestParams.
            AdTypeObject object = new NativeAdType();
            if (request.requestParams != null) {
                object = request.requestParams;
            }

            // One listener object serves as both the result listener and the process listener, so
            // stage reports and the final result share the same request.
            MaxLeoListener maxAdListener = new MaxLeoListener(request, adLoadListener);
            loader.load(object, maxAdListener, maxAdListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadAd(Context context, AdRequest request, AdEngine.AdLoadListener adLoadListener) {
        // A null context falls back to the context-free overload; otherwise the steps are the
        // same, but the context is passed to load.
        if (context == null) {
            loadAd(request, adLoadListener);
        } else {
            recordAdLoadStartTime(request);
            String adUnit = mPosToUnitMap.get(request.adpos);
            request.unitId = adUnit;
            MNativeAd loader = new MNativeAd(adUnit);
            request.loader = loader;
            LoggerAdapter.d("native ad", "load max ad with context, request:" + request);
            try {
                AdTypeObject object = new NativeAdType();
                if (request.requestParams != null) {
                    object = request.requestParams;
                }

                MaxLeoListener maxAdListener = new MaxLeoListener(request, adLoadListener);
                loader.load(context, object, maxAdListener, maxAdListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void resume(AdRequest request) {
        if (request != null && request.loader != null) {
            request.loader.resume();
        }
    }

    @Override
    public void pause(AdRequest request) {
        if (request != null && request.loader != null) {
            request.loader.pause();
        }
    }

    @Override
    public void registerView(View view, AdRequest request, AdResponse response) {
        // The view must be non-null, because toString runs before any check. The request must also
        // be non-null, because request.loader is read directly.
        LoggerAdapter.d(ETAG, "<ls> registerView, request: + "
                + (request) + " | response: " + (response)
                + " | view: "
                + (view.toString()));
        // Registration needs a loaded request and a response. Any exception is logged and not
        // rethrown.
        if (request.loader != null && response != null) {
            try {
                registerAdViewInner(view, request, response);
            } catch (Exception e) {
                LoggerAdapter.d("native ad", "error when register view :" + e.getMessage());
            }
        }

    }

    @Override
    public void registerView(View view, ViewGroup adCoverContainer, AdRequest request, AdResponse response) {
        LoggerAdapter.d(ETAG, "<ls> registerView, request: + "
                + (request) + " | response: " + (response)
                + " | view: "
                + (view.toString()));
        if (request.loader != null && response != null) {
            try {
                if (response.maxCampaign != null) {
                    ViewGroup container = null;
                    ViewGroup adView = null;
                    if (view instanceof ViewGroup) {
                        // The campaign type decides which view is the container and which is the
                        // ad view.
                        int type = response.maxCampaign.getType();
                        // types 2 and 3 are registered on the view itself inside its parent
                        if (type == 2 || type == 3) {
                            container = (ViewGroup)view.getParent();
                            adView = (ViewGroup)view;
                        } else {
                            // For other types the view is the container, and its R.id.ad_layout
                            // child is the ad view. A missing child skips registration.
                            container = (ViewGroup)view;
                            adView = container.findViewById(R.id.ad_layout);
                        }
                    }
                    // Both views are needed. A view that is not a ViewGroup leaves both null, so
                    // nothing is registered or reported.
                    if (container != null && adView != null) {
                        LoggerAdapter.d("native ad", "max ad registerView");
                        request.loader.registerView(container, adView, adCoverContainer, response.maxCampaign);
                        // An impression is reported only for ads not served from cache, using the
                        // eventExtra saved at load start.
                        if (!request.loader.isFromCache()) {
                            reportAdImp(request, request.eventExtra);
                        }
                        LoggerAdapter.d(ETAG, "<ls> registerView, successful...");
                    }
                }
            } catch (Exception e) {
                LoggerAdapter.d("native ad", "error when register view :" + e.getMessage());
            }
        }
    }

    @Override
    public void registerView(View view, Map<NativeAdViewComponent, View> map,
                             List<NativeAdViewComponent> list, AdRequest request, AdResponse response) {
        LoggerAdapter.d(ETAG, "<ls> registerView, request: + " + (request) + " | response: " + (response));
        if (request.loader != null && response != null && view != null) {
            try {
                ViewGroup container = view.findViewById(R.id.ad_layout);
                if (container != null) {
                    LoggerAdapter.d("native ad", "max ad registerView");
                    request.loader.registerView(container, map, list);
                    if (!request.loader.isFromCache()) {
                        reportAdImp(request, request.eventExtra);
                    }
                    LoggerAdapter.d(ETAG, "<ls> registerView, successful...");
                }
            } catch (Exception e) {
                LoggerAdapter.d("native ad", "error when register view :" + e.getMessage());
            }
        }
    }

    /**
     * Used by the two-argument registerView. Example: a campaign of type 2 makes the view's parent
     * the container and the view the ad view. A type 1 campaign makes the view the container and
     * its R.id.ad_layout child the ad view.
     */
    private void registerAdViewInner(View view, AdRequest request, AdResponse response) {
        if (response.maxCampaign != null) {
            ViewGroup container = null;
            ViewGroup adView = null;
            if (view instanceof ViewGroup) {
                int type = response.maxCampaign.getType();
                // types 2 and 3 are registered on the view itself inside its parent
                if (type == 2 || type == 3) {
                    container = (ViewGroup)view.getParent();
                    adView = (ViewGroup)view;
                } else {
                    container = (ViewGroup)view;
                    adView = container.findViewById(R.id.ad_layout);
                }
            }
            if (container != null && adView != null) {
                LoggerAdapter.d("native ad", "max ad registerView");
                request.loader.registerView(container, adView, response.maxCampaign);
                if (!request.loader.isFromCache()) {
                    reportAdImp(request, request.eventExtra);
                }
                LoggerAdapter.d(ETAG, "<ls> registerView, successful...");
            }
        }
    }

    /**
     * Failures are logged as errors and not rethrown, so cleanup callers continue.
     */
    @Override
    public void unregisterView(AdRequest request, AdResponse response) {
        if (request != null && request.loader != null) {
            try {
                request.loader.unregisterView();
            } catch (Exception e) {
                LoggerAdapter.e("AdEngine", "error when unregisterView in max engine");
            }
        }
    }

    @Override
    public void release(AdRequest request, AdResponse response) {
        LoggerAdapter.d(ETAG, "<ls> release, request: + " + (request) + " | response: " + (response));
        if (request != null && request.loader != null) {
            try {
                request.loader.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the shared LeoAdPlatform instance to preload native ads. No AdRequest is involved.
     */
    public void preloadNativeAd() {
        LeoAdPlatform.getInstance().prelaodNativeAd();
    }

    /**
     * Turns platform callbacks for one request into AdEngine.AdLoadListener calls and report
     * events.
     */
    private class MaxLeoListener implements LeoListener, LeoAdProcessListener {
        /**
         * Held weakly, so this listener does not keep the caller alive. Once the caller is
         * collected, load results are dropped and no fill reports are made.
         */
        private WeakReference<AdEngine.AdLoadListener> weakRef;
        private AdRequest request;

        public MaxLeoListener(AdRequest adRequest, AdEngine.AdLoadListener listener) {
            weakRef = new WeakReference<AdEngine.AdLoadListener>(listener);
            this.request = adRequest;
        }

        /**
         * Success requires code 0 and a non-empty list, and only the first campaign is used.
         * Example: code 0 with an empty list gives a response with code -1002 and a fill-failed
         * report.
         */
        @Override
        public void onLeoAdLoadFinished(int code, List<Campaign> campaigns, String message, String extra) {
            AdEngine.AdLoadListener listener = weakRef.get();
            if (listener != null) {
                AdResponse.Builder builder = new AdResponse.Builder();
                builder.code(code).msg(message);
                AdResponse response;
                if (code == 0 && campaigns != null && !campaigns.isEmpty()) {
                    Campaign curCampaign = campaigns.get(0);
                    WrappedCampaign wrappedCampaign = WrappedCampaign.fromPlatform(mContext, curCampaign);
                    // The response carries both the wrapped campaign and the raw platform
                    // campaign. registerView later uses the raw one.
                    builder.adType(1).wrappedCampaign(wrappedCampaign).maxCampaign(curCampaign);
                    response = builder.build();
                    listener.onAdLoaded(request, response);
                    // Fill is reported only when the ad was not served from cache, using the extra
                    // from this callback.
                    if (!request.loader.isFromCache()) {
                        reportAdFill(request, extra);
                    }
                } else {
                    // Any non-success result is rewritten to code -1002, while the platform
                    // message set above is kept.
                    response = builder.code(-1002).build();
                    listener.onAdLoaded(request, response);
                    reportAdFillFailed(request);
                }
                LoggerAdapter.d(ETAG, "<ls> onAdLoadFinish, request: + " + (request) + " | response: "
                        + (response) + " | extra: " + (extra));
            }
        }

        @Override
        public void onLeoAdLoadFailed(int code, String message) {
            AdEngine.AdLoadListener listener = weakRef.get();
            if (listener != null) {
                AdResponse.Builder builder = new AdResponse.Builder();
                builder.code(code).msg(message);

                AdResponse response = builder.build();
                listener.onAdLoaded(request, response);
                LoggerAdapter.w(ETAG, "<ls> onAdLoadFailed, message: + "
                        + (message) + " | request: + " + (request)
                        + " | response: " + (response));
            }
        }

        @Override
        public void onLeoAdClick(Campaign campaign, String unitId) {
            AdEngine.AdLoadListener listener = weakRef.get();
            if (listener != null) {
                listener.onAdClick(campaign != null ? WrappedCampaign.fromPlatform(mContext, campaign) : null, unitId);
            } else {
                LoggerAdapter.d(ETAG, "ad listener is null");
            }
            // The click report prefers the eventExtra saved at load start and falls back to the
            // campaign's ad source.
            String extra;
            if (!TextUtils.isEmpty(request.eventExtra)) {
                extra = request.eventExtra;
            } else {
                extra = campaign != null ? campaign.getAdSource() : null;
            }

            // The listener is told about every click, but a click is reported only with a campaign
            // and for ads not served from cache.
            if (campaign != null && !request.loader.isFromCache()) {
                reportAdClick(request, extra);
            }

            LoggerAdapter.d(ETAG, "<ls> onLeoAdClick, wrappedCampaign: " + (campaign) + " | unitId: "
                    + (unitId) + ", extra: " + (extra));
        }

        /**
         * Saves the extra on the request, where later impression and click reports read it, and
         * reports the request.
         */
        @Override
        public void onLeoAdLoadProcessStart(String adSource, String extra) {
            LoggerAdapter.d("native ad", adSource + " load start in max");
            request.eventExtra = extra;
            reportAdRequest(request, extra);
        }

        /**
         * Reports the failure with this source's extra. The caller's listener is not notified.
         */
        @Override
        public void onLeoAdLoadProcessFailed(String adSource, String errorMessage, String extra) {
            LoggerAdapter.d("native ad", adSource + " load failed in max, message:" +
                    errorMessage + ", extra:" + extra);
            reportAdFillFailed(request, extra);
        }

        /**
         * Skip events are ignored.
         */
        @Override
        public void onLeoAdLoadSkip(String adPosition, String adSource, String extra) {

        }
    }
}
