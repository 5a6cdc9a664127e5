// Stand-in for the ad platform SDK (com.leo.platformlib) (an ad service): fills only with campaigns handed to it.
package com.leo.platformlib;

import com.leo.platformlib.business.request.Campaign;

import java.util.LinkedList;
import java.util.Queue;

public class LeoAdPlatform {
    private static final LeoAdPlatform sInstance = new LeoAdPlatform();

    private Queue<Campaign> mCampaigns = new LinkedList<Campaign>();

    public static LeoAdPlatform getInstance() {
        return sInstance;
    }

    public void prelaodNativeAd() {
    }

    public void addCampaign(Campaign campaign) {
        mCampaigns.add(campaign);
    }

    public Campaign pollCampaign() {
        return mCampaigns.poll();
    }
}
