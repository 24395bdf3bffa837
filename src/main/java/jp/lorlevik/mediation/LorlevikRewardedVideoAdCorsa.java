/*
 * Adapts the GlossomAds rewarded-video SDK to the mediation custom-event contract. Each instance
 * keeps its own status, which moves NOT_LOADED, then LOADING, then LOADED, or goes to
 * NOT_DISPLAYABLE on failure. The constructor reads the app id, this zone id and the list of all
 * zone ids from the info map. load() hands these, along with mManagerListener, to the shared
 * manager, which initializes the SDK and routes SDK callbacks back by zone id. mManagerListener
 * turns those callbacks into calls on the mediation Listener, so load must run before show, and
 * show plays only when the status is LOADED.
 */
package jp.lorlevik.mediation;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.glossomads.sdk.GlossomAds;

import java.util.Map;

import jp.lorlevik.fluctsdk.ChildDirectedConfigs;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoCustomEvent;

/**
 * Each instance serves one zone id. The manager keeps only the listener of the instance that
 * loaded a zone most recently.
 */
public class LorlevikRewardedVideoAdCorsa extends LorlevikRewardedVideoCustomEvent {

    private static final String NAME = "AdCorsa";
    /**
     * The value under this key lists every zone id, joined by the delimiter below, so the SDK can
     * be initialized with all zones at once.
     */
    private static final String KEY_ALL_ZONE_IDS_PROCESSED = "all_zone_ids_processed";
    private static final String DELIMITER_ALL_ZONE_IDS_PROCESSED = ",";
    @NonNull
    private final ILogger mLogger;
    private String mAppId;
    private String mZoneId;
    private String[] mAllZoneIds;

    @VisibleForTesting
    static final String TAG = "LorlevikRewardedVideoAdCorsa";

    /**
     * Starts in NOT_LOADED, which is the only status from which load() goes ahead. Tests pass
     * their own logger here.
     */
    @VisibleForTesting
    LorlevikRewardedVideoAdCorsa(
            @NonNull final Map<String, String> info,
            @NonNull final Boolean testMode,
            @NonNull final Boolean debugMode,
            @NonNull final Listener listener,
            @Nullable final LorlevikAdRequestTargeting targeting,
            @NonNull final ILogger mockableLogger) {
        super(info, testMode, debugMode, listener, targeting);
        mLogger = mockableLogger;
        mAdnetworkStatus = AdnetworkStatus.NOT_LOADED;

        mAppId = info.get("app_id");
        mZoneId = info.get("zone_id");

        // String.split treats the comma as a literal regex. For example, "z1,z2" gives {"z1",
        // "z2"}, and a trailing comma such as "z1," gives {"z1"} because trailing empty strings
        // are dropped.
        mAllZoneIds = info.get(KEY_ALL_ZONE_IDS_PROCESSED)
                .split(DELIMITER_ALL_ZONE_IDS_PROCESSED);
    }

    public LorlevikRewardedVideoAdCorsa(
            @NonNull final Map<String, String> info,
            @Nullable final Activity activity,
            @NonNull final Boolean testMode,
            @NonNull final Boolean debugMode,
            @NonNull final Listener listener,
            @Nullable final LorlevikAdRequestTargeting targeting) {
        // Production logger, which writes through LorlevikInternalLog.
        this(info, testMode, debugMode, listener, targeting, new ILogger() {
            @Override
            public void logWarn(String tag, String message) {
                LorlevikInternalLog.w(tag, message);
            }

            @Override
            public void logDebug(String tag, String message) {
                LorlevikInternalLog.d(tag, message);
            }
        });
    }

