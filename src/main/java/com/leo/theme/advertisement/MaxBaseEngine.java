/*
 * Shared base for ad engines that keeps the application context, a map from ad position to unit
 * name, and the time each request started loading. Subclasses call recordAdLoadStartTime when a
 * load begins and the report methods at each later stage. These log the event under the subclass's
 * tag, with the milliseconds elapsed since that start.
 */
package com.leo.theme.advertisement;

import android.content.Context;
import android.os.SystemClock;

import com.leo.theme.ThemeApplication;
import com.leo.theme.advertisement.adapters.LoggerAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class MaxBaseEngine extends AdEngine {
    public static final int AD_POS_INSTALL = 1;

    protected Context mContext;
    protected Map<Integer, String> mPosToUnitMap = new HashMap<Integer, String>();
    /**
     * Weak keys on the request object, so a start time disappears once nothing else holds the
     * request.
     */
    private Map<AdRequest, Long> mLoadStartTimes = new WeakHashMap<AdRequest, Long>();

    /**
     * Must run before any load, because it sets the context from the application singleton and
     * registers the unit name for position 1.
     */
    public void init() {
        mContext = ThemeApplication.getInstance();
        mPosToUnitMap.put(AD_POS_INSTALL, "theme_install_native");
    }

    protected abstract String getEngineTag();

    protected void recordAdLoadStartTime(AdRequest request) {
        mLoadStartTimes.put(request, SystemClock.elapsedRealtime());
    }

    protected void reportAdRequest(AdRequest request, String extra) {
        report("request", request, extra);
    }

    protected void reportAdFill(AdRequest request, String extra) {
        report("fill", request, extra);
    }

    protected void reportAdFillFailed(AdRequest request) {
        report("fill_failed", request, null);
    }

    protected void reportAdFillFailed(AdRequest request, String extra) {
        report("fill_failed", request, extra);
    }

    protected void reportAdImp(AdRequest request, String extra) {
        report("impression", request, extra);
    }

    protected void reportAdClick(AdRequest request, String extra) {
        report("click", request, extra);
    }

    private void report(String event, AdRequest request, String extra) {
        // Needs a start time recorded for this same request object; elapsedRealtime is used on
        // both sides so wall-clock changes do not affect the cost.
        long cost = SystemClock.elapsedRealtime() - mLoadStartTimes.get(request);
        LoggerAdapter.d(getEngineTag(), event + ", pos: " + request.adpos + ", unit: " + request.unitId
                + ", extra: " + extra + ", cost: " + cost + "ms");
    }
}
