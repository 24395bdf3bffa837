// Stand-in for the Google Mobile Ads mediation API (com.google.android.gms.ads): a plain replacement with only the members this project calls; an app uses the real SDK.
package com.google.android.gms.ads.mediation;

import android.content.Context;

import java.util.List;

public abstract class Adapter {
    public abstract VersionInfo getSDKVersionInfo();

    public abstract VersionInfo getVersionInfo();

    public abstract void initialize(Context context, InitializationCompleteCallback callback,
            List<MediationConfiguration> configurations);

    /**
     * Abstract here; the public class gives it a default body.
     */
    public abstract void loadRewardedAd(MediationRewardedAdConfiguration configuration,
            MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback);
}
