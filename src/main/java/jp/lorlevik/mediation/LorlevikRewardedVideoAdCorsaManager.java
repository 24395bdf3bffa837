/*
 * Keeps one process-wide manager that wraps the static GlossomAds API behind IAdCorsaBridge. It
 * also keeps a map from zone id to the IListener that last loaded that zone. load registers the
 * listener, initializes the SDK with all zone ids if it is not configured yet, then starts
 * loading; show starts playback with the shared adListener. The SDK's load, playback and reward
 * callbacks each carry a zone id, and the listener fields use it to find the registered IListener.
 * The reward listener is installed once, in the constructor, and serves all zones.
 */
package jp.lorlevik.mediation;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.glossomads.listener.GlossomAdsAdListener;
import com.glossomads.listener.GlossomAdsAdRewardListener;
import com.glossomads.listener.GlossomAdsLoadListener;
import com.glossomads.sdk.GlossomAds;
import com.glossomads.sdk.GlossomAdsAdReward;

import java.util.HashMap;
import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikInternalLog;

/**
 * GlossomAds の管理用シングルトン
 */
class LorlevikRewardedVideoAdCorsaManager {

    @VisibleForTesting
    static final String TAG = "LorlevikRewardedVideoAdCorsaManager";
    /**
     * Passed unchanged as the client options on every initialize call.
     */
    @VisibleForTesting
    static final String CLIENT_OPTIONS = "";

    /**
     * Created when the class is first used, with the real SDK bridge, so the reward listener is
     * installed on the SDK at that point.
     */
    @NonNull
    private static final LorlevikRewardedVideoAdCorsaManager sInstance = newInstance();

    @NonNull
    private final LorlevikRewardedVideoAdCorsa.ILogger mLogger;
    @NonNull
    private final IAdCorsaBridge mBridge;
    /**
     * Maps zone id to listener, one entry per zone. A later load for the same zone replaces the
     * earlier listener, and the shown code never removes entries.
     */
    @NonNull
    private final Map<String, IListener> mListeners;

    @NonNull
    static LorlevikRewardedVideoAdCorsaManager getInstance() {
        return sInstance;
    }

    /**
     * Test factory: each call builds a separate manager that installs its own reward listener
     * through the given bridge.
     */
    @VisibleForTesting
    @NonNull
    static LorlevikRewardedVideoAdCorsaManager newInstance(@NonNull final LorlevikRewardedVideoAdCorsa.ILogger mockableLogger,
                                                        @NonNull final IAdCorsaBridge mockableBridge) {
        return new LorlevikRewardedVideoAdCorsaManager(mockableLogger, mockableBridge);
    }

    @NonNull
    private static LorlevikRewardedVideoAdCorsaManager newInstance() {
        // Production wiring: the logger writes through the internal log, and each bridge method
        // delegates to the matching static GlossomAds call.
        return newInstance(new LorlevikRewardedVideoAdCorsa.ILogger() {
            @Override
            public void logWarn(final String tag, final String message) {
                LorlevikInternalLog.w(tag, message);
            }

            @Override
            public void logDebug(final String tag, final String message) {
                LorlevikInternalLog.d(tag, message);
            }
        }, new IAdCorsaBridge() {

            @Override
            public boolean showRewardVideo(final String placementName, final GlossomAdsAdListener listener) {
                return GlossomAds.showRewardVideo(placementName, listener);
            }

            @Override
            public void initialize(@NonNull final Activity activity,
                                   @NonNull final String clientOptions,
                                   @NonNull final String glossomAdsId,
                                   @NonNull final String... placementNames) {
                GlossomAds.initialize(activity, clientOptions, glossomAdsId, placementNames);
            }

            @Override
            public void load(@NonNull final String placementName, @NonNull final GlossomAdsLoadListener listener) {
                GlossomAds.load(placementName, listener);
            }

            @Override
            public void setAdRewardListener(final GlossomAdsAdRewardListener listener) {
                GlossomAds.setAdRewardListener(listener);
            }

            @Override
            public boolean isConfigured() {
                return GlossomAds.isConfigured();
            }
        });
    }

    private LorlevikRewardedVideoAdCorsaManager(@NonNull final LorlevikRewardedVideoAdCorsa.ILogger mockableLogger,
                                             @NonNull final IAdCorsaBridge mockableBridge) {
        mLogger = mockableLogger;
        mBridge = mockableBridge;
        mListeners = new HashMap<>();

        // Instance field initializers, including mGlobalAdRewardListener, run before this
        // constructor body, so the listener passed here is already set.
        mBridge.setAdRewardListener(mGlobalAdRewardListener);
    }

    /**
     * zoneID のリスナを登録し、未初期化なら初期化してから広告を読み込む
     *
     * @param clientId     AdCorsa の app_id
     * @param placementId  zone_id
     * @param allPlacementIdsProcessed initialize に渡す全 zone_id
     * @param listener     イベントリスナ
     * @param activity     initialize に渡す Activity
     */
    void load(final String clientId,
                     final String placementId,
                     final String[] allPlacementIdsProcessed,
                     @Nullable final Activity activity,
                     @NonNull final IListener listener) {
        // The listener is registered before initialize and load so that callbacks for this zone
        // can find it, even ones that arrive during these calls. For example, if two adapters load
        // "z1", the second put replaces the first, and only the second adapter hears about "z1".
        mListeners.put(placementId, listener);
        // Initialization happens only while the SDK reports it is not configured. The zone list
        // from that first call is the one the SDK receives, and later calls with other lists do
        // not re-initialize.
        if (!mBridge.isConfigured()) { // initialize 済みでなければ
            mBridge.initialize(activity, CLIENT_OPTIONS, clientId, allPlacementIdsProcessed);
        }
        // Every zone shares loadListener, and the result is routed back by placementId.
        mBridge.load(placementId, loadListener);
    }

