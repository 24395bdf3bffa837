// Stand-in for the GlossomAds SDK (AdCorsa; com.glossomads): a plain replacement with only the members this project calls; an app uses the real SDK.
package com.glossomads.listener;

import com.glossomads.sdk.GlossomAds;

public interface GlossomAdsLoadListener {
    void onGlossomAdsLoadSuccess(String placementId);

    void onGlossomAdsLoadFail(String placementId, GlossomAds.GlossomAdsError error);
}
