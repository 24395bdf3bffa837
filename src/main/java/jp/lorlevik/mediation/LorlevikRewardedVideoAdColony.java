/*
 * Adapts AdColony rewarded video to the rewarded video custom event contract: load requests an ad
 * for one zone, show plays it, and AdColony callbacks become listener events. AdColony is driven
 * through the shared LorlevikRewardedVideoAdColonyManager, which configures the SDK for all zones
 * and routes callbacks back here by zone id through mInterstitialListener. mAdnetworkStatus goes
 * from NOT_LOADED to LOADING on load, then to LOADED when a filled ad arrives or to
 * NOT_DISPLAYABLE on any failure or expiry. Only LOADED lets show play. Each instance loads at
 * most once, so another attempt needs a new instance.
 */
package jp.lorlevik.mediation;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyUserMetadata;

import java.util.Map;

import jp.lorlevik.fluctsdk.ChildDirectedConfigs;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoCustomEvent;

/**
 * AdColonyをアドネットワークとして設定する
 * AdColony用CustomEvent
 */
public class LorlevikRewardedVideoAdColony extends LorlevikRewardedVideoCustomEvent {
    private static final String TAG = "LorlevikRewardedVideoAdColony";
    private static final String NAME = "AdColony";

    private static final String KEY_ALL_ZONE_IDS_PROCESSED = "all_zone_ids_processed";
    private static final String DELIMITER_ALL_ZONE_IDS_PROCESSED = ",";

    private final String mAppId;
    private final String mZoneId;
    /**
     * Every zone id of the app, split from the comma-separated all_zone_ids_processed parameter,
     * e.g. "z1,z2" becomes {"z1", "z2"}; the manager configures AdColony with all of them, not
     * just mZoneId.
     */
    private final String[] mAllZoneIds;

    private final ILogger mLogger;

    /**
     * The logger and the factory are injected so tests can replace them; the public constructor
     * supplies ones that log through LorlevikInternalLog and create new AdColony objects.
     */
    private final ICreator mCreator;

    /**
     * The filled ad received from AdColony; it stays null until onRequestFilled runs, and show
     * refuses to play while it is null.
     */
    @Nullable
    @VisibleForTesting
    public AdColonyInterstitial mAd = null;

    @VisibleForTesting
    interface ICreator {
        AdColonyUserMetadata createEmptyUserMetadata();

        AdColonyAdOptions createEmptyAdOptions();
    }

    @VisibleForTesting
    interface ILogger {
        void warn(String s);
    }

    /**
     * Sets the status to NOT_LOADED and reads app_id, zone_id and all_zone_ids_processed from
     * params; the last key has to be present, because split is called on its value directly.
     */
    @VisibleForTesting
    LorlevikRewardedVideoAdColony(
            Map<String, String> params,
            Activity activity,
            Boolean testMode,
            Boolean debugMode,
            LorlevikRewardedVideoCustomEvent.Listener listener,
            @Nullable LorlevikAdRequestTargeting targeting,
            @NonNull ILogger mockableLogger,
            @NonNull ICreator mockableCreator) {
        super(params, testMode, debugMode, listener, targeting);
        mLogger = mockableLogger;
        mCreator = mockableCreator;
        mAdnetworkStatus = AdnetworkStatus.NOT_LOADED;

        mAppId = params.get("app_id");
        mZoneId = params.get("zone_id");
        mAllZoneIds = params.get(KEY_ALL_ZONE_IDS_PROCESSED).split(DELIMITER_ALL_ZONE_IDS_PROCESSED);
    }

    /**
     * コンストラクタ
     */
    @SuppressWarnings("unused")
    public LorlevikRewardedVideoAdColony(
            Map<String, String> params,
            Activity activity,
            Boolean testMode,
            Boolean debugMode,
            LorlevikRewardedVideoCustomEvent.Listener listener,
            @Nullable LorlevikAdRequestTargeting targeting) {
        this(
                params,
                activity,
                testMode,
                debugMode,
                listener,
                targeting,
                // mockableLogger:
                new ILogger() {
                    @Override
                    public void warn(String s) {
                        LorlevikInternalLog.w(TAG, s);
                    }
                },
                // mockableCreator:
                new ICreator() {
                    @Override
                    public AdColonyUserMetadata createEmptyUserMetadata() {
                        return new AdColonyUserMetadata();
                    }

                    @Override
                    public AdColonyAdOptions createEmptyAdOptions() {
                        return new AdColonyAdOptions();
                    }
                }
        );
    }

