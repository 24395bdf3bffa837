// Stand-in for the Google Mobile Ads mediation API (com.google.android.gms.ads): a plain replacement with only the members this project calls; an app uses the real SDK.
package com.google.android.gms.ads.mediation;

import android.os.Bundle;

import com.google.android.gms.ads.AdFormat;

public class MediationConfiguration {
    private final AdFormat format;
    private final Bundle serverParameters;

    public MediationConfiguration(AdFormat format, Bundle serverParameters) {
        this.format = format;
        this.serverParameters = serverParameters;
    }

    public AdFormat getFormat() {
        return format;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }
}