    /**
     * 広告の再生
     * @param placementId LorlevikSDK でいう zoneID
     */
    boolean show(final String placementId) {
        // Returns the SDK's result immediately. Start, close, click and error events follow later
        // through adListener.
        return mBridge.showRewardVideo(placementId, adListener);
    }

    // ***********************
    // * AdCorsaListeners
    // ***********************

    @VisibleForTesting
    final GlossomAdsAdRewardListener mGlobalAdRewardListener = new GlossomAdsAdRewardListener() {
        @Override
        public void onGlossomAdsAdReward(@Nullable GlossomAdsAdReward adReward) {
            // A null reward carries no zone id to route by, so it is logged and dropped.
            if (adReward == null) {
                mLogger.logWarn(TAG, "zoneId is null. Do nothing.");
                return;
            }
            // Rewards for zones never loaded through this manager are ignored. The success flag is
            // passed on, and the adapter forwards only true.
            @Nullable final IListener listener = getListenerIfExists(adReward.getZoneId());
            if (listener == null) {
                return;
            }
            listener.onReward(adReward.success());
        }
    };

    @Nullable
    private IListener getListenerIfExists(String placementId) {
        // Returns null for a zone that has no registered listener.
        return mListeners.containsKey(placementId) ? mListeners.get(placementId) : null;
    }

    @VisibleForTesting
    final GlossomAdsLoadListener loadListener = new GlossomAdsLoadListener() {
        @Override
        public void onGlossomAdsLoadSuccess(final String placementId) {
            mListeners.get(placementId).onLoaded();
        }

        @Override
        public void onGlossomAdsLoadFail(final String placementId, final GlossomAds.GlossomAdsError error) {
            mListeners.get(placementId).onLoadFailed(error);
        }
    };

    @VisibleForTesting
    final GlossomAdsAdListener adListener = new GlossomAdsAdListener() {
        @Override
        public void onGlossomAdsVideoStart(@NonNull final String placementId) {
            mListeners.get(placementId).onStart();
        }

        @Override
        public void onGlossomAdsVideoPause(@NonNull final String placementId) {
            mListeners.get(placementId).onPause();
        }

        @Override
        public void onGlossomAdsVideoResume(@NonNull final String placementId) {
            mListeners.get(placementId).onResume();
        }

        @Override
        public void onGlossomAdsVideoFinish(@NonNull final String placementId, final boolean isShown) {
            mListeners.get(placementId).onFinish(isShown);
        }

        @Override
        public void onGlossomAdsVideoClose(@NonNull final String placementId) {
            mListeners.get(placementId).onClose();
        }

        @Override
        public void onGlossomAdsVideoSkip(@NonNull final String placementId) {
            mListeners.get(placementId).onSkip();
        }

        @Override
        public void onGlossomAdsVideoClick(@NonNull final String placementId) {
            mListeners.get(placementId).onClick();
        }

        @Override
        public void onGlossomAdsVideoPlayError(final String placementId, final GlossomAds.GlossomAdsError error) {
            mListeners.get(placementId).onPlayFailed(error);
        }
    };

    // ***********************
    // * for Mock
    // ***********************

    /**
     * @see GlossomAds
     */
    interface IAdCorsaBridge {
        /**
         * Seam over the static GlossomAds calls so tests can supply a fake. showRewardVideo's
         * boolean is what show() returns, and the adapter treats false as a play failure.
         */
        boolean showRewardVideo(String placementId, GlossomAdsAdListener listener);

        void initialize(@NonNull final Activity activity,
                        @NonNull final String clientOptions,
                        @NonNull final String glossomAdsId,
                        @NonNull final String[] placementIds);

        void load(@NonNull final String placementId, @NonNull final GlossomAdsLoadListener listener);

        void setAdRewardListener(GlossomAdsAdRewardListener listener);

        /**
         * Decides whether load() must initialize the SDK before loading.
         */
        boolean isConfigured();
    }

    /**
     * @see LorlevikRewardedVideoAdCorsa.Listener
     */
    interface IListener {

        // ***********************
        // * loading
        // ***********************

        void onLoaded();

        void onLoadFailed(GlossomAds.GlossomAdsError error);

        // ***********************
        // * through
        // ***********************

        void onStart();

        void onPause();

        void onResume();

        /**
         * isShown comes straight from the SDK's finish callback.
         */
        void onFinish(boolean isShown);

        void onClose();

        void onSkip();

        void onClick();

        /**
         * Receives the SDK error from a playback failure, which the adapter turns into a name
         * string or null.
         */
        void onPlayFailed(GlossomAds.GlossomAdsError error);

        // ***********************
        // * reward
        // ***********************

        void onReward(boolean isReward);
    }
}
