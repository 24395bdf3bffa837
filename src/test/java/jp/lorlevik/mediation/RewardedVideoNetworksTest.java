/*
 * Drives the AdColony, AdCorsa and Tapjoy rewarded-video adapters directly through load and show,
 * and checks the exact order of listener callbacks each one produces. One shared listener writes
 * every callback name, plus its error code where there is one, into a single Events log, so
 * callbacks from several adapters in one test interleave in one list. AdColony.requestInterstitial
 * and GlossomAds.load answer through main-looper posts, so each step waits on events.await for the
 * callback that ends it before making the next call. The list that await returns is compared
 * whole. LorlevikAdRequestTargeting decides the child-directed refusals and the AdColony user
 * metadata.
 */
package jp.lorlevik.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.adcolony.sdk.AdColonyUserMetadata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.lorlevik.Events;
import jp.lorlevik.fluctsdk.ChildDirectedConfigs;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoCustomEvent;

/**
 * Each network adapter, built as the SDK builds it, on its SDK's stand-in. The stand-ins keep
 * process-wide state, as the SDKs do: every test sets them up with the same IDs.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoNetworksTest {
    /**
     * Robolectric's setup() takes the activity through create, start and resume, so adapters get a
     * live Activity. JUnit builds a new test instance for each test, so activity, events and
     * listener are new each time.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Events events = new Events();
    /**
     * Every adapter a test builds shares this listener, so all their callbacks land in events in
     * the order they arrive.
     */
    private final LorlevikRewardedVideoCustomEvent.Listener listener = recorder(events);

    /**
     * Static so that a test can attach a second Events, as tapjoyLoadsAndShows does, to keep one
     * adapter's callbacks apart. Each callback records only its name, plus the LorlevikErrorCode
     * for the two failure callbacks. The adnetworkError text is dropped, so the asserted strings
     * never depend on messages from a network.
     */
    private static LorlevikRewardedVideoCustomEvent.Listener recorder(final Events events) {
        return new LorlevikRewardedVideoCustomEvent.Listener() {
            @Override
            public void onLoaded(LorlevikRewardedVideoCustomEvent event) {
                events.add("onLoaded");
            }

            @Override
            public void onFailedToLoad(LorlevikRewardedVideoCustomEvent event, LorlevikErrorCode errorCode, @Nullable String adnetworkError) {
                events.add("onFailedToLoad " + errorCode);
            }

            @Override
            public void onOpened(LorlevikRewardedVideoCustomEvent event) {
                events.add("onOpened");
            }

            @Override
            public void onStarted(LorlevikRewardedVideoCustomEvent event) {
                events.add("onStarted");
            }

            @Override
            public void onShouledReward(LorlevikRewardedVideoCustomEvent event) {
                events.add("onShouledReward");
            }

            @Override
            public void onClosed(LorlevikRewardedVideoCustomEvent event) {
                events.add("onClosed");
            }

            @Override
            public void onClicked(LorlevikRewardedVideoCustomEvent event) {
                events.add("onClicked");
            }

            @Override
            public void onFailedToPlay(LorlevikRewardedVideoCustomEvent event, LorlevikErrorCode errorCode, @Nullable String adnetworkError) {
                events.add("onFailedToPlay " + errorCode);
            }
        };
    }

    /**
     * Pairs up alternate arguments: params("sdk_key", "k", "placement_name", "video") gives
     * {sdk_key=k, placement_name=video}. A repeated key keeps its last value. An odd count throws
     * ArrayIndexOutOfBoundsException once i + 1 runs past the end.
     */
    private static Map<String, String> params(String... keysAndValues) {
        final Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * zone("colony-app", "zone-b") gives app_id=colony-app, zone_id=zone-b, and the fixed list
     * "zone-a,zone-b" under all_zone_ids_processed. Tests pass zone-c to get a zone that is
     * outside that list.
     */
    private static Map<String, String> zone(String appId, String zoneId) {
        return params("app_id", appId, "zone_id", zoneId, "all_zone_ids_processed", "zone-a,zone-b");
    }

    /**
     * The tests expect AdCorsa and Tapjoy to refuse targeting built here with
     * NOT_CERTIFIED_ADNETWORK_BY_GOOGLE_PLAY.
     */
    private static LorlevikAdRequestTargeting childDirected() {
        final LorlevikAdRequestTargeting targeting = new LorlevikAdRequestTargeting();
        targeting.setIsChildDirectedTreatmentRequired(true);
        return targeting;
    }

    /**
     * Shows an adapter that has not loaded (a show fails for good), loads another, shows it and
     * shows it again; returns what was heard.
     */
    private List<String> loadAndShow(LorlevikRewardedVideoCustomEvent unloaded, LorlevikRewardedVideoCustomEvent event,
                                     Map<String, String> params) {
        // The unloaded adapter's failed show gives the first "onFailedToPlay VIDEO_PLAY_FAILED",
        // which heads every expected list.
        unloaded.show(activity);
        event.load(params, activity);
        // Waiting here keeps show from running before the posted answer to the load has arrived.
        events.await("onLoaded");
        event.show(activity);
        events.await("onClosed");
        // A second show of the same ad must fail. AdColonyInterstitial.show returns false once the
        // ad has been shown, and GlossomAds.showRewardVideo removes the placement from its loaded
        // set, so the log ends with VIDEO_PLAY_FAILED.
        event.show(activity);
        return events.await("onFailedToPlay VIDEO_PLAY_FAILED");
    }

    @Test
    public void adColonyLoadsAndShows() {
        final Map<String, String> params = zone("colony-app", "zone-b");
        // AdColonyInterstitial.show posts onOpened, a reward and onClosed. The test expects the
        // adapter to report these as onOpened, onStarted, onShouledReward and onClosed.
        assertEquals(Arrays.asList("onFailedToPlay VIDEO_PLAY_FAILED", "onLoaded", "onOpened", "onStarted",
                "onShouledReward", "onClosed", "onFailedToPlay VIDEO_PLAY_FAILED"),
                loadAndShow(new LorlevikRewardedVideoAdColony(params, activity, false, false, listener, null),
                        new LorlevikRewardedVideoAdColony(params, activity, false, false, listener, null), params));
    }

    @Test
    public void adColonyFailsForAnUnknownZoneAndSendsOnlyAgeForChildren() {
        // zone-c is not in the "zone-a,zone-b" list. AdColony.requestInterstitial calls
        // onRequestNotFilled for a zone it was not configured with, and the test expects that to
        // reach the listener as NO_ADS.
        final Map<String, String> params = zone("colony-app", "zone-c");
        final LorlevikRewardedVideoAdColony adColony = new LorlevikRewardedVideoAdColony(params, activity, false, false, listener, null);
        adColony.load(params, activity);
        events.await("onFailedToLoad NO_ADS");

        final LorlevikAdRequestTargeting targeting = childDirected();
        // The child-directed flag is switched back off, so the first metadata comes from plain
        // targeting. Age stays 0, the int default in AdColonyUserMetadata when setUserAge is never
        // called, and the gender goes through as "female".
        targeting.setIsChildDirectedTreatmentRequired(false);
        targeting.setGender(LorlevikAdRequestTargeting.LorlevikGender.FEMALE);
        AdColonyUserMetadata metadata = adColony.createConfiguredAdOptions(targeting).getUserMetadata();
        assertEquals(0, metadata.getUserAge());
        assertEquals("female", metadata.getUserGender());

        // With the child rating set and no age given, the test expects the gender to be dropped
        // (null) and the age to be 12. setAge(8) then shows that an explicit age overrides that
        // value.
        targeting.setMaxAdContentRating(ChildDirectedConfigs.GOOGLE_CHILD_RATE);
        metadata = adColony.createConfiguredAdOptions(targeting).getUserMetadata();
        assertEquals(12, metadata.getUserAge());
        assertNull(metadata.getUserGender());
        targeting.setAge(8);
        assertEquals(8, adColony.createConfiguredAdOptions(targeting).getUserMetadata().getUserAge());
    }

    @Test
    public void adCorsaLoadsAndShows() {
        final Map<String, String> params = zone("corsa-app", "zone-a");
        // This is the AdColony trace without onOpened: GlossomAdsAdListener has no open callback,
        // and showRewardVideo posts start, finish, reward and close.
        assertEquals(Arrays.asList("onFailedToPlay VIDEO_PLAY_FAILED", "onLoaded", "onStarted",
                "onShouledReward", "onClosed", "onFailedToPlay VIDEO_PLAY_FAILED"),
                loadAndShow(new LorlevikRewardedVideoAdCorsa(params, activity, false, false, listener, null),
                        new LorlevikRewardedVideoAdCorsa(params, activity, false, false, listener, null), params));
    }

    @Test
    public void adCorsaRefusesChildrenAndUnknownZones() {
        final Map<String, String> params = zone("corsa-app", "zone-a");
        // The child-directed load is expected to fail first, with
        // NOT_CERTIFIED_ADNETWORK_BY_GOOGLE_PLAY. The unknown zone then fails as LOAD_FAILED,
        // unlike AdColony's NO_ADS for the same zone.
        new LorlevikRewardedVideoAdCorsa(params, activity, false, false, listener, childDirected()).load(params, activity);
        final Map<String, String> unknown = zone("corsa-app", "zone-c");
        new LorlevikRewardedVideoAdCorsa(unknown, activity, false, false, listener, null).load(unknown, activity);
        assertEquals(Arrays.asList("onFailedToLoad NOT_CERTIFIED_ADNETWORK_BY_GOOGLE_PLAY", "onFailedToLoad LOAD_FAILED"),
                events.await("onFailedToLoad LOAD_FAILED"));
    }

    @Test
    public void adCorsaRewardsOnlyWhatTheNetworkGrants() {
        final Map<String, String> params = zone("corsa-app", "zone-a");
        final LorlevikRewardedVideoAdCorsa adCorsa = new LorlevikRewardedVideoAdCorsa(params, activity, false, false, listener, null);
        // The test reads mManagerListener straight off the adapter, which needs this test to sit
        // in the adapter's package, and drives it with no SDK call at all. onReward(false) must
        // not produce onShouledReward, and onClose on its own yields onClosed.
        adCorsa.mManagerListener.onReward(false);
        adCorsa.mManagerListener.onClose();
        // list() is read without await, so these two calls are expected to reach the listener
        // synchronously.
        assertEquals(Arrays.asList("onClosed"), events.list());
    }

    @Test
    public void tapjoyLoadsAndShows() {
        final Map<String, String> params = params("sdk_key", "tapjoy-key", "placement_name", "video");
        // A second adapter asks while the first one's connect may still be under way: both hear it.
        final Events second = new Events();
        // The empty placement_name is expected to end in NO_ADS on the second Events only, which
        // leaves the main log free for loadAndShow's assertion.
        final Map<String, String> empty = params("sdk_key", "tapjoy-key", "placement_name", "");
        new LorlevikRewardedVideoTapjoy(empty, activity, false, false, recorder(second), null).load(empty, activity);
        assertEquals(Arrays.asList("onFailedToPlay VIDEO_PLAY_FAILED", "onLoaded", "onOpened", "onStarted",
                "onShouledReward", "onClosed", "onFailedToPlay VIDEO_PLAY_FAILED"),
                loadAndShow(new LorlevikRewardedVideoTapjoy(params, activity, false, false, listener, null),
                        new LorlevikRewardedVideoTapjoy(params, activity, false, false, listener, null), params));
        // This check comes after loadAndShow, so the first adapter's load has finished by then.
        // The second log must hold this one event and nothing else.
        assertEquals(Collections.singletonList("onFailedToLoad NO_ADS"), second.await("onFailedToLoad NO_ADS"));

        // Tapjoy refuses child-directed targeting with the same code as AdCorsa.
        new LorlevikRewardedVideoTapjoy(params, activity, false, false, listener, childDirected()).load(params, activity);
        events.await("onFailedToLoad NOT_CERTIFIED_ADNETWORK_BY_GOOGLE_PLAY");
    }
}