    /**
     * Gives the SDK error's constant name as the listener's detail string. A null error, or any
     * constant not listed, yields null.
     */
    @Nullable
    private static String convertGlossomAdsErrorToString(
            @Nullable GlossomAds.GlossomAdsError e) {
        if (e == null) {
            return null;
        }

        switch (e) {
            case NETWORK_ERROR:
                return "NETWORK_ERROR";
            case NO_AD:
                return "NO_AD";
            case NO_READY:
                return "NO_READY";
            case INVALID_AD_TYPE:
                return "INVALID_AD_TYPE";
            case VIDEO_PLAYER_ERROR:
                return "VIDEO_PLAYER_ERROR";
            default:
                return null;
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getSdkVersion() {
        return GlossomAds.getSdkVersion();
    }

    @Override
    public void load(@NonNull final Map<String, String> info, @Nullable final Activity activity) {
        // Child-directed requests fail at once with status NOT_DISPLAYABLE, before the SDK is
        // touched. This check comes before the status check, so it also applies to repeated calls.
        if (mTargeting != null && ChildDirectedConfigs.isChildDirectedTreatmentRequired(mTargeting.getChildDirectedConfigs())) {
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            mListener.onFailedToLoad(this, LorlevikErrorCode.NOT_CERTIFIED_ADNETWORK_BY_GOOGLE_PLAY, null);
            return;
        }
        // Only one load per instance goes ahead. Any other status, including NOT_DISPLAYABLE after
        // a failure, makes this a logged no-op, so a failed instance cannot load again.
        if (loadStatus() != AdnetworkStatus.NOT_LOADED) {
            mLogger.logWarn(TAG, "`LorlevikRewardedVideoAdCorsa#load` was already fired. Do nothing.");
            return;
        }
        // Set to LOADING before the manager call, so the onLoaded guard accepts a success reported
        // during or after that call.
        mAdnetworkStatus = AdnetworkStatus.LOADING;
        mgr().load(mAppId, mZoneId, mAllZoneIds, activity, mManagerListener);
    }

    private LorlevikRewardedVideoAdCorsaManager mgr() {
        return LorlevikRewardedVideoAdCorsaManager.getInstance();
    }

    @Override
    @NonNull
    public AdnetworkStatus loadStatus() {
        return mAdnetworkStatus;
    }

    @Override
    public void show(Activity activity) {
        // Showing before the load completes reports PRELOAD_NOT_COMPLETED. Because the status then
        // leaves NOT_LOADED, a later load() also becomes a no-op.
        if (loadStatus() != AdnetworkStatus.LOADED) {
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            mListener.onFailedToPlay(
                    this,
                    LorlevikErrorCode.VIDEO_PLAY_FAILED,
                    AdCorsaErrorExt.PRELOAD_NOT_COMPLETED.adnetworkError
            );
            return;
        }
        // false is the SDK's own refusal and is reported as CANT_SHOW. On true the status stays
        // LOADED, and playback events arrive through mManagerListener.
        boolean result = mgr().show(mZoneId);
        if (!result) {
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            mListener.onFailedToPlay(
                    this,
                    LorlevikErrorCode.VIDEO_PLAY_FAILED,
                    AdCorsaErrorExt.CANT_SHOW.adnetworkError
            );
        }
    }

    /**
     * Logging seam, also used by the manager, so tests can capture output.
     */
    interface ILogger {
        void logWarn(String tag, String s);

        void logDebug(String tag, String s);
    }

    @VisibleForTesting
    final LorlevikRewardedVideoAdCorsaManager.IListener mManagerListener = new LorlevikRewardedVideoAdCorsaManager.IListener() {
        @Override
        public void onLoaded() {
            // A load success is accepted only while this instance's load is in progress. For
            // example, after a failed show has set NOT_DISPLAYABLE, it is ignored.
            if (mAdnetworkStatus != AdnetworkStatus.LOADING) {
                mLogger.logDebug(TAG, "Availability changes notified. But status is NOT loading. Do nothing.");
                return;
            }
            mAdnetworkStatus = AdnetworkStatus.LOADED;
            mListener.onLoaded(LorlevikRewardedVideoAdCorsa.this);
        }

        @Override
        public void onLoadFailed(GlossomAds.GlossomAdsError error) {
            // A load failure ends this instance's use. The SDK error name, or null, becomes the
            // failure detail.
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            mListener.onFailedToLoad(LorlevikRewardedVideoAdCorsa.this, LorlevikErrorCode.LOAD_FAILED,
                    convertGlossomAdsErrorToString(error)
            );
        }

        @Override
        public void onStart() {
            mListener.onStarted(LorlevikRewardedVideoAdCorsa.this);
        }

        // Pause, resume, finish and skip events are not passed to the mediation listener.
        @Override
        public void onPause() {
            // no-op
        }

        @Override
        public void onResume() {
            // no-op
        }

        @Override
        public void onFinish(boolean isShown) {
            // no-op
        }

        @Override
        public void onClose() {
            mListener.onClosed(LorlevikRewardedVideoAdCorsa.this);
        }

        @Override
        public void onSkip() {
            // no-op
        }

        @Override
        public void onClick() {
            mListener.onClicked(LorlevikRewardedVideoAdCorsa.this);
        }

        @Override
        public void onPlayFailed(GlossomAds.GlossomAdsError error) {
            // Reports the play failure but leaves the status unchanged.
            mListener.onFailedToPlay(LorlevikRewardedVideoAdCorsa.this, LorlevikErrorCode.VIDEO_PLAY_FAILED,
                    convertGlossomAdsErrorToString(error)
            );
        }

        @Override
        public void onReward(boolean isReward) {
            // The reward is reported only when the network says it was earned.
            if (isReward) {
                mListener.onShouledReward(LorlevikRewardedVideoAdCorsa.this);
            }
        }
    };
}
