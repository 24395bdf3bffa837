/*
 * Shares one AdColony setup across all rewarded video adapters. A single instance configures the
 * SDK, keeps one listener per zone id, and registers one interstitial listener and one reward
 * listener with AdColony for every zone. Each AdColony callback carries a zone id, which is looked
 * up in mListeners, so only the adapter registered for that zone hears it; events for unregistered
 * zones are dropped. An adapter calls reconfigureIfNeeded, then addListener, then load, so the
 * zone's listener is in place before a fill arrives.
 */
package jp.lorlevik.mediation;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.LorlevikUtils;

/**
 * AdColonyのInterstitial/RewardedVideo広告の管理クラス
 *
 * <p>全ZoneID共通のリスナーをAdColonyに登録しておき、mListenersにZoneIDとCallbackを受け取るための
 * Listenerを登録して、対応するZoneIDから流れてきたEventだけ各Listenerに受け渡す
 */
class LorlevikRewardedVideoAdColonyManager {

    private static final String TAG = "LorlevikRewardedVideoAdColonyManager";

    /**
     * Per-zone callbacks forwarded from the global listeners; of the AdColony objects, only the
     * filled ad is passed on.
     */
    interface IListener {
        void onRequestFilled(AdColonyInterstitial interstitial);

        void onRequestNotFilled();

        void onExpiring();

        void onOpened();

        void onClosed();

        void onClicked();

        void onReward();
    }

    // AdColonyAppOptions用のKey値
    private static final String KEY_ADCOLONY_APPOPTIONS_APP_ID = "app_id";

    /**
     * Created when the class is initialized; getInstance always returns this one, while
     * newInstance gives tests a separate instance.
     */
    private static final LorlevikRewardedVideoAdColonyManager sInstance = newInstance();

    /**
     * Zone ids and targeting from the last configure attempt; both start null, so the first
     * reconfigureIfNeeded always configures.
     */
    @Nullable
    private String[] mLastConfiguredAllZoneIds = null;

    @Nullable
    private LorlevikAdRequestTargeting mLastConfiguredTargeting = null;

    // 各ZoneIDとListenerの紐付けを管理するためのMap
    @VisibleForTesting
    final Map<String, IListener> mListeners = new HashMap<>();

    private LorlevikRewardedVideoAdColonyManager() {
    }

    /**
     * インスタンス生成メソッド
     */
    @VisibleForTesting
    static LorlevikRewardedVideoAdColonyManager newInstance() {
        return new LorlevikRewardedVideoAdColonyManager();
    }

    static LorlevikRewardedVideoAdColonyManager getInstance() {
        return sInstance;
    }

    /**
     * An action to run on one zone's listener, so every callback can share the lookup in
     * execWithListenerIfExists.
     */
    private interface IListenerTask {
        void exec(IListener listener);
    }

    /**
     * Passed with every requestInterstitial call. Each override except onRequestFilled first calls
     * the superclass method, then routes the event by the zone id of the interstitial or zone it
     * receives.
     */
    @VisibleForTesting
    final AdColonyInterstitialListener mGlobalInterstitialListener = new AdColonyInterstitialListener() {

        @Override
        public void onRequestFilled(final AdColonyInterstitial adColonyInterstitial) {
            execWithListenerIfExists(adColonyInterstitial.getZoneID(), new IListenerTask() {
                @Override
                public void exec(IListener listener) {
                    listener.onRequestFilled(adColonyInterstitial);
                }
            });
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);
            execWithListenerIfExists(zone.getZoneID(), new IListenerTask() {
                @Override
                public void exec(IListener listener) {
                    listener.onRequestNotFilled();
                }
            });
        }

        @Override
        public void onExpiring(final AdColonyInterstitial adColonyInterstitial) {
            super.onExpiring(adColonyInterstitial);
            execWithListenerIfExists(adColonyInterstitial.getZoneID(), new IListenerTask() {
                @Override
                public void exec(IListener listener) {
                    listener.onExpiring();
                }
            });
        }

        @Override
        public void onOpened(AdColonyInterstitial adColonyInterstitial) {
            super.onOpened(adColonyInterstitial);
            execWithListenerIfExists(adColonyInterstitial.getZoneID(), new IListenerTask() {
                @Override
                public void exec(IListener listener) {
                    listener.onOpened();
                }
            });
        }

        @Override
        public void onClosed(final AdColonyInterstitial adColonyInterstitial) {
            super.onClosed(adColonyInterstitial);
            execWithListenerIfExists(adColonyInterstitial.getZoneID(), new IListenerTask() {
                @Override
                public void exec(IListener listener) {
                    listener.onClosed();
                }
            });
        }

