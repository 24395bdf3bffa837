// Stand-in for the AdColony SDK (com.adcolony.sdk): a plain replacement with only the members this project calls; an app uses the real SDK.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class AdColony {
    private static AdColonyAppOptions appOptions;
    private static List<String> zoneIds = Collections.emptyList();
    private static AdColonyRewardListener rewardListener;

    private AdColony() {
    }

    public static synchronized boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zones) {
        if (appId == null || appId.isEmpty()) {
            return false;
        }
        AdColonyAppOptions opts = options != null ? options : new AdColonyAppOptions();
        opts.put("app_id", appId);
        appOptions = opts;
        zoneIds = zones == null ? Collections.<String>emptyList() : Arrays.asList(zones.clone());
        return true;
    }

    public static synchronized AdColonyAppOptions getAppOptions() {
        return appOptions != null ? appOptions : new AdColonyAppOptions();
    }

    public static synchronized AdColonyRewardListener getRewardListener() {
        return rewardListener;
    }

    public static synchronized boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    /**
     * This stub fills only zones passed to configure and makes no ad request; the public SDK
     * fetches ads over the network.
     */
    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        if (zoneId == null || zoneId.isEmpty() || listener == null) {
            return false;
        }
        final boolean known;
        synchronized (AdColony.class) {
            known = zoneIds.contains(zoneId);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (known) {
                    listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
                } else {
                    listener.onRequestNotFilled(new AdColonyZone(zoneId));
                }
            }
        });
        return true;
    }

    /**
     * This stub returns a fixed string, not the SDK's real version.
     */
    public static String getSDKVersion() {
        return "4.8.0-stand-in";
    }
}
