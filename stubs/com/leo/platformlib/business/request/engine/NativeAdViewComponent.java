// Stand-in for the ad platform SDK (com.leo.platformlib)'s native ad view roles.
package com.leo.platformlib.business.request.engine;

public enum NativeAdViewComponent {
    TITLE_VIEW, DESCRIPTION_VIEW, COVER_VIEW, ICON_VIEW, CTA_VIEW, AD_CHOICE_CONTAINER, NATIVE_AD_CONTAINER
}
