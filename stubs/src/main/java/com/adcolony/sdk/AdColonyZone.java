// Stand-in for the AdColony SDK (com.adcolony.sdk): a plain replacement with only the members this project calls; an app uses the real SDK.
package com.adcolony.sdk;

public class AdColonyZone {
    private final String zoneId;

    public AdColonyZone(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneID() {
        return zoneId;
    }
}
