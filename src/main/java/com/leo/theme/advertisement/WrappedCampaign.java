/*
 * Holds the text and image links for one ad, read by the ad views through plain getters. Instances
 * come only from the two static factories: one copies a platform Campaign, and the other builds a
 * fallback ad from LeoPromotionAd.DEFAULT_PROMOTION_AD and also fills the three link fields.
 */
package com.leo.theme.advertisement;

import android.content.Context;
import android.text.TextUtils;

import com.leo.platformlib.business.request.Campaign;
import com.leo.theme.earth.R;

public class WrappedCampaign {
    /**
     * The text fields start as empty strings, but both factories overwrite them with the values
     * they are given, which may be null.
     */
    String mTitle = "";
    String mDescription = "";
    String mIconUrl = "";
    String mPreviewUrl = "";
    String mCta = "";
    /**
     * Unlike the other fields this one has no empty default, so it is null until a factory sets
     * it.
     */
    String mAdvertiser;

    /**
     * Private, so instances are built only through the static factories below.
     */
    private WrappedCampaign() {
    }

    public String getAppName() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getImageUrl() {
        return mPreviewUrl;
    }

    public String getAdCall() {
        return mCta;
    }

    public String getAdvertiser() {
        return mAdvertiser;
    }

    /**
     * Used by createDefaultAdCampaign. It leaves the three link fields at their empty defaults for
     * the caller to fill.
     */
    private static WrappedCampaign createCampaign(String title, String desc, String iconUrl, String previewUrl, String cta, String advertiser) {
        WrappedCampaign campaign = new WrappedCampaign();
        campaign.mTitle = title;
        campaign.mDescription = desc;
        campaign.mIconUrl = iconUrl;
        campaign.mPreviewUrl = previewUrl;
        campaign.mCta = cta;
        campaign.mAdvertiser = advertiser;
        return campaign;
    }

    public static WrappedCampaign fromPlatform(Context context, Campaign campaign) {
        // Platform values are copied as returned. Only the call to action gets a fallback.
        WrappedCampaign wrappedCampaign = new WrappedCampaign();
        wrappedCampaign.mTitle = campaign.getAppName();
        wrappedCampaign.mDescription = campaign.getDescription();
        // An empty or null call to action is replaced by the localized ad_install string, so the
        // action button gets a label even when the platform gives none.
        wrappedCampaign.mCta = TextUtils.isEmpty(campaign.getAdCall()) ? context.getResources().getString(R.string.ad_install) : campaign.getAdCall();
        wrappedCampaign.mPreviewUrl = campaign.getImageUrl();
        wrappedCampaign.mIconUrl = campaign.getIconUrl();
        wrappedCampaign.mAdvertiser = campaign.getAdvertiser();
        return wrappedCampaign;
    }
    /**
     * The link fields are set only by createDefaultAdCampaign; a campaign from fromPlatform keeps
     * them as empty strings.
     */
    public String mLinkUrl="";
    public String mLinkType="";
    public String mGpLink="";
    public static WrappedCampaign createDefaultAdCampaign() {
        LeoPromotionAd promotionAd=LeoPromotionAd.DEFAULT_PROMOTION_AD;
        String title = promotionAd.title;
        String description = promotionAd.content;
        // An empty icon URL makes inflateNativeAdView hide the icon view.
        String iconUrl = "";
        String coverUrl = promotionAd.img_url;
        // This is a fixed label, unlike fromPlatform, which falls back to a string resource.
        String action = "View";
        String advertiser = "";
        WrappedCampaign c= createCampaign(title, description, iconUrl, coverUrl, action, advertiser);
        c.mLinkType = promotionAd.type;
        c.mLinkUrl = promotionAd.url;
        c.mGpLink=promotionAd.gp_url;
        return c;
    }

}
