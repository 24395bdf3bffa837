/*
 * Logs every callback that LorlevikMediationRewardedVideoAdAdapter gives to GMA's initialize, load
 * and reward callbacks, in one Events list. Before each test, setUp starts LorlevikAdServerStub
 * with a Tapjoy entry and an AdCorsa entry, both registered under "g1" and "gma", and tearDown
 * stops it. Server parameter strings such as "g1,gma" name that pair; "g1,unknown" is expected to
 * fail. The load callback returns adCallback from onSuccess, which is how callbacks at show time
 * reach the same log.
 */
package jp.lorlevik.mediation.gma;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.lorlevik.Events;
import jp.lorlevik.stubs.LorlevikAdServerStub;

/**
 * Does GMA's part for the adapter: initialize, loadRewardedAd, showAd.
 */
@RunWith(RobolectricTestRunner.class)
public class LorlevikMediationRewardedVideoAdAdapterTest {
    /**
     * setUp starts the server and tearDown stops it, so each test sees only the two networks
     * registered in setUp.
     */
    private LorlevikAdServerStub server;
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Events events = new Events();

    /**
     * Failures are recorded with their message, so the assertions pin the adapter's exact error
     * text.
     */
    private final InitializationCompleteCallback initCallback = new InitializationCompleteCallback() {
        @Override
        public void onInitializationSucceeded() {
            events.add("onInitializationSucceeded");
        }

        @Override
        public void onInitializationFailed(String error) {
            events.add("onInitializationFailed " + error);
        }
    };

    /**
     * onUserEarnedReward records the RewardItem amount; the show trace expects 1.
     */
    private final MediationRewardedAdCallback adCallback = new MediationRewardedAdCallback() {
        @Override
        public void onAdOpened() {
            events.add("onAdOpened");
        }

        @Override
        public void onAdClosed() {
            events.add("onAdClosed");
        }

        @Override
        public void onAdFailedToShow(String error) {
            events.add("onAdFailedToShow");
        }

        @Override
        public void reportAdImpression() {
            events.add("reportAdImpression");
        }

        @Override
        public void reportAdClicked() {
            events.add("reportAdClicked");
        }

        @Override
        public void onVideoStart() {
            events.add("onVideoStart");
        }

        @Override
        public void onVideoComplete() {
            events.add("onVideoComplete");
        }

        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            events.add("onUserEarnedReward " + rewardItem.getAmount());
        }
    };

    private final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> loadCallback =
            new MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>() {
                @Override
                public MediationRewardedAdCallback onSuccess(MediationRewardedAd ad) {
                    events.add("onSuccess");
                    // Returning adCallback sends the ad's later events into the same log as the
                    // load result.
                    return adCallback;
                }

                @Override
                public void onFailure(String error) {
                    events.add("onFailure");
                }
            };

    @Before
    public void setUp() throws Exception {
        final Map<String, String> tapjoy = new HashMap<>();
        tapjoy.put("sdk_key", "tapjoy-key");
        tapjoy.put("placement_name", "video");
        final Map<String, String> adCorsa = new HashMap<>();
        adCorsa.put("app_id", "corsa-app");
        adCorsa.put("zone_id", "zone-a");
        // Tapjoy is added before AdCorsa under the same "g1"/"gma" pair. Each entry carries the
        // params its adapter reads, with the same keys RewardedVideoNetworksTest uses.
        server = LorlevikAdServerStub.start()
                .addRewardedNetwork("g1", "gma", "jp.lorlevik.mediation.LorlevikRewardedVideoTapjoy", tapjoy)
                .addRewardedNetwork("g1", "gma", "jp.lorlevik.mediation.LorlevikRewardedVideoAdCorsa", adCorsa);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The adapter receives its IDs as one string under the key "parameter", for example "g1,gma".
     */
    private static Bundle serverParameters(String parameter) {
        final Bundle bundle = new Bundle();
        bundle.putString("parameter", parameter);
        return bundle;
    }

    /**
     * childDirected goes into the configuration as an int. loadWithoutInitializeReadsItsOwnIds
     * passes 1 to get a refusal.
     */
    private void load(LorlevikMediationRewardedVideoAdAdapter adapter, String parameter, int childDirected) {
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity, serverParameters(parameter), new Bundle(),
                true, childDirected, 0, null), loadCallback);
    }

    @Test
    public void initializeLoadAndShow() {
        final LorlevikMediationRewardedVideoAdAdapter adapter = new LorlevikMediationRewardedVideoAdAdapter();
        // An application Context is expected to fail with "Requires an Activity context to
        // initialize" even with an empty list. So the context is checked before any configuration
        // is looked at.
        adapter.initialize(RuntimeEnvironment.getApplication(), initCallback, Collections.<MediationConfiguration>emptyList());
        // A REWARDED configuration holding only "g1" is expected to fail as "Invalid parameters".
        // The next call, with "g1,gma", succeeds.
        adapter.initialize(activity, initCallback, Collections.singletonList(
                new MediationConfiguration(AdFormat.REWARDED, serverParameters("g1"))));
        // The BANNER entry comes first, and initialization still succeeds on the REWARDED entry
        // that follows it.
        adapter.initialize(activity, initCallback, Arrays.asList(
                new MediationConfiguration(AdFormat.BANNER, serverParameters("g1,other")),
                new MediationConfiguration(AdFormat.REWARDED, serverParameters("g1,gma"))));
        // The load's own parameter names nothing registered, yet onSuccess is expected: after a
        // successful initialize, the IDs from initialize are used.
        load(adapter, "ignored,after-initialize", 0);
        events.await("onSuccess");
        adapter.showAd(activity);
        assertEquals(Arrays.asList("onInitializationFailed Requires an Activity context to initialize",
                "onInitializationFailed Invalid parameters", "onInitializationSucceeded", "onSuccess",
                "onAdOpened", "reportAdImpression", "onVideoStart", "onUserEarnedReward 1", "onVideoComplete",
                "onAdClosed"), events.await("onAdClosed"));
    }

    @Test
    public void loadWithoutInitializeReadsItsOwnIds() {
        // Each load uses a new adapter that was never initialized, so its IDs come only from the
        // load parameter. Child-directed "g1,gma" is expected to fail, as Tapjoy and AdCorsa both
        // refuse child-directed requests in RewardedVideoNetworksTest.
        load(new LorlevikMediationRewardedVideoAdAdapter(), "g1,gma", 1);
        events.await("onFailure");
        // Each await holds the next load back until the previous one has answered, so the three
        // results arrive in the order of the calls. "g1,unknown" is not registered, so it fails as
        // well.
        load(new LorlevikMediationRewardedVideoAdAdapter(), "g1,unknown", 0);
        events.await("onFailure");
        load(new LorlevikMediationRewardedVideoAdAdapter(), "g1,gma", 0);
        assertEquals(Arrays.asList("onFailure", "onFailure", "onSuccess"), events.await("onSuccess"));
    }
}
