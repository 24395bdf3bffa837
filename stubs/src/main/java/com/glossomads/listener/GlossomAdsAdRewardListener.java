// Stand-in for the GlossomAds SDK (AdCorsa; com.glossomads): a plain replacement with only the members this project calls; an app uses the real SDK.
package com.glossomads.listener;

import com.glossomads.sdk.GlossomAdsAdReward;

public interface GlossomAdsAdRewardListener {
    void onGlossomAdsAdReward(GlossomAdsAdReward reward);
}
