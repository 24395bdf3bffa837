/*
 * Bridges a Tapjoy limited placement into the lorlevik rewarded video custom event. load first
 * rejects child-directed targeting, then asks the shared Tapjoy manager to connect; the connection
 * result is moved to the main thread, where a placement is built with the two listener fields and
 * content is requested. The Tapjoy listeners set mAdnetworkStatus and forward each event to
 * mListener through mRunner. Status moves from NOT_LOADED to LOADING, then to LOADED or
 * NOT_DISPLAYABLE, and show plays only from LOADED with ready placement content.
 */
package jp.lorlevik.mediation;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

import java.util.Locale;
import java.util.Map;

import jp.lorlevik.fluctsdk.ChildDirectedConfigs;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoCustomEvent;

/**
 * Adapts a Tapjoy limited placement to the lorlevik rewarded video lifecycle. Status changes happen
 * on whichever thread gets the event, and listener calls happen on the main thread.
 */
public class LorlevikRewardedVideoTapjoy extends LorlevikRewardedVideoCustomEvent {
    private static final String TAG = "LorlevikRewardedVideoTapjoy";
    /**
     * Set as the mediation name on each placement created in onConnectSuccess.
     */
    private static final String TAPJOY_MEDIATION_NAME = "lorlevik";
    private static final String NAME = "Tapjoy";

    @NonNull private final String mSdkKey;
    @NonNull private final String mPlacementName;
    @NonNull private final IMainRunner mRunner;
    @NonNull private final ILogger mLogger;
    /**
     * Stays null until a connection succeeds; load treats a non-null placement as a previous load,
     * so it is never replaced.
     */
    @Nullable @VisibleForTesting TJPlacement mPlacement = null;

    /**
     * Uses LorlevikInternalLog for warnings and a main-looper Handler for thread hops.
     */
    public LorlevikRewardedVideoTapjoy(@NonNull Map<String, String> info,
                                    @NonNull Activity activity,
                                    @Nullable Boolean testMode,
                                    @Nullable Boolean debugMode,
                                    @NonNull Listener listener,
                                    @Nullable LorlevikAdRequestTargeting targeting) {
        this(info,
                activity,
                testMode,
                debugMode,
                listener,
                targeting,
                new ILogger() {
                    @Override
                    public void warn(@NonNull String message) {
                        LorlevikInternalLog.w(TAG, message);
                    }
                },
                new IMainRunner() {
                    @WorkerThread
                    @Override
                    public void run(@NonNull Runnable r) {
                        // A Handler is built per call; posting queues r behind pending main-looper
                        // work, so r runs later even when run is called from the main thread.
                        final Handler mainThread = new Handler(Looper.getMainLooper());
                        mainThread.post(r);
                    }
                }
        );
    }

    /**
     * Takes the logger and runner as parameters so callers in this package can replace the
     * main-thread hop and the warning output.
     */
    LorlevikRewardedVideoTapjoy(@NonNull Map<String, String> info,
                                     @NonNull Activity activity,
                                     @Nullable Boolean testMode,
                                     @Nullable Boolean debugMode,
                                     @NonNull Listener listener,
                                     @Nullable LorlevikAdRequestTargeting targeting,
                                     @NonNull ILogger logger,
                                     @NonNull IMainRunner runner) {
        super(info, testMode, debugMode, listener, targeting);
        mAdnetworkStatus = AdnetworkStatus.NOT_LOADED;
        // Both keys are read once here; the info map later passed to load is not consulted for
        // them.
        mSdkKey = info.get("sdk_key");
        mPlacementName = info.get("placement_name");
        mLogger = logger;
        mRunner = runner;
    }

