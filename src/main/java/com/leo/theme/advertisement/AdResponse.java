/*
 * Result of an ad load, carrying a status code, message, ad type and either a platform campaign or
 * a wrapped one. The Builder writes straight into one AdResponse instance, and build returns that
 * same instance. Setters called after build therefore still change the object already handed out.
 */
package com.leo.theme.advertisement;

import com.leo.platformlib.business.request.Campaign;

public class AdResponse {
    public Campaign maxCampaign;
    public int code;
    public String msg;
    public int adType;
    public WrappedCampaign wrappedCampaign;

    public static class Builder {
        private AdResponse mResponse = new AdResponse();

        public Builder code(int code) {
            mResponse.code = code;
            return this;
        }

        public Builder msg(String msg) {
            mResponse.msg = msg;
            return this;
        }

        public Builder adType(int adType) {
            mResponse.adType = adType;
            return this;
        }

        public Builder wrappedCampaign(WrappedCampaign wrappedCampaign) {
            mResponse.wrappedCampaign = wrappedCampaign;
            return this;
        }

        public Builder maxCampaign(Campaign maxCampaign) {
            mResponse.maxCampaign = maxCampaign;
            return this;
        }

        public AdResponse build() {
            return mResponse;
        }
    }
}
