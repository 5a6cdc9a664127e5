// Stand-in for the ad platform SDK (com.leo.platformlib)'s load and click listener.
package com.leo.platformlib.business.request.engine;

import com.leo.platformlib.business.request.Campaign;

import java.util.List;

public interface LeoListener {

    void onLeoAdLoadFinished(int code, List<Campaign> campaigns, String message, String extra);

    void onLeoAdLoadFailed(int code, String message);

    void onLeoAdClick(Campaign campaign, String unitId);
}