    @UiThread
    @Override
    public void load(@NonNull Map<String, String> info, @NonNull Activity activity) {
        // This check runs before the duplicate-load guard, so every load call with child-directed
        // targeting reports a failure again instead of only logging a warning.
        if (mTargeting != null &&
                ChildDirectedConfigs.isChildDirectedTreatmentRequired(mTargeting.getChildDirectedConfigs())) {
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            mListener.onFailedToLoad(this, LorlevikErrorCode.NOT_CERTIFIED_ADNETWORK_BY_GOOGLE_PLAY, null);
            return;
        }
        // After any failure the status is NOT_DISPLAYABLE, so this guard also stops a failed
        // instance from loading again; only a fresh instance retries.
        if (loadStatus() != AdnetworkStatus.NOT_LOADED || mPlacement != null) {
            mLogger.warn("`LorlevikRewardedVideoTapjoy#load` was already fired. Do nothing.");
        } else {
            // Set before connecting so a second load during the connection hits the guard above.
            mAdnetworkStatus = AdnetworkStatus.LOADING;
            LorlevikRewardedVideoTapjoyManager.getInstance().connectIfNeeded(
                    activity.getApplicationContext(),
                    mSdkKey,
                    mDebugMode,
                    new LorlevikRewardedVideoTapjoyManager.IConnectionListener() {
                        @WorkerThread
                        @Override
                        public void onConnectSuccess(boolean alreadyConnected) {
                            // Connection callbacks arrive on a worker thread; both are moved to
                            // the main thread so placement creation and failure reporting run
                            // where the UiThread methods expect.
                            mRunner.run(new Runnable() {
                                @UiThread
                                @Override
                                public void run() {
                                    LorlevikRewardedVideoTapjoy.this.onConnectSuccess();
                                }
                            });
                        }

                        @WorkerThread
                        @Override
                        public void onConnectFailure() {
                            mRunner.run(new Runnable() {
                                @UiThread
                                @Override
                                public void run() {
                                    LorlevikRewardedVideoTapjoy.this.onConnectFailure();
                                }
                            });
                        }
                    }
            );
        }
        // Reached on every path past the child-directed check, including the duplicate-load
        // branch, so the latest activity is always handed to Tapjoy.
        Tapjoy.setActivity(activity);
    }

    @UiThread
    @VisibleForTesting
    void onConnectSuccess() {
        // Mediation name, adapter version and video listener are set before requestContent so the
        // request carries them and its video events reach videoListener.
        mPlacement = Tapjoy.getLimitedPlacement(mPlacementName, placementListener);
        mPlacement.setMediationName(TAPJOY_MEDIATION_NAME);
        mPlacement.setAdapterVersion("7.0.1");
        mPlacement.setVideoListener(videoListener);
        mPlacement.requestContent();
    }

    @UiThread
    @VisibleForTesting
    void onConnectFailure() {
        // For example, a failed connection leaves the status NOT_DISPLAYABLE and reports
        // LOAD_FAILED with the string CONNECTION_FAILED.
        mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
        mListener.onFailedToLoad(this, LorlevikErrorCode.LOAD_FAILED, TapjoyErrorExt.CONNECTION_FAILED.adnetworkError);
    }

    @Override
    public AdnetworkStatus loadStatus() {
        return mAdnetworkStatus;
    }

    @UiThread
    @Override
    public void show(@NonNull Activity activity) {
        // Both conditions must hold: if the status is LOADED but isContentReady is false, the
        // status becomes NOT_DISPLAYABLE and CANT_SHOW is reported, so later show calls fail too.
        boolean placementReady = mPlacement != null && mPlacement.isContentReady();
        if (mAdnetworkStatus != AdnetworkStatus.LOADED || !placementReady) {
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            mListener.onFailedToPlay(this, LorlevikErrorCode.VIDEO_PLAY_FAILED, TapjoyErrorExt.CANT_SHOW.adnetworkError);
        } else {
            mPlacement.showContent();
        }
    }

    @NonNull
    @Override
    public String getName() {
        return NAME;
    }

    @NonNull
    @Override
    public String getSdkVersion() {
        return Tapjoy.getVersion();
    }

    @VisibleForTesting
    final TJPlacementVideoListener videoListener = new TJPlacementVideoListener() {
        @WorkerThread
        @Override
        public void onVideoStart(TJPlacement placement) {
            mRunner.run(new Runnable() {
                @Override
                public void run() {
                    mListener.onStarted(LorlevikRewardedVideoTapjoy.this);
                }
            });
        }

        @WorkerThread
        @Override
        public void onVideoError(TJPlacement placement, String errorMessage) {
            // The status changes on the Tapjoy thread before the hop, so loadStatus already
            // returns NOT_DISPLAYABLE when the listener is told.
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            mRunner.run(new Runnable() {
                @Override
                public void run() {
                    // Tapjoy's own error message is passed through unchanged as the adnetwork
                    // error.
                    mListener.onFailedToPlay(LorlevikRewardedVideoTapjoy.this, LorlevikErrorCode.VIDEO_PLAY_FAILED, errorMessage);
                }
            });
        }

        @WorkerThread
        @Override
        public void onVideoComplete(TJPlacement placement) {
            mRunner.run(new Runnable() {
                @Override
                public void run() {
                    // The reward is signalled when the video completes; onRewardRequest below only
                    // logs.
                    mListener.onShouledReward(LorlevikRewardedVideoTapjoy.this);
                }
            });
        }
    };

