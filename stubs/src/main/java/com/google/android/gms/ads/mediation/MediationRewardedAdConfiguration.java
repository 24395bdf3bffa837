// Stand-in for the Google Mobile Ads mediation API (com.google.android.gms.ads): a plain replacement with only the members this project calls; an app uses the real SDK.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationRewardedAdConfiguration {
    private final Context context;
    private final Bundle serverParameters;
    private final Bundle mediationExtras;
    private final boolean isTestRequest;
    private final int childDirected;
    private final int underAge;
    private final String maxAdContentRating;

    public MediationRewardedAdConfiguration(Context context, Bundle serverParameters, Bundle mediationExtras,
            boolean isTestRequest, int taggedForChildDirectedTreatment, int taggedForUnderAgeTreatment,
            String maxAdContentRating) {
        this.context = context;
        this.serverParameters = serverParameters;
        this.mediationExtras = mediationExtras;
        this.isTestRequest = isTestRequest;
        this.childDirected = taggedForChildDirectedTreatment;
        this.underAge = taggedForUnderAgeTreatment;
        this.maxAdContentRating = maxAdContentRating;
    }

    public Context getContext() {
        return context;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }

    public Bundle getMediationExtras() {
        return mediationExtras;
    }

    public boolean isTestRequest() {
        return isTestRequest;
    }

    public int taggedForChildDirectedTreatment() {
        return childDirected;
    }

    public int taggedForUnderAgeTreatment() {
        return underAge;
    }

    public String getMaxAdContentRating() {
        return maxAdContentRating;
    }
}
