/*
 * End-to-end run against a local ad server stub. It registers a banner unit and two rewarded
 * networks for group 1000, then loads a banner in a Robolectric activity. It then drives the GMA
 * rewarded adapter through initialize, loadRewardedAd and showAd. Every callback is printed and
 * recorded through hear, and Events.await blocks between steps so each stage finishes before the
 * next starts.
 */
package jp.lorlevik.example;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.lorlevik.Events;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.banner.LorlevikAdSize;
import jp.lorlevik.fluctsdk.banner.LorlevikAdView;
import jp.lorlevik.mediation.gma.LorlevikMediationRewardedVideoAdAdapter;
import jp.lorlevik.stubs.LorlevikAdServerStub;

/**
 * The SDK's example, run under Robolectric by the README's example command: a banner in an
 * activity, then GMA's part for the rewarded ad adapter, printing each callback it hears.
 */
@RunWith(RobolectricTestRunner.class)
public class LorlevikExample {
    private final Events events = new Events();

    private void hear(String callback) {
        System.out.println("[example] " + callback);
        events.add(callback);
    }

    @Test
    public void run() throws Exception {
        final Map<String, String> tapjoy = new HashMap<>();
        tapjoy.put("sdk_key", "example-sdk-key");
        tapjoy.put("placement_name", "rewarded_video");
        final Map<String, String> adColony = new HashMap<>();
        adColony.put("app_id", "example-app");
        adColony.put("zone_id", "example-zone");
        // Both rewarded networks sit under unit 3000 in this order; as the rewarded video test
        // shows, later entries for a unit are tried when an earlier one fails.
        final LorlevikAdServerStub server = LorlevikAdServerStub.start()
                .addBannerUnit("1000", "2000", "https://advertiser.example/")
                .addRewardedNetwork("1000", "3000", "jp.lorlevik.mediation.LorlevikRewardedVideoTapjoy", tapjoy)
                .addRewardedNetwork("1000", "3000", "jp.lorlevik.mediation.LorlevikRewardedVideoAdColony", adColony);
        // setup() takes the activity through create, start and resume, so the banner is attached
        // to a running activity.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        final LorlevikAdView banner = new LorlevikAdView(activity, "1000", "2000", LorlevikAdSize.BANNER, null,
                new LorlevikAdView.Listener() {
                    @Override
                    public void onLoaded() {
                        hear("banner onLoaded");
                    }

                    @Override
                    public void onFailedToLoad(@NonNull LorlevikErrorCode error) {
                        hear("banner onFailedToLoad " + error);
                    }

                    @Override
                    public void onLeftApplication() {
                        hear("banner onLeftApplication");
                    }

                    @Override
                    public void onUnloaded() {
                        hear("banner onUnloaded");
                    }
                });
        // The banner is put in the activity before loadAd, and the await pumps the main looper
        // until the load completes.
        activity.setContentView(banner);
        banner.loadAd();
        events.await("banner onLoaded");

        final Bundle serverParameters = new Bundle();
        // The "groupId,unitId" string that the helper's readIds parses: group 1000 and unit 3000,
        // matching the stub's rewarded entries.
        serverParameters.putString("parameter", "1000,3000");
        final LorlevikMediationRewardedVideoAdAdapter adapter = new LorlevikMediationRewardedVideoAdAdapter();
        // Initialization is logged but not awaited; the run goes straight on to loading.
        adapter.initialize(activity, new InitializationCompleteCallback() {
            @Override
            public void onInitializationSucceeded() {
                hear("gma onInitializationSucceeded");
            }

            @Override
            public void onInitializationFailed(String error) {
                hear("gma onInitializationFailed " + error);
            }
        }, Collections.singletonList(new MediationConfiguration(AdFormat.REWARDED, serverParameters)));

        final MediationRewardedAdCallback adCallback = new MediationRewardedAdCallback() {
            @Override
            public void onAdOpened() {
                hear("gma onAdOpened");
            }

            @Override
            public void onAdClosed() {
                hear("gma onAdClosed");
            }

            @Override
            public void onAdFailedToShow(String error) {
                hear("gma onAdFailedToShow " + error);
            }

            @Override
            public void reportAdImpression() {
                hear("gma reportAdImpression");
            }

            @Override
            public void reportAdClicked() {
                hear("gma reportAdClicked");
            }

            @Override
            public void onVideoStart() {
                hear("gma onVideoStart");
            }

            @Override
            public void onVideoComplete() {
                hear("gma onVideoComplete");
            }

            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                // Prints the reward amount, which the helper fixes at 1.
                hear("gma onUserEarnedReward " + rewardItem.getAmount());
            }
        };
        // The same server parameters go to the load, because the ids are read from them there.
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity, serverParameters, new Bundle(),
                true, 0, 0, null), new MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>() {
            @Override
            public MediationRewardedAdCallback onSuccess(MediationRewardedAd ad) {
                hear("gma onSuccess");
                return adCallback;
            }

            @Override
            public void onFailure(String error) {
                hear("gma onFailure " + error);
            }
        });
        // Showing waits for onSuccess, because show-time forwarding needs the callback that the
        // load stored.
        events.await("gma onSuccess");
        adapter.showAd(activity);
        // Waiting for onAdClosed lets the whole show sequence finish before the server stops.
        events.await("gma onAdClosed");
        server.stop();
    }
}
