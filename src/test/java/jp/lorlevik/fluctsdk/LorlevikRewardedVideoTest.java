/*
 * Drives LorlevikRewardedVideo against the local ad server stub and records each listener event
 * prefixed with its unit id. One test loads and shows an ad from each of the three network
 * adapters in turn and checks the exact event sequence. The other checks fallback across networks
 * registered for one unit, and the error codes for bad, unknown and unreachable units. A fresh
 * stub server runs for each test.
 */
package jp.lorlevik.fluctsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.lorlevik.Events;
import jp.lorlevik.stubs.LorlevikAdServerStub;

@RunWith(RobolectricTestRunner.class)
public class LorlevikRewardedVideoTest {
    private static final String ADCOLONY = "jp.lorlevik.mediation.LorlevikRewardedVideoAdColony";
    private static final String ADCORSA = "jp.lorlevik.mediation.LorlevikRewardedVideoAdCorsa";
    private static final String TAPJOY = "jp.lorlevik.mediation.LorlevikRewardedVideoTapjoy";

    private LorlevikAdServerStub server;
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Events events = new Events();

    /**
     * Pairs alternating keys and values, so params("a", "1", "b", "2") gives {a=1, b=2}. An odd
     * count makes the last read run past the array.
     */
    private static Map<String, String> params(String... keysAndValues) {
        final Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    @Before
    public void setUp() throws Exception {
        server = LorlevikAdServerStub.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private LorlevikRewardedVideo rewardedVideo(String unitId) {
        // Every instance uses group g1 and test mode; its listener records events as "unit event"
        // with the error code appended on failures.
        final LorlevikRewardedVideo rewardedVideo = LorlevikRewardedVideo.getInstance("g1", unitId, activity,
                new LorlevikRewardedVideoSettings.Builder().testMode(true).build());
        rewardedVideo.setListener(new LorlevikRewardedVideo.Listener() {
            @Override
            public void onLoaded(String groupId, String unitId) {
                events.add(unitId + " onLoaded");
            }

            @Override
            public void onFailedToLoad(String groupId, String unitId, LorlevikErrorCode errorCode) {
                events.add(unitId + " onFailedToLoad " + errorCode);
            }

            @Override
            public void onOpened(String groupId, String unitId) {
                events.add(unitId + " onOpened");
            }

            @Override
            public void onStarted(String groupId, String unitId) {
                events.add(unitId + " onStarted");
            }

            @Override
            public void onShouldReward(String groupId, String unitId) {
                events.add(unitId + " onShouldReward");
            }

            @Override
            public void onClosed(String groupId, String unitId) {
                events.add(unitId + " onClosed");
            }

            @Override
            public void onClicked(String groupId, String unitId) {
                events.add(unitId + " onClicked");
            }

            @Override
            public void onFailedToPlay(String groupId, String unitId, LorlevikErrorCode errorCode) {
                events.add(unitId + " onFailedToPlay " + errorCode);
            }
        });
        return rewardedVideo;
    }

    @Test
    public void eachNetworkLoadsAndShowsWithTheReward() {
        // Each unit has one network, so every load goes to exactly the adapter being checked.
        server.addRewardedNetwork("g1", "colony", ADCOLONY, params("app_id", "colony-app", "zone_id", "zone-b"))
                .addRewardedNetwork("g1", "corsa", ADCORSA, params("app_id", "corsa-app", "zone_id", "zone-a"))
                .addRewardedNetwork("g1", "tapjoy", TAPJOY, params("sdk_key", "tapjoy-key", "placement_name", "video"));
        for (String unit : Arrays.asList("colony", "corsa", "tapjoy")) {
            final LorlevikRewardedVideo rewardedVideo = rewardedVideo(unit);
            rewardedVideo.loadAd(null);
            events.await(unit + " onLoaded");
            assertTrue(rewardedVideo.isAdLoaded());
            rewardedVideo.show();
            events.await(unit + " onClosed");
        }
        // AdCorsa reports no onOpened, unlike AdColony and Tapjoy, so its sequence goes straight
        // from onLoaded to onStarted.
        assertEquals(Arrays.asList("colony onLoaded", "colony onOpened",
                "colony onStarted", "colony onShouldReward", "colony onClosed", "corsa onLoaded", "corsa onStarted", "corsa onShouldReward",
                "corsa onClosed", "tapjoy onLoaded", "tapjoy onOpened", "tapjoy onStarted",
                "tapjoy onShouldReward", "tapjoy onClosed"), events.list());
    }

    @Test
    public void aFailingNetworkFallsThroughToTheNext() {
        // Unit fallback lists AdColony with an empty app_id, an unknown class, then Tapjoy, and
        // loads only through Tapjoy; unit none has only the failing AdColony entry.
        server.addRewardedNetwork("g1", "fallback", ADCOLONY, params("app_id", "", "zone_id", "zone-x"))
                .addRewardedNetwork("g1", "fallback", "jp.lorlevik.mediation.Unknown", params())
                .addRewardedNetwork("g1", "fallback", TAPJOY, params("sdk_key", "tapjoy-key", "placement_name", "video"))
                .addRewardedNetwork("g1", "none", ADCOLONY, params("app_id", "", "zone_id", "zone-x"));
        final LorlevikRewardedVideo fallback = rewardedVideo("fallback");
        // Calling show before any load gives VIDEO_PLAY_FAILED, the first expected event.
        fallback.show();
        fallback.loadAd(null);
        // The second loadAd while the first is under way adds no second onLoaded to the expected
        // list.
        fallback.loadAd(null);
        events.await("fallback onLoaded");
        // An empty unit id fails with WRONG_CONFIGURATION, recorded with an empty prefix as "
        // onFailedToLoad".
        rewardedVideo("").loadAd(null);
        rewardedVideo("none").loadAd(null);
        events.await("none onFailedToLoad NO_ADS");
        // A unit the stub doesn't know gives NO_ADS, the same code as a unit whose only network
        // fails.
        rewardedVideo("unknown").loadAd(null);
        events.await("unknown onFailedToLoad NO_ADS");
        server.stop();
        // With the server stopped, the same unit gives LOAD_FAILED instead, telling "no ad" apart
        // from "no answer".
        rewardedVideo("unknown").loadAd(null);
        assertEquals(Arrays.asList("fallback onFailedToPlay VIDEO_PLAY_FAILED", "fallback onLoaded",
                " onFailedToLoad WRONG_CONFIGURATION", "none onFailedToLoad NO_ADS", "unknown onFailedToLoad NO_ADS",
                "unknown onFailedToLoad LOAD_FAILED"), events.await("unknown onFailedToLoad LOAD_FAILED"));
        // The fallback load stays usable after the later failures on other units.
        assertTrue(fallback.isAdLoaded());
        assertFalse(rewardedVideo("none").isAdLoaded());
    }
}