    @VisibleForTesting
    final TJPlacementListener placementListener = new TJPlacementListener() {
        @WorkerThread
        @Override
        public void onRequestSuccess(TJPlacement placement) {
            // A successful request alone does not mark the ad loaded; LOADED waits for
            // onContentReady. Only an empty response is handled here, as NO_ADS.
            if (!placement.isContentAvailable()) {
                mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
                mRunner.run(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onFailedToLoad(LorlevikRewardedVideoTapjoy.this, LorlevikErrorCode.NO_ADS, TapjoyErrorExt.NO_ADS.adnetworkError);
                    }
                });
            }
        }

        @WorkerThread
        @Override
        public void onRequestFailure(TJPlacement placement, final TJError tjError) {
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            mRunner.run(new Runnable() {
                @Override
                public void run() {
                    // The numeric Tapjoy error code is turned into a string; a code of 5 becomes
                    // "5".
                    mListener.onFailedToLoad(LorlevikRewardedVideoTapjoy.this, LorlevikErrorCode.LOAD_FAILED, String.valueOf(tjError.code));
                }
            });
        }

        @WorkerThread
        @Override
        public void onContentReady(TJPlacement placement) {
            // The only place the status becomes LOADED, which is what show requires.
            mAdnetworkStatus = AdnetworkStatus.LOADED;
            mRunner.run(new Runnable() {
                @Override
                public void run() {
                    mListener.onLoaded(LorlevikRewardedVideoTapjoy.this);
                }
            });
        }

        @WorkerThread
        @Override
        public void onContentShow(TJPlacement placement) {
            // onOpened and onClosed follow Tapjoy's content show and dismiss; the status is left
            // at LOADED while content is shown.
            mRunner.run(new Runnable() {
                @Override
                public void run() {
                    mListener.onOpened(LorlevikRewardedVideoTapjoy.this);
                }
            });
        }

        @WorkerThread
        @Override
        public void onContentDismiss(TJPlacement placement) {
            mRunner.run(new Runnable() {
                @Override
                public void run() {
                    mListener.onClosed(LorlevikRewardedVideoTapjoy.this);
                }
            });
        }

        @WorkerThread
        @Override
        public void onPurchaseRequest(TJPlacement placement, final TJActionRequest request, final String productId) {
            mRunner.run(new Runnable() {
                @Override
                public void run() {
                    // Purchase requests are logged only; Locale.ROOT keeps the formatted text
                    // independent of the device locale.
                    mLogger.warn(String.format(Locale.ROOT, "`onPurchaseRequest` was fired. Do nothing. reqId: `%s`, productId: `%s`.", request.getRequestId(), productId));
                }
            });
        }

        @WorkerThread
        @Override
        public void onRewardRequest(TJPlacement placement, final TJActionRequest request, final String itemId, final int quantity) {
            mRunner.run(new Runnable() {
                @Override
                public void run() {
                    // Tapjoy reward actions are logged but not forwarded; the user reward comes
                    // from onVideoComplete.
                    mLogger.warn(String.format(Locale.ROOT, "`onRewardRequest` was fired. Do nothing. reqId: `%s`, itemId: `%s`, quantity: `%d`.", request.getRequestId(), itemId, quantity));
                }
            });
        }

        @WorkerThread
        @Override
        public void onClick(TJPlacement placement) {
            mRunner.run(new Runnable() {
                @Override
                public void run() {
                    // Clicks are forwarded on the main thread like the other events.
                    mListener.onClicked(LorlevikRewardedVideoTapjoy.this);
                }
            });
        }
    };

    @VisibleForTesting
    enum TapjoyErrorExt {
        CONNECTION_FAILED("CONNECTION_FAILED"),
        NO_ADS("NO_ADS"),
        CANT_SHOW("CANT_SHOW");

        @NonNull public final String adnetworkError;

        TapjoyErrorExt(@NonNull String adnetworkError) {
            this.adnetworkError = adnetworkError;
        }
    }

    @VisibleForTesting
    interface ILogger {
        @UiThread
        void warn(@NonNull String message);
    }

    @VisibleForTesting
    interface IMainRunner {
        @WorkerThread
        void run(@NonNull Runnable r);
    }
}
