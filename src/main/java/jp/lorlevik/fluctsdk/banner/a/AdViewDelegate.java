/*
 * Drives one banner view through UNLOADED, LOADING and LOADED. load checks the configuration, asks
 * the server for banner HTML on the "banner" path, and on success show adds a WebView of the ad
 * size to the view. Link taps are sent to outside apps. unload removes the WebView and raises
 * generation, so that a server reply still in flight is ignored. Every listener call is optional,
 * because the listener may be null. The server client delivers on the main thread, which keeps
 * generation and state consistent with calls from the UI.
 */
package jp.lorlevik.fluctsdk.banner.a;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikAdServerClient;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.banner.LorlevikAdSize;
import jp.lorlevik.fluctsdk.banner.LorlevikAdView;

/**
 * {@link LorlevikAdView}の広告の読み込み・表示・解除
 *
 * <p>広告サーバーから広告枠のバナーを取得し、広告サイズの WebView に表示します。
 * メインスレッドから呼んでください。</p>
 */
public final class AdViewDelegate {
    private static final String TAG = "AdViewDelegate";

    private enum State {
        UNLOADED,
        LOADING,
        LOADED
    }

    @NonNull
    private final LorlevikAdView view;
    @Nullable
    private final String groupId;
    @Nullable
    private final String unitId;
    @Nullable
    private final LorlevikAdSize size;
    @Nullable
    private final LorlevikAdRequestTargeting targeting;
    @Nullable
    private final LorlevikAdView.Listener listener;
    @NonNull
    private final AdIdentifier adIdentifier;

    /**
     * UNLOADED is the only state from which load starts a request; failures and unload both return
     * here.
     */
    @NonNull
    private State state = State.UNLOADED;
    /**
     * Counts loads and unloads, so that an answer for an earlier request is dropped.
     */
    private int generation;
    @Nullable
    private WebView webView;

    /**
     * @param adSize {@link LorlevikAdSize#fromId(String)}で解決する広告サイズ。解決できない場合は読み込みに失敗します。
     */
    public AdViewDelegate(@NonNull LorlevikAdView view, @Nullable String groupId, @Nullable String unitId,
                          @Nullable String adSize, @Nullable LorlevikAdRequestTargeting targeting,
                          @Nullable LorlevikAdView.Listener listener, @NonNull AdIdentifier adIdentifier) {
        // A null id skips fromId and leaves size null, which load rejects with
        // WRONG_CONFIGURATION.
        this(view, groupId, unitId, adSize == null ? null : LorlevikAdSize.fromId(adSize), targeting,
                listener, adIdentifier);
    }

    public AdViewDelegate(@NonNull LorlevikAdView view, @Nullable String groupId, @Nullable String unitId,
                          @Nullable LorlevikAdSize size, @Nullable LorlevikAdRequestTargeting targeting,
                          @Nullable LorlevikAdView.Listener listener, @NonNull AdIdentifier adIdentifier) {
        this.view = view;
        this.groupId = groupId;
        this.unitId = unitId;
        this.size = size;
        this.targeting = targeting;
        this.listener = listener;
        this.adIdentifier = adIdentifier;
    }

    public boolean isLoaded() {
        return state == State.LOADED;
    }

    public boolean isLoading() {
        return state == State.LOADING;
    }

    public boolean isUnloaded() {
        return state == State.UNLOADED;
    }

