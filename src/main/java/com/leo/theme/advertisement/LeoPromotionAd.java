/*
 * Holds one promotion ad as public text, image and link fields, and fills a shared default ad once
 * in a static block; callers can change that shared default's fields.
 */
package com.leo.theme.advertisement;

import com.leo.theme.earth.R;

public class LeoPromotionAd {
    public static final LeoPromotionAd DEFAULT_PROMOTION_AD = new LeoPromotionAd();

    static {
        DEFAULT_PROMOTION_AD.title = "AppMaster";
        DEFAULT_PROMOTION_AD.content = "Lock your apps and keep your privacy safe.";
        DEFAULT_PROMOTION_AD.img_url = "drawable://" + R.drawable.ad_icon_loading;
        DEFAULT_PROMOTION_AD.type = "gp";
        DEFAULT_PROMOTION_AD.url = "https://play.google.com/store/apps/details?id=com.leo.appmaster";
        DEFAULT_PROMOTION_AD.gp_url = "market://details?id=com.leo.appmaster";
    }

    public String title;
    public String content;
    public String img_url;
    public String type;
    public String url;
    public String gp_url;
}