        @Override
        public void onClicked(final AdColonyInterstitial adColonyInterstitial) {
            super.onClicked(adColonyInterstitial);
            execWithListenerIfExists(adColonyInterstitial.getZoneID(), new IListenerTask() {
                @Override
                public void exec(IListener listener) {
                    listener.onClicked();
                }
            });
        }
    };

    @VisibleForTesting
    final AdColonyRewardListener mGlobalRewardListener = new AdColonyRewardListener() {

        @Override
        public void onReward(final AdColonyReward adColonyReward) {
            // NOTE:
            //  `success`が`true`の際のみ`onReward`をコールする
            if (adColonyReward.success()) {
                execWithListenerIfExists(adColonyReward.getZoneID(), new IListenerTask() {
                    @Override
                    public void exec(IListener listener) {
                        listener.onReward();
                    }
                });
            }
        }
    };

    /**
     * HashMapに登録したZoneIDと一致するListenerがある場合のみ動作させる
     *
     * @param zoneId 各CallbackからZoneIDを取得してZoneIDを使ったMapのkeyをチェック
     * @param runnable callbackを受け取るListener
     * @return HashMapに登録されてあるZoneIDと一致するListenerがあればtrueを返す
     */
    private boolean execWithListenerIfExists(String zoneId, IListenerTask runnable) {
        // With no entry for the zone, the task is skipped and false is returned; the callers in
        // this class ignore the result.
        boolean available = mListeners.containsKey(zoneId);
        if (available) {
            runnable.exec(mListeners.get(zoneId));
        }
        return available;
    }

    /**
     * Builds app options with the caller's test mode and, when targeting exists, the hashed user
     * id. A user under the age of consent also turns on the GDPR-required flag with a fixed
     * consent string.
     */
    @VisibleForTesting
    AdColonyAppOptions createConfiguredAppOptions(
            boolean testMode,
            @Nullable LorlevikAdRequestTargeting targeting) {
        AdColonyAppOptions appOptions = createEmptyAppOptions()
                .setTestModeEnabled(testMode);
        if (targeting != null) {
            appOptions = appOptions.setUserID(targeting.getHashedUserId());
            if (targeting.isUnderAgeOfConsent()) {
                // GDPRをトリガーする
                appOptions = appOptions
                        .setGDPRRequired(true)
                        .setGDPRConsentString("0");
            }
        }
        return appOptions;
    }

    @VisibleForTesting
    AdColonyAppOptions createEmptyAppOptions() {
        return new AdColonyAppOptions();
    }

    /**
     * Wrapper around AdColony.configure that tests can replace.
     */
    @VisibleForTesting
    boolean configureAdColony(
            Activity activity, AdColonyAppOptions appOptions, String appId, String[] allZoneIds) {
        return AdColony.configure(activity, appOptions, appId, allZoneIds);
    }

    /**
     * Reads app_id from the options AdColony currently holds, so a configure failure caused by a
     * different app id can be told apart.
     */
    @VisibleForTesting
    Object getCurrentConfiguredAppId() {
        return AdColony
                .getAppOptions()
                .getOption(KEY_ADCOLONY_APPOPTIONS_APP_ID);
    }

    /**
     * Skips configuration when the zone id array equals the last one element by element and the
     * targeting matches by LorlevikUtils.objectsEquals; app id and test mode are not compared.
     * Otherwise it configures AdColony and, on failure, warns only if the SDK holds a different
     * app id. The new zone ids and targeting are stored even after a failed configure, so the same
     * pair is not tried again.
     */
    @SuppressWarnings("unused")
    void reconfigureIfNeeded(
            String appId,
            String[] allZoneIds,
            Activity activity,
            Boolean debugMode,
            Boolean testMode,
            @Nullable LorlevikAdRequestTargeting targeting) {
        final boolean isSameAllZoneIds =
                (mLastConfiguredAllZoneIds != null)
                && (Arrays.equals(allZoneIds, mLastConfiguredAllZoneIds));
        final boolean isSameTargeting =
                LorlevikUtils.objectsEquals(mLastConfiguredTargeting, targeting);

        if (isSameAllZoneIds && isSameTargeting) {
            if (debugMode) {
                LorlevikInternalLog.d(TAG, "AllZoneIds and Targeting are same. Do nothing.");
            }
            return;
        }

        AdColonyAppOptions appOptions = createConfiguredAppOptions(testMode, targeting);
        if (!configureAdColony(activity, appOptions, appId, allZoneIds)) {
            final Object currentId = getCurrentConfiguredAppId();
            // The check fails both for another app id and for a missing option, so both cases are
            // logged with the id found.
            if (!appId.equals(currentId)) {
                LorlevikInternalLog.w(TAG, "`AdColony::configure` was failed. "
                        + "Different app_id detected: " + currentId);
            }
        }

        mLastConfiguredAllZoneIds = allZoneIds;
        mLastConfiguredTargeting = targeting;
    }

    /**
     * ZoneIDにListenerを登録し、全ZoneID共通のRewardListenerをAdColonyに設定する
     */
    @SuppressWarnings("unused")
    boolean addListener(String zoneId, IListener listener) {
        // Registers or replaces the zone's listener, then makes sure AdColony's reward listener is
        // the shared one, replacing any other with a warning. Returns true when it was already
        // installed, otherwise setRewardListener's result; the zone entry stays in the map even
        // when that is false.
        mListeners.put(zoneId, listener);

        // 全ZoneID対象にしたグローバルなListenerを登録
        // NOTE: 別のListenerが設定されている場合は上書きする
        final AdColonyRewardListener oldGlobalListener = AdColony.getRewardListener();
        final boolean succeeded;
        if (oldGlobalListener != mGlobalRewardListener) {
            if (oldGlobalListener != null) {
                LorlevikInternalLog.w(
                        TAG, "Different `AdColony::getRewardListener` was detected. "
                        + "Will be overwritten.");
            }
            succeeded = AdColony.setRewardListener(mGlobalRewardListener);
        } else {
            succeeded = true;
        }

        return succeeded;
    }

    /**
     * 全ZoneID共通のInterstitialListenerで指定ZoneIDの広告をリクエストする
     */
    @SuppressWarnings("unused")
    boolean load(String zoneId, AdColonyAdOptions adOptions) {
        // Requests an ad for the zone with the shared interstitial listener and returns
        // requestInterstitial's boolean unchanged; the outcome arrives later through
        // mGlobalInterstitialListener.
        return AdColony.requestInterstitial(zoneId, mGlobalInterstitialListener, adOptions);
    }
}
