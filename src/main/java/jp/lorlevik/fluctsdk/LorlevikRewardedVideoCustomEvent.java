/*
 * Defines what LorlevikRewardedVideo expects from each ad network. A subclass is built by
 * reflection with the server's params, the activity, the test and debug flags, the shared listener
 * and the targeting. It then receives load with the same params, reports the outcome through
 * mListener, and later receives show. loadStatus is polled by isAdLoaded before every show. Every
 * Listener method takes the event itself, which lets the caller tell the current or loaded event
 * apart from the others.
 */
package jp.lorlevik.fluctsdk;

import android.app.Activity;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * 動画リワード広告のアドネットワーク用CustomEventの基底クラス
 *
 * <p>{@link LorlevikRewardedVideo}が広告サーバーの応答から各アドネットワークのサブクラスを
 * public コンストラクタで生成し、読み込み・表示します。</p>
 */
public abstract class LorlevikRewardedVideoCustomEvent {

    /**
     * アドネットワークの読み込み状態
     */
    public enum AdnetworkStatus {
        NOT_LOADED,
        LOADING,
        LOADED,
        NOT_DISPLAYABLE
    }

    /**
     * CustomEventからのコールバックインターフェース
     */
    public interface Listener {
        /**
         * Only a call from the event currently being tried ends or advances a load; a call from
         * any other event is ignored.
         */
        void onLoaded(LorlevikRewardedVideoCustomEvent event);

        void onFailedToLoad(LorlevikRewardedVideoCustomEvent event, LorlevikErrorCode errorCode,
                            @Nullable String adnetworkError);

        void onOpened(LorlevikRewardedVideoCustomEvent event);

        void onStarted(LorlevikRewardedVideoCustomEvent event);

        /**
         * Forwarded to the app as onShouldReward, and only for the loaded event.
         */
        void onShouledReward(LorlevikRewardedVideoCustomEvent event);

        void onClosed(LorlevikRewardedVideoCustomEvent event);

        void onClicked(LorlevikRewardedVideoCustomEvent event);

        void onFailedToPlay(LorlevikRewardedVideoCustomEvent event, LorlevikErrorCode errorCode,
                            @Nullable String adnetworkError);
    }

    /**
     * Boxed because the reflective constructor lookup expects Boolean parameters.
     */
    protected final Boolean mTestMode;
    protected final Boolean mDebugMode;
    protected final Listener mListener;
    @Nullable
    protected final LorlevikAdRequestTargeting mTargeting;
    /**
     * The base class never assigns this. Any subclass that uses it must set it, and loadStatus may
     * report it.
     */
    protected AdnetworkStatus mAdnetworkStatus;

    /**
     * @param params 広告サーバーが返したアドネットワークのパラメータ。サブクラスが読みます。
     */
    protected LorlevikRewardedVideoCustomEvent(Map<String, String> params, Boolean testMode, Boolean debugMode,
                                               Listener listener, @Nullable LorlevikAdRequestTargeting targeting) {
        mTestMode = testMode;
        mDebugMode = debugMode;
        mListener = listener;
        mTargeting = targeting;
    }

    /**
     * Receives the same params map that was passed to the constructor, including
     * all_zone_ids_processed when the entry had a zone_id.
     */
    public abstract void load(Map<String, String> params, Activity activity);

    /**
     * Only LOADED makes isAdLoaded true; any other value makes show report VIDEO_PLAY_FAILED
     * instead.
     */
    public abstract AdnetworkStatus loadStatus();

    public abstract void show(Activity activity);

    public abstract String getName();

    public abstract String getSdkVersion();
}
