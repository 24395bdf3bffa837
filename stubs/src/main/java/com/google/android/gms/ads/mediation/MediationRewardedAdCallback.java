// Stand-in for the Google Mobile Ads mediation API (com.google.android.gms.ads): a plain replacement with only the members this project calls; an app uses the real SDK.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface MediationRewardedAdCallback {
    void onAdOpened();

    void onAdClosed();

    void onAdFailedToShow(String error);

    void reportAdImpression();

    void reportAdClicked();

    void onVideoStart();

    void onVideoComplete();

    void onUserEarnedReward(RewardItem rewardItem);
}
