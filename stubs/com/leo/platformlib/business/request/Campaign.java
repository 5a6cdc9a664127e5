// Stand-in for the ad platform SDK (com.leo.platformlib)'s campaign: one ad's data as the platform returns it.
package com.leo.platformlib.business.request;

import android.graphics.drawable.Drawable;

public class Campaign {
    private int mType;
    private String mAppName;
    private String mDescription;
    private String mIconUrl;
    private String mImageUrl;
    private String mAdCall;

    public Campaign(int type, String appName, String description, String iconUrl, String imageUrl, String adCall) {
        mType = type;
        mAppName = appName;
        mDescription = description;
        mIconUrl = iconUrl;
        mImageUrl = imageUrl;
        mAdCall = adCall;
    }

    public int getType() {
        return mType;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getAdCall() {
        return mAdCall;
    }

    public String getAdvertiser() {
        return null;
    }

    public String getAdSource() {
        return "leo";
    }

    public Drawable getImage() {
        return null;
    }

    public Drawable getIcon() {
        return null;
    }
}
