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
final class b {
    /**
     * Key of GMA's custom event server parameter, whose value is "groupId,unitId".
     */
    private static final String KEY_SERVER_PARAMETER = "parameter";

    @NonNull
    private final LorlevikMediationRewardedVideoAdAdapter mAdapter;

    /**
     * The load callback of the current load.
     */
    @Nullable
    MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> b;

    /**
     * The rewarded ad callback that b's onSuccess returned.
     */
    @Nullable
    MediationRewardedAdCallback c_3;

    @Nullable
    LorlevikRewardedVideo d;

    /**
     * The group id and unit id; null until read from the server parameters.
     */
    @Nullable
    String e;
    @Nullable
    String f;

    b(@NonNull LorlevikMediationRewardedVideoAdAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Return the SDK's version.
     *
     * @return The version information.
     */
    static VersionInfo a() {
        return new VersionInfo(1, 0, 0);
    }

    /**
     * Read the group id and unit id from the server parameters; both are empty when absent or
     * malformed.
     *
     * @param serverParameters GMA's server parameters.
     */
    void a(@Nullable Bundle serverParameters) {
        final String parameter = serverParameters == null ? null : serverParameters.getString(KEY_SERVER_PARAMETER);
        final String[] ids = parameter == null ? new String[0] : parameter.split(",", -1);
        e = ids.length == 2 ? ids[0].trim() : "";
        f = ids.length == 2 ? ids[1].trim() : "";
    }

    /**
     * Turns the rewarded video's callbacks into GMA's.
     */
    final LorlevikRewardedVideo.Listener g = new LorlevikRewardedVideo.Listener() {
        @Override
        public void onLoaded(String groupId, String unitId) {
            c_3 = b.onSuccess(mAdapter);
        }

        @Override
        public void onFailedToLoad(String groupId, String unitId, LorlevikErrorCode errorCode) {
            b.onFailure("Failed to load: " + errorCode);
        }

        @Override
        public void onOpened(String groupId, String unitId) {
            c_3.onAdOpened();
            c_3.reportAdImpression();
        }

        @Override
        public void onStarted(String groupId, String unitId) {
            c_3.onVideoStart();
        }

        @Override
        public void onShouldReward(String groupId, String unitId) {
            c_3.onUserEarnedReward(REWARD);
            c_3.onVideoComplete();
        }

        @Override
        public void onClosed(String groupId, String unitId) {
            c_3.onAdClosed();
        }

        @Override
        public void onClicked(String groupId, String unitId) {
            c_3.reportAdClicked();
        }

        @Override
        public void onFailedToPlay(String groupId, String unitId, LorlevikErrorCode errorCode) {
            c_3.onAdFailedToShow("Failed to play: " + errorCode);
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