    /**
     * 広告サーバーから広告を読み込みます。読み込み中・読み込み済みの場合は何もしません。
     */
    public void load() {
        // Also ignores a call while LOADED; the ad must be unloaded before it can load again.
        if (state != State.UNLOADED) {
            LorlevikInternalLog.w(TAG, "`LorlevikAdView#loadAd` was already fired. Do nothing.");
            return;
        }
        // Checks the groupId and unitId fields, but the query sends adIdentifier's ids; the size
        // check also guarantees size is not null in createQuery and show.
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(unitId) || size == null) {
            LorlevikInternalLog.w(TAG, "groupId, unitId and adSize are required.");
            failed(LorlevikErrorCode.WRONG_CONFIGURATION);
            return;
        }
        state = State.LOADING;
        // Each request remembers its own generation. Example: load takes 1, unload raises it to 2,
        // and the reply for 1 is then dropped.
        final int requestGeneration = ++generation;
        LorlevikAdServerClient.get("banner", createQuery(), new LorlevikAdServerClient.Callback() {
            @Override
            public void onResponse(@Nullable String html) {
                // A stale reply is dropped without any callback, and state is left as unload set
                // it.
                if (requestGeneration != generation) {
                    return;
                }
                // Null means the server answered 204.
                if (html == null) {
                    failed(LorlevikErrorCode.NO_ADS);
                } else {
                    show(html);
                }
            }

            @Override
            public void onFailure() {
                if (requestGeneration == generation) {
                    failed(LorlevikErrorCode.LOAD_FAILED);
                }
            }
        });
    }

    @NonNull
    private Map<String, String> createQuery() {
        final Map<String, String> query = new LinkedHashMap<>();
        query.put("group_id", adIdentifier.groupId);
        query.put("unit_id", adIdentifier.unitId);
        // Example: width 320 and height 50 in dp are sent as "320x50".
        query.put("size", size.widthInDp + "x" + size.heightInDp);
        // Absent fields are left out of the query rather than sent empty; the child-directed
        // settings are not sent.
        if (targeting != null) {
            if (targeting.getAge() != null) {
                query.put("age", String.valueOf(targeting.getAge()));
            }
            if (targeting.getGender() != null) {
                query.put("gender", targeting.getGender().name());
            }
            if (targeting.getHashedUserId() != null) {
                query.put("user_id", targeting.getHashedUserId());
            }
        }
        return query;
    }

    private void failed(@NonNull LorlevikErrorCode errorCode) {
        // Returning to UNLOADED lets the app call load again after any failure.
        state = State.UNLOADED;
        if (listener != null) {
            listener.onFailedToLoad(errorCode);
        }
    }

    private void show(@NonNull String html) {
        final Context context = view.getContext();
        // A new WebView for each successful load; the view's Context is used so that it belongs to
        // the hosting screen.
        webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true keeps the banner's WebView from navigating itself; every link
                // opens outside instead.
                openOutside(url);
                return true;
            }
        });
        // The server URL as base lets relative links in the HTML resolve against the ad server.
        webView.loadDataWithBaseURL(LorlevikAdServerClient.serverUrl(), html, "text/html", "UTF-8", null);
        // Sized in pixels converted from the ad size's dp, so the banner keeps the same physical
        // size across screen densities.
        view.addView(webView, new FrameLayout.LayoutParams(toPx(size.widthInDp), toPx(size.heightInDp)));
        state = State.LOADED;
        if (listener != null) {
            listener.onLoaded();
        }
    }

    /**
     * Example: 50 dp at density 2.0 gives 100 px, rounded to the nearest int.
     */
    private int toPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                view.getResources().getDisplayMetrics()));
    }

    /**
     * 広告のリンクをアプリの外で開きます
     */
    private void openOutside(String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The view's context need not be an Activity, and starting an activity from a non-Activity
        // context requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LorlevikInternalLog.w(TAG, "No app opens " + url);
            // onLeftApplication is reported only when an activity actually started.
            return;
        }
        if (listener != null) {
            listener.onLeftApplication();
        }
    }

    /**
     * View がウィンドウに付いた時に呼ばれます。広告は読み込み時に表示済みなので何もしません。
     */
    public void onAttached() {
    }

    /**
     * 広告を取り除き、読み込み中の応答を破棄します
     */
    public void unload() {
        // Raised even when nothing is loading, so any reply still in flight no longer matches its
        // request generation.
        generation++;
        if (webView != null) {
            view.removeView(webView);
            // Removed from the view before destroy, and the field is then cleared so a later load
            // creates a fresh WebView.
            webView.destroy();
            webView = null;
        }
        state = State.UNLOADED;
        // Reported on every call, including when nothing was loaded or loading.
        if (listener != null) {
            listener.onUnloaded();
        }
    }
}
