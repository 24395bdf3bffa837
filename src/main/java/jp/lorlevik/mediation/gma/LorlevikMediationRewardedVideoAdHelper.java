/*
 * Holds the per-adapter state of the GMA rewarded ad adapter and relays LorlevikRewardedVideo
 * events to GMA. readIds parses the ids first. mLoadCallback must be set before the rewarded video
 * reports a load result, because the listener dereferences it directly. onLoaded stores the
 * rewarded ad callback to which the later show events are forwarded: opened, started, reward,
 * closed, clicked and play failure. Fields are package-private so the adapter can set them
 * directly.
 */
package jp.lorlevik.mediation.gma;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.google.android.gms.ads.rewarded.RewardItem;

import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideo;

/**
 * [Lorlevik] Helper of the adapter: holds its ids, callbacks and rewarded video, and turns the rewarded
 * video's callbacks into GMA's.
 */
final class LorlevikMediationRewardedVideoAdHelper {
    /**
     * Key of GMA's custom event server parameter, whose value is "groupId,unitId".
     */
    private static final String KEY_SERVER_PARAMETER = "parameter";

    /**
     * Reported to GMA as the loaded MediationRewardedAd when the load succeeds.
     */
    @NonNull
    private final LorlevikMediationRewardedVideoAdAdapter mAdapter;

    /**
     * The load callback of the current load.
     */
    @Nullable
    MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mLoadCallback;

    /**
     * The rewarded ad callback that mLoadCallback's onSuccess returned.
     */
    @Nullable
    MediationRewardedAdCallback mRewardedAdCallback;

    @Nullable
    LorlevikRewardedVideo mRewardedVideo;

    /**
     * The group id and unit id; null until read from the server parameters.
     */
    @Nullable
    String mGroupId;
    @Nullable
    String mUnitId;

    LorlevikMediationRewardedVideoAdHelper(@NonNull LorlevikMediationRewardedVideoAdAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Return the SDK's version.
     *
     * @return The version information.
     */
    static VersionInfo getVersionInfo() {
        return new VersionInfo(1, 0, 0);
    }

    /**
     * Read the group id and unit id from the server parameters; both are empty when absent or
     * malformed.
     *
     * @param serverParameters GMA's server parameters.
     */
    void readIds(@Nullable Bundle serverParameters) {
        final String parameter = serverParameters == null ? null : serverParameters.getString(KEY_SERVER_PARAMETER);
        // Splitting with limit -1 keeps trailing empty parts. So "1000,3000" gives 1000 and 3000,
        // and " 1000 , 3000 " trims to the same. "1000," gives 1000 and an empty unit, while
        // "1000" or "1,2,3" leaves both ids empty.
        final String[] ids = parameter == null ? new String[0] : parameter.split(",", -1);
        // Any count other than two gives empty strings rather than null, so after readIds both ids
        // are non-null.
        mGroupId = ids.length == 2 ? ids[0].trim() : "";
        mUnitId = ids.length == 2 ? ids[1].trim() : "";
    }

    /**
     * Turns the rewarded video's callbacks into GMA's.
     */
    final LorlevikRewardedVideo.Listener mRewardedVideoListener = new LorlevikRewardedVideo.Listener() {
        @Override
        public void onLoaded(String groupId, String unitId) {
            // GMA's onSuccess returns the callback for show-time events, which every later handler
            // here needs.
            mRewardedAdCallback = mLoadCallback.onSuccess(mAdapter);
        }

        @Override
        public void onFailedToLoad(String groupId, String unitId, LorlevikErrorCode errorCode) {
            mLoadCallback.onFailure("Failed to load: " + errorCode);
        }

        @Override
        public void onOpened(String groupId, String unitId) {
            // Opening the ad is treated as its impression, so both are reported together.
            mRewardedAdCallback.onAdOpened();
            mRewardedAdCallback.reportAdImpression();
        }

        @Override
        public void onStarted(String groupId, String unitId) {
            mRewardedAdCallback.onVideoStart();
        }

        @Override
        public void onShouldReward(String groupId, String unitId) {
            // The one onShouldReward event yields both the reward and video completion, with the
            // reward reported first.
            mRewardedAdCallback.onUserEarnedReward(REWARD);
            mRewardedAdCallback.onVideoComplete();
        }

        @Override
        public void onClosed(String groupId, String unitId) {
            mRewardedAdCallback.onAdClosed();
        }

        @Override
        public void onClicked(String groupId, String unitId) {
            mRewardedAdCallback.reportAdClicked();
        }

        @Override
        public void onFailedToPlay(String groupId, String unitId, LorlevikErrorCode errorCode) {
            // The error code's text is appended to the message GMA receives, e.g. "Failed to play:
            // VIDEO_PLAY_FAILED".
            mRewardedAdCallback.onAdFailedToShow("Failed to play: " + errorCode);
        }
    };

    /**
     * The reward: the networks report no amount of their own, so one of no type.
     */
    private static final RewardItem REWARD = new RewardItem() {
        @Override
        public String getType() {
            return "";
        }

        @Override
        public int getAmount() {
            return 1;
        }
    };
}
