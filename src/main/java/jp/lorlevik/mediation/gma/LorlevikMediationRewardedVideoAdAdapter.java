package jp.lorlevik.mediation.gma;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;

import java.util.List;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideo;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoSettings;

/**
 * [Lorlevik] Adapter of Lorlevik Rewarded Ad for GMA.
 */
public class LorlevikMediationRewardedVideoAdAdapter extends Adapter implements MediationRewardedAd{

    /**
     * Stays null until initialize or loadRewardedAd creates it.
     */
    @Nullable
    private LorlevikMediationRewardedVideoAdHelper helper;

    /**
     * Return the version information.
     *
     * @return The version information
     */
    @Override
    public VersionInfo getSDKVersionInfo() {
        return LorlevikMediationRewardedVideoAdHelper.getVersionInfo();
    }

    /**
     * Return the version information.
     *
     * @return The version information.
     */
    @Override
    public VersionInfo getVersionInfo() {
        return LorlevikMediationRewardedVideoAdHelper.getVersionInfo();
    }

    /**
     * Initialize the adapter.
     *
     * @param context A context; initialization requires an Activity.
     * @param initializationCompleteCallback A callback that must be resolved when the adapter has finished its initialization process.
     * @param mediationConfigurations GMA's information for the requested {@code MediationAdConfiguration}.
     */
    @Override
    public void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback, List<MediationConfiguration> mediationConfigurations) {

        // Created before the Activity check, so a failed initialization still leaves a helper for
        // later loads.
        helper = new LorlevikMediationRewardedVideoAdHelper(this);

        // A non-Activity context fails at once, without reading any server parameters.
        if (!(context instanceof Activity)) {
            initializationCompleteCallback.onInitializationFailed("Requires an Activity context to initialize");
            return;
        }

        // Only REWARDED configurations are passed to the helper; when there are several, each is
        // passed in list order.
        for (MediationConfiguration configuration : mediationConfigurations) {
            if (configuration.getFormat() == AdFormat.REWARDED) {
                helper.readIds(configuration.getServerParameters());
            }
        }
        // Initialization succeeds only when both the group id and the unit id are non-empty after
        // all configurations are read.
        if (!helper.mGroupId.isEmpty() && !helper.mUnitId.isEmpty()) {
            initializationCompleteCallback.onInitializationSucceeded();
        } else {
            initializationCompleteCallback.onInitializationFailed("Invalid parameters");
        }
    }

    /**
     * Load the rewarded ad.
     *
     * @param mediationRewardedAdConfiguration GMA's information for the requested {@code RewardedAdConfiguration}.
     * @param mediationAdLoadCallback A callback that must be resolved when an ad loads successfully or fails to load.
     */
    @Override
    public void loadRewardedAd(final MediationRewardedAdConfiguration mediationRewardedAdConfiguration, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {

        // Create the helper if the adapter has not been initialized.
        if(helper == null){
            helper = new LorlevikMediationRewardedVideoAdHelper(this);
        }

        // The load callback is stored before the load starts, so results can be reported back to
        // it.
        helper.mLoadCallback = mediationAdLoadCallback;
        final Activity activity = LorlevikMediationConverter.toActivity(mediationRewardedAdConfiguration.getContext());

        Bundle mediationExtras = mediationRewardedAdConfiguration.getMediationExtras();
        // The class loader must be set before getParcelable so the Lorlevik parcelables in the Bundle
        // can be read.
        mediationExtras.setClassLoader(LorlevikAdRequestTargeting.class.getClassLoader());
        // A missing or wrongly typed "settings" extra falls back to default settings, with test
        // mode taken from the request.
        LorlevikRewardedVideoSettings settings = mediationExtras.getParcelable("settings") instanceof LorlevikRewardedVideoSettings
                ? (LorlevikRewardedVideoSettings) mediationExtras.getParcelable("settings")
                : new LorlevikRewardedVideoSettings.Builder()
                .testMode(mediationRewardedAdConfiguration.isTestRequest())
                .build();

        // [Lorlevik]If the ids were not loaded during initialization, load them from the server parameters.
        if(helper.mGroupId == null || helper.mUnitId == null){
            // Reads the ids from this request when initialization did not set them.
            helper.readIds(mediationRewardedAdConfiguration.getServerParameters());
        }

        helper.mRewardedVideo = LorlevikRewardedVideo.getInstance(helper.mGroupId, helper.mUnitId, activity, settings);

        // Set the listener on the rewarded video instance.
        helper.mRewardedVideo.setListener(helper.mRewardedVideoListener);

        // [GMA]We add targeting for child-directed treatment and under-age-of-consent treatment.
        final LorlevikAdRequestTargeting targeting = mediationExtras.getParcelable("targeting") instanceof LorlevikAdRequestTargeting
                ? (LorlevikAdRequestTargeting) mediationExtras.getParcelable("targeting")
                : new LorlevikAdRequestTargeting();

        // Any tag value other than 1, including unspecified, counts as false.
        targeting.setIsChildDirectedTreatmentRequired(mediationRewardedAdConfiguration.taggedForChildDirectedTreatment() == 1);
        targeting.setIsUnderAgeOfConsent(mediationRewardedAdConfiguration.taggedForUnderAgeTreatment() == 1);

        // Setup max ad content rating(from a setting in adMob).
        if(mediationRewardedAdConfiguration.getMaxAdContentRating() != null) {
            targeting.setMaxAdContentRating(LorlevikMediationConverter.toMaxAdContentRating(mediationRewardedAdConfiguration.getMaxAdContentRating()));
        }
        // Loading starts only after the listener and targeting are set.
        helper.mRewardedVideo.loadAd(targeting);
    }

    /**
     * Show the rewarded ad.
     *
     * @param context Context.
     */
    @Override
    public void showAd(Context context){
        // Shows only a loaded ad; otherwise the show failure is reported through the rewarded ad
        // callback.
        if(helper.mRewardedVideo != null && helper.mRewardedVideo.isAdLoaded()){
            helper.mRewardedVideo.show();
        } else {
            helper.mRewardedAdCallback.onAdFailedToShow("Faild to show.");
        }
    }
}