    @Override
    public void load(Map<String, String> params, final Activity activity) {
        // An instance that has already failed reports CONFIGURE_FAILED at once rather than trying
        // again.
        if (loadStatus() == AdnetworkStatus.NOT_DISPLAYABLE) {
            mListener.onFailedToLoad(
                    this,
                    LorlevikErrorCode.LOAD_FAILED,
                    AdColonyErrorExt.CONFIGURE_FAILED.adnetworkError);
            return;
        }
        // Any other state means load has already run, so a repeated call only logs a warning and
        // leaves the current request alone.
        if (loadStatus() != AdnetworkStatus.NOT_LOADED) {
            mLogger.warn("`LorlevikRewardedVideoAdColony#load` was already fired. Do nothing.");
            return;
        }
        // The status is marked before the manager is called, so any later load call stops at the
        // check above.
        mAdnetworkStatus = AdnetworkStatus.LOADING;

        // AdColony is configured only when the zone list or the targeting differs from the last
        // configuration. The listener is registered before the request so the fill callback, which
        // is routed by zone id, finds this instance.
        mgr().reconfigureIfNeeded(mAppId, mAllZoneIds, activity, mDebugMode, mTestMode, mTargeting);

        if (!mgr().addListener(mZoneId, mInterstitialListener)) {
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            mListener.onFailedToLoad(
                    this,
                    LorlevikErrorCode.WRONG_CONFIGURATION,
                    AdColonyErrorExt.REWARD_LISTENER_SET_FAILED.adnetworkError);
            return;
        }

        AdColonyAdOptions configuredAdOptions = createConfiguredAdOptions(mTargeting);
        // A false return from the request is reported as WRONG_CONFIGURATION, and the instance
        // becomes unusable.
        if (!mgr().load(mZoneId, configuredAdOptions)) {
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            mListener.onFailedToLoad(
                    this,
                    LorlevikErrorCode.WRONG_CONFIGURATION,
                    AdColonyErrorExt.REQUEST_INTERSTITIAL_FAILED.adnetworkError);
        }
    }

    /**
     * Maps MALE to "male" and FEMALE to "female"; any other value, or null, gives null, which
     * leaves the gender unset.
     */
    @Nullable
    private static String getAdColonyGenderFromLorlevikGender(
            @Nullable LorlevikAdRequestTargeting.LorlevikGender lorlevikGender) {
        if (lorlevikGender != null) {
            switch (lorlevikGender) {
                case MALE:
                    return "male";
                case FEMALE:
                    return "female";
                default:
            }
        }
        return null;
    }

    /**
     * Builds the request options, with both AdColony dialogs always disabled and user metadata
     * filled from targeting. When child-directed treatment is required, only an age is sent: the
     * targeting's age, or else ChildDirectedConfigs.GOOGLE_CHILD_RATE.maxAge. Gender is not sent
     * in that case. Otherwise age and gender are each sent only when present. With null targeting
     * the metadata stays empty.
     */
    @VisibleForTesting
    AdColonyAdOptions createConfiguredAdOptions(@Nullable LorlevikAdRequestTargeting targeting) {
        AdColonyAdOptions adOptions = mCreator.createEmptyAdOptions();
        AdColonyUserMetadata userMetadata = mCreator.createEmptyUserMetadata();

        if (targeting != null) {
            final boolean isChildDirectedTreatmentRequired = ChildDirectedConfigs
                    .isChildDirectedTreatmentRequired(
                            targeting.getChildDirectedConfigs());
            if (isChildDirectedTreatmentRequired) {
                if (targeting.getAge() != null) {
                    userMetadata = userMetadata.setUserAge(targeting.getAge());
                } else {
                    userMetadata.setUserAge(ChildDirectedConfigs.GOOGLE_CHILD_RATE.maxAge);
                }
            } else {
                if (targeting.getAge() != null) {
                    userMetadata = userMetadata.setUserAge(targeting.getAge());
                }
                final String gender = getAdColonyGenderFromLorlevikGender(targeting.getGender());
                if (gender != null) {
                    userMetadata = userMetadata.setUserGender(gender);
                }
            }
        }
        return adOptions
                .enableConfirmationDialog(false)
                .enableResultsDialog(false)
                .setUserMetadata(userMetadata);
    }

    @Override
    public AdnetworkStatus loadStatus() {
        return mAdnetworkStatus;
    }

