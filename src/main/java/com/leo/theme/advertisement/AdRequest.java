/*
 * Mutable holder describing one ad load; the same instance is passed to every engine call for that
 * ad.
 */
package com.leo.theme.advertisement;

import com.leo.platformlib.business.request.engine.MNativeAd;
import com.leo.platformlib.entity.AdTypeObject;

public class AdRequest {
    public int adpos;
    public String unitId;
    public MNativeAd loader;
    public AdTypeObject requestParams;
    public String eventExtra;
}
