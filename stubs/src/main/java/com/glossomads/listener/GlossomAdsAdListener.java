// Stand-in for the GlossomAds SDK (AdCorsa; com.glossomads): a plain replacement with only the members this project calls; an app uses the real SDK.
package com.glossomads.listener;

import com.glossomads.sdk.GlossomAds;

public interface GlossomAdsAdListener {
    void onGlossomAdsVideoStart(String placementId);

    void onGlossomAdsVideoPause(String placementId);

    void onGlossomAdsVideoResume(String placementId);

    void onGlossomAdsVideoFinish(String placementId, boolean isShown);

    void onGlossomAdsVideoClose(String placementId);

    void onGlossomAdsVideoSkip(String placementId);

    void onGlossomAdsVideoClick(String placementId);

    void onGlossomAdsVideoPlayError(String placementId, GlossomAds.GlossomAdsError error);
}