    @Override
    public void show(Activity activity) {
        // Both LOADED and a received ad are needed; calling show too early reports
        // PRELOAD_NOT_COMPLETED and leaves the status unchanged.
        if (!(loadStatus() == AdnetworkStatus.LOADED && mAd != null)) {
            mListener.onFailedToPlay(
                    this,
                    LorlevikErrorCode.VIDEO_PLAY_FAILED,
                    AdColonyErrorExt.PRELOAD_NOT_COMPLETED.adnetworkError);
            return;
        }
        // When AdColony will not show the ad, the instance becomes NOT_DISPLAYABLE and reports
        // CANT_SHOW.
        if (!mAd.show()) {
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            mListener.onFailedToPlay(
                    this,
                    LorlevikErrorCode.VIDEO_PLAY_FAILED,
                    AdColonyErrorExt.CANT_SHOW.adnetworkError);
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getSdkVersion() {
        return AdColony.getSDKVersion();
    }

    /**
     * Callbacks for mZoneId, delivered by the manager; each one updates mAdnetworkStatus where
     * needed and forwards to mListener with this instance as the source.
     */
    @VisibleForTesting
    final LorlevikRewardedVideoAdColonyManager.IListener mInterstitialListener
            = new LorlevikRewardedVideoAdColonyManager.IListener() {
        @Override
        public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
            // The ad is stored before the status turns LOADED, so on this path show never sees
            // LOADED together with a null ad.
            mAd = adColonyInterstitial;

            mAdnetworkStatus = AdnetworkStatus.LOADED;
            mListener.onLoaded(LorlevikRewardedVideoAdColony.this);
        }

        @Override
        public void onRequestNotFilled() {
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            mListener.onFailedToLoad(
                    LorlevikRewardedVideoAdColony.this,
                    LorlevikErrorCode.NO_ADS,
                    AdColonyErrorExt.NOT_FILLED.adnetworkError);
        }

        @Override
        public void onExpiring() {
            // AdColonyAdは期限が切れたので、再ロードする必要がある
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            // Expiry is reported as a play failure with EXPIRED, and the NOT_DISPLAYABLE status
            // makes later show and load calls fail.
            mListener.onFailedToPlay(
                    LorlevikRewardedVideoAdColony.this,
                    LorlevikErrorCode.EXPIRED,
                    AdColonyErrorExt.EXPIRING.adnetworkError);
        }

        @Override
        public void onOpened() {
            // 広告の視聴を開始した時にCallbackされる
            mListener.onOpened(LorlevikRewardedVideoAdColony.this);
            // onStarted follows onOpened straight away, so a listener receives both, in that
            // order, each time the ad opens.
            mListener.onStarted(LorlevikRewardedVideoAdColony.this);
        }

        @Override
        public void onClosed() {
            mListener.onClosed(LorlevikRewardedVideoAdColony.this);
        }

        @Override
        public void onClicked() {
            mListener.onClicked(LorlevikRewardedVideoAdColony.this);
        }

        @Override
        public void onReward() {
            // 広告の視聴を終えて正常に報酬を受け取った時にCallbackされる
            mListener.onShouledReward(LorlevikRewardedVideoAdColony.this);
            // NOTE:
            //  onStartedはonOpened時にコールされているので再び呼ばない
        }
    };

    /**
     * adnetworkError is the string reported to the listener next to the LorlevikErrorCode.
     */
    @VisibleForTesting
    enum AdColonyErrorExt {
        /**
         * The reasons passed along with each failure code; the string is reported as it is, and
         * NOT_FILLED goes with NO_ADS when AdColony fills no ad for the zone.
         */
        NOT_FILLED("NOT_FILLED"),

        EXPIRING("-2"),

        // オリジナルコード
        CONFIGURE_FAILED("CONFIGURE_FAILED"),

        // オリジナルコード
        REWARD_LISTENER_SET_FAILED("REWARD_LISTENER_SET_FAILED"),

        // オリジナルコード
        REQUEST_INTERSTITIAL_FAILED("REQUEST_INTERSTITIAL_FAILED"),

        // オリジナルコード
        PRELOAD_NOT_COMPLETED("PRELOAD_NOT_COMPLETED"),

        // オリジナルコード
        CANT_SHOW("CANT_SHOW");

        public final String adnetworkError;

        AdColonyErrorExt(String adnetworkError) {
            this.adnetworkError = adnetworkError;
        }
    }

    /**
     * Every call goes to the same process-wide manager, so all instances share one AdColony
     * configuration and one listener map.
     */
    private LorlevikRewardedVideoAdColonyManager mgr() {
        return LorlevikRewardedVideoAdColonyManager.getInstance();
    }
}
