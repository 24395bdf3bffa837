/*
 * Tests LorlevikAdView against the stub server, which has one banner unit g1/u1 whose creative
 * links to LINK. Banners are built from an enum size, a size string and XML attributes.
 * loadAndGetAd is the shared path: it loads, waits for onLoaded and returns the single WebView
 * child that holds the creative. The other checks cover a click opening a browser intent,
 * unloading, and the failure codes for bad configuration, an unknown unit and an unreachable
 * server.
 */
package jp.lorlevik.fluctsdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import jp.lorlevik.Events;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.stubs.LorlevikAdServerStub;

@RunWith(RobolectricTestRunner.class)
public class LorlevikAdViewTest {
    /**
     * The query contains &, so the creative check has to look for its HTML-escaped form.
     */
    private static final String LINK = "https://advertiser.example/landing?a=1&b=2";

    private LorlevikAdServerStub server;
    private Activity activity;
    private final Events events = new Events();
    private final LorlevikAdView.Listener listener = new LorlevikAdView.Listener() {
        @Override
        public void onLoaded() {
            events.add("onLoaded");
        }

        @Override
        public void onFailedToLoad(@NonNull LorlevikErrorCode error) {
            events.add("onFailedToLoad " + error);
        }

        @Override
        public void onLeftApplication() {
            events.add("onLeftApplication");
        }

        @Override
        public void onUnloaded() {
            events.add("onUnloaded");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = LorlevikAdServerStub.start().addBannerUnit("g1", "u1", LINK);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private WebView loadAndGetAd(LorlevikAdView view) {
        view.loadAd();
        assertTrue(view.isLoading());
        events.await("onLoaded");
        assertTrue(view.isLoaded());
        assertEquals(1, view.getChildCount());
        final WebView ad = (WebView) view.getChildAt(0);
        // The creative escapes & inside href, so "a=1&b=2" appears in the HTML as "a=1&amp;b=2".
        assertTrue(shadowOf(ad).getLastLoadDataWithBaseURL().data.contains("href=\"" + LINK.replace("&", "&amp;") + "\""));
        return ad;
    }

    @Test
    public void bannerLoadsShowsOpensAndUnloads() {
        final LorlevikAdView view = new LorlevikAdView(activity, "g1", "u1", LorlevikAdSize.MEDIUM_RECTANGLE, null, listener);
        final WebView ad = loadAndGetAd(view);
        // Pixel size is dp times density, rounded; MEDIUM_RECTANGLE is 300x250 dp, so at density 2
        // it is 600x500 px.
        final float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(300 * density), ad.getLayoutParams().width);
        assertEquals(Math.round(250 * density), ad.getLayoutParams().height);

        // Returning true means the view handles the link itself by starting an ACTION_VIEW
        // activity, which also fires onLeftApplication.
        assertTrue(shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, LINK));
        final Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(LINK, opened.getDataString());

        // Unloading removes the WebView and fires onUnloaded, completing the expected order.
        view.unloadAd();
        assertTrue(view.isUnloaded());
        assertEquals(0, view.getChildCount());
        assertEquals(Arrays.asList("onLoaded", "onLeftApplication", "onUnloaded"), events.list());
    }

    @Test
    public void bannerFromSizeStringAndFromXmlAttributesLoads() throws InterruptedException {
        // "320x50" parses as 320 by 50 dp; only the height is checked here.
        final WebView ad = loadAndGetAd(new LorlevikAdView(activity, "g1", "u1", "320x50", null, listener));
        assertEquals(Math.round(50 * activity.getResources().getDisplayMetrics().density), ad.getLayoutParams().height);

        final AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.groupId, "g1")
                .addAttribute(R.attr.unitId, "u1")
                .addAttribute(R.attr.adSize, "BANNER")
                .build();
        final LorlevikAdView fromXml = new LorlevikAdView(activity, attrs);
        fromXml.loadAd();
        // The XML-built view has no listener, so the loop polls isLoading while pumping the looper
        // instead of using Events.
        final long end = System.nanoTime() + 10_000_000_000L;
        while (fromXml.isLoading() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(fromXml.isLoaded());
    }

    @Test
    public void failuresLeaveTheBannerUnloaded() throws Exception {
        final LorlevikAdView noUnit = new LorlevikAdView(activity, "g1", "", LorlevikAdSize.BANNER, null, listener);
        noUnit.loadAd();
        // The lowercase string "banner" is not accepted as a size string.
        final LorlevikAdView badSize = new LorlevikAdView(activity, "g1", "u1", "banner", null, listener);
        badSize.loadAd();
        // Both configuration errors are already recorded without any await, so they are reported
        // during loadAd itself.
        assertEquals(Collections.nCopies(2, "onFailedToLoad WRONG_CONFIGURATION"), events.list());
        assertTrue(noUnit.isUnloaded());

        // A unit the stub doesn't know gives NO_ADS rather than a configuration error.
        new LorlevikAdView(activity, "g1", "unknown", LorlevikAdSize.BANNER, null, listener).loadAd();
        events.await("onFailedToLoad NO_ADS");

        final LorlevikAdView view = new LorlevikAdView(activity, "g1", "u1", LorlevikAdSize.BANNER, null, listener);
        // Stopping the server before loadAd gives LOAD_FAILED and leaves the view unloaded.
        server.stop();
        view.loadAd();
        events.await("onFailedToLoad LOAD_FAILED");
        assertTrue(view.isUnloaded());

        // A new server lets the same view load again after a failure, so the failure leaves it
        // reusable.
        server = LorlevikAdServerStub.start().addBannerUnit("g1", "u1", LINK);
        loadAndGetAd(view);
    }
}
