// Stand-in for the GlossomAds SDK (AdCorsa; com.glossomads): a plain replacement with only the members this project calls; an app uses the real SDK.
package com.glossomads.sdk;

public class GlossomAdsAdReward {
    private final String zoneId;
    private final boolean success;

    public GlossomAdsAdReward(String zoneId, boolean success) {
        this.zoneId = zoneId;
        this.success = success;
    }

    public String getZoneId() {
        return zoneId;
    }

    public boolean success() {
        return success;
    }
}
