// Stand-in for the GlossomAds SDK (AdCorsa; com.glossomads): a plain replacement with only the members this project calls; an app uses the real SDK.
package com.glossomads.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.glossomads.listener.GlossomAdsAdListener;
import com.glossomads.listener.GlossomAdsAdRewardListener;
import com.glossomads.listener.GlossomAdsLoadListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class GlossomAds {
    public enum GlossomAdsError { NETWORK_ERROR, NO_AD, NO_READY, INVALID_AD_TYPE, VIDEO_PLAYER_ERROR }

    private static boolean configured;
    private static final Set<String> placements = new HashSet<String>();
    private static final Set<String> loaded = new HashSet<String>();
    private static GlossomAdsAdRewardListener rewardListener;

    private GlossomAds() {
    }

    public static synchronized void initialize(Activity activity, String clientOptions, String glossomAdsId, String... placementIds) {
        if (glossomAdsId == null || glossomAdsId.isEmpty()) {
            return;
        }
        configured = true;
        if (placementIds != null) {
            placements.addAll(Arrays.asList(placementIds));
        }
    }

    public static synchronized boolean isConfigured() {
        return configured;
    }

    public static synchronized void setAdRewardListener(GlossomAdsAdRewardListener listener) {
        rewardListener = listener;
    }

    /**
     * This stub succeeds only for placements passed to initialize and makes no ad request; the SDK
     * fetches an ad.
     */
    public static void load(final String placementId, final GlossomAdsLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                synchronized (GlossomAds.class) {
                    ok = configured && placements.contains(placementId);
                    if (ok) {
                        loaded.add(placementId);
                    }
                }
                if (ok) {
                    listener.onGlossomAdsLoadSuccess(placementId);
                } else {
                    listener.onGlossomAdsLoadFail(placementId, GlossomAdsError.NO_AD);
                }
            }
        });
    }

    /**
     * This stub posts start, finish, reward and close at once, with no video played.
     */
    public static synchronized boolean showRewardVideo(final String placementId, final GlossomAdsAdListener listener) {
        if (!loaded.remove(placementId)) {
            return false;
        }
        final GlossomAdsAdRewardListener reward = rewardListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGlossomAdsVideoStart(placementId);
                listener.onGlossomAdsVideoFinish(placementId, true);
                if (reward != null) {
                    reward.onGlossomAdsAdReward(new GlossomAdsAdReward(placementId, true));
                }
                listener.onGlossomAdsVideoClose(placementId);
            }
        });
        return true;
    }

    /**
     * This stub returns a fixed string, not the SDK's version.
     */
    public static String getSdkVersion() {
        return "2.0.0-stand-in";
    }
}
