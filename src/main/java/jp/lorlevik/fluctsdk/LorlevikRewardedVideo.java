/*
 * Runs the rewarded-video flow for one ad slot, shared per groupId/unitId pair. loadAd asks the
 * server for a list of networks, createEvents builds one custom event per entry by reflection, and
 * loadNext tries them one at a time. The first onLoaded from the event being tried ends the load
 * and becomes mLoadedEvent; each failure moves on to the next event. Server callbacks arrive on
 * the main thread, so mLoading, mIndex and the two parallel lists are only touched there. show
 * plays mLoadedEvent, and the shared event listener passes that event's playback callbacks on to
 * the app's Listener.
 */
package jp.lorlevik.fluctsdk;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 動画リワード広告
 *
 * <p>広告枠ごとに{@link #getInstance}でインスタンスを取得し、{@link #loadAd}で読み込み、
 * {@link #show()}で表示します。広告サーバーが返したアドネットワークを順に読み込み、
 * 最初に読み込めたアドネットワークの広告を表示します。メインスレッドから呼んでください。</p>
 */
public final class LorlevikRewardedVideo {
    private static final String TAG = "LorlevikRewardedVideo";
    private static final String KEY_ZONE_ID = "zone_id";
    private static final String KEY_ALL_ZONE_IDS_PROCESSED = "all_zone_ids_processed";

    /**
     * 動画リワード広告のコールバックインターフェース
     */
    public interface Listener {
        void onLoaded(String groupId, String unitId);

        void onFailedToLoad(String groupId, String unitId, LorlevikErrorCode errorCode);

        void onOpened(String groupId, String unitId);

        void onStarted(String groupId, String unitId);

        void onShouldReward(String groupId, String unitId);

        void onClosed(String groupId, String unitId);

        void onClicked(String groupId, String unitId);

        void onFailedToPlay(String groupId, String unitId, LorlevikErrorCode errorCode);
    }

    /**
     * Guarded by the synchronized getInstance. Entries are never removed, so each slot keeps one
     * instance for the life of the process.
     */
    private static final Map<String, LorlevikRewardedVideo> sInstances = new HashMap<>();

    private final String mGroupId;
    private final String mUnitId;
    private Activity mActivity;
    private LorlevikRewardedVideoSettings mSettings;
    private Listener mListener;

    /**
     * True from the server request until finishLoad; it blocks overlapping loadAd calls and ends
     * isCurrent matching.
     */
    private boolean mLoading = false;
    /**
     * The networks of the load under way, loaded one at a time from mIndex.
     */
    private final List<LorlevikRewardedVideoCustomEvent> mEvents = new ArrayList<>();
    /**
     * Kept index-aligned with mEvents: entry i holds the params passed to event i.
     */
    private final List<Map<String, String>> mEventParams = new ArrayList<>();
    /**
     * Index of the event being tried. It starts at -1 so that the first loadNext tries index 0.
     */
    private int mIndex;
    /**
     * Set only when the current event reports onLoaded and cleared at the start of each loadAd;
     * the playback callbacks are forwarded only for this event.
     */
    @Nullable
    private LorlevikRewardedVideoCustomEvent mLoadedEvent;

    private LorlevikRewardedVideo(String groupId, String unitId) {
        mGroupId = groupId;
        mUnitId = unitId;
    }

    /**
     * 広告枠のインスタンスを返します。activity と settings は最後に渡したものを使います。
     */
    public static synchronized LorlevikRewardedVideo getInstance(String groupId, String unitId,
                                                                 Activity activity,
                                                                 LorlevikRewardedVideoSettings settings) {
        // Example: group "g1" and unit "u1" give the key "g1/u1".
        final String key = groupId + "/" + unitId;
        LorlevikRewardedVideo instance = sInstances.get(key);
        if (instance == null) {
            instance = new LorlevikRewardedVideo(groupId, unitId);
            sInstances.put(key, instance);
        }
        // Overwritten on every call, even for an existing instance, so later loads and shows use
        // the latest activity and settings.
        instance.mActivity = activity;
        instance.mSettings = settings;
        return instance;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * 広告を読み込みます。読み込み中は何もしません。
     */
    @UiThread
    public void loadAd(@Nullable final LorlevikAdRequestTargeting targeting) {
        // A second call during a load is ignored, and the first load's result is the only one
        // reported.
        if (mLoading) {
            LorlevikInternalLog.w(TAG, "`LorlevikRewardedVideo#loadAd` was already fired. Do nothing.");
            return;
        }
        // Checked before mLoading is set, so a bad configuration reports failure at once and
        // leaves later calls free to retry.
        if (TextUtils.isEmpty(mGroupId) || TextUtils.isEmpty(mUnitId)) {
            mListener.onFailedToLoad(mGroupId, mUnitId, LorlevikErrorCode.WRONG_CONFIGURATION);
            return;
        }
        mLoading = true;
        // Drops the previous load's events so that stale events fail isCurrent and no longer match
        // mLoadedEvent.
        mLoadedEvent = null;
        mEvents.clear();
        mEventParams.clear();
        final Map<String, String> query = new LinkedHashMap<>();
        query.put("group_id", mGroupId);
        query.put("unit_id", mUnitId);
        LorlevikAdServerClient.get("rewarded", query, new LorlevikAdServerClient.Callback() {
            @Override
            public void onResponse(@Nullable String body) {
                // A null body means the server answered 204, so there is nothing to try.
                if (body == null) {
                    finishLoad(LorlevikErrorCode.NO_ADS);
                    return;
                }
                // A missing "networks" array, a non-object entry or a missing "class" throws here.
                // Events already added stay in the lists until the next loadAd clears them.
                try {
                    createEvents(new JSONObject(body).getJSONArray("networks"), targeting);
                } catch (JSONException e) {
                    LorlevikInternalLog.w(TAG, "Invalid response: " + e);
                    finishLoad(LorlevikErrorCode.LOAD_FAILED);
                    return;
                }
                mIndex = -1;
                loadNext();
            }

            @Override
            public void onFailure() {
                finishLoad(LorlevikErrorCode.LOAD_FAILED);
            }
        });
    }

    /**
     * Creates each network's custom event through its public constructor, adding
     * all_zone_ids_processed: the zone_ids of every entry of the same class, comma-joined.
     */
    private void createEvents(JSONArray networks, @Nullable LorlevikAdRequestTargeting targeting)
            throws JSONException {
        // Two passes: the first gathers every entry's params and groups zone_ids by class, and the
        // second needs those complete groups before it builds events. Example: A{zone_id:1},
        // B{zone_id:2}, A{zone_id:3} give both A entries "1,3" and the B entry "2".
        final List<String> classNames = new ArrayList<>();
        final List<Map<String, String>> paramsList = new ArrayList<>();
        final Map<String, List<String>> zoneIdsByClass = new HashMap<>();
        for (int i = 0; i < networks.length(); i++) {
            final JSONObject network = networks.getJSONObject(i);
            final String className = network.getString("class");
            // params is optional; each of its values is read with getString, which accepts numbers
            // and booleans as strings.
            final JSONObject json = network.optJSONObject("params");
            final Map<String, String> params = new HashMap<>();
            if (json != null) {
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    final String key = keys.next();
                    params.put(key, json.getString(key));
                }
            }
            // Entries without zone_id neither add to a group nor receive all_zone_ids_processed.
            if (params.containsKey(KEY_ZONE_ID)) {
                if (!zoneIdsByClass.containsKey(className)) {
                    zoneIdsByClass.put(className, new ArrayList<String>());
                }
                zoneIdsByClass.get(className).add(params.get(KEY_ZONE_ID));
            }
            classNames.add(className);
            paramsList.add(params);
        }
        for (int i = 0; i < classNames.size(); i++) {
            final Map<String, String> params = paramsList.get(i);
            if (params.containsKey(KEY_ZONE_ID)) {
                params.put(KEY_ALL_ZONE_IDS_PROCESSED, TextUtils.join(",", zoneIdsByClass.get(classNames.get(i))));
            }
            try {
                // The subclass needs a public constructor whose parameters are exactly (Map,
                // Activity, Boolean, Boolean, Listener, LorlevikAdRequestTargeting). The boolean
                // settings are boxed to match the Boolean parameters.
                mEvents.add((LorlevikRewardedVideoCustomEvent) Class.forName(classNames.get(i))
                        .getConstructor(Map.class, Activity.class, Boolean.class, Boolean.class,
                                LorlevikRewardedVideoCustomEvent.Listener.class, LorlevikAdRequestTargeting.class)
                        .newInstance(params, mActivity, mSettings.isTestMode(), mSettings.isDebugMode(),
                                mEventListener, targeting));
                // Added only after construction succeeds, so the two lists stay aligned even when
                // an entry is skipped.
                mEventParams.add(params);
            } catch (ReflectiveOperationException | RuntimeException e) {
                LorlevikInternalLog.w(TAG, "Can't create " + classNames.get(i) + ": " + e);
            }
        }
    }

    private void loadNext() {
        mIndex++;
        // Reached when every event has failed, or when none could be built; an empty list gives
        // NO_ADS on the first call.
        if (mIndex >= mEvents.size()) {
            finishLoad(LorlevikErrorCode.NO_ADS);
            return;
        }
        mEvents.get(mIndex).load(mEventParams.get(mIndex), mActivity);
    }

    /**
     * A null code means success. Clearing mLoading here makes any later load callback fail
     * isCurrent.
     */
    private void finishLoad(@Nullable LorlevikErrorCode errorCode) {
        mLoading = false;
        if (errorCode == null) {
            mListener.onLoaded(mGroupId, mUnitId);
        } else {
            mListener.onFailedToLoad(mGroupId, mUnitId, errorCode);
        }
    }

    /**
     * 広告が読み込み済みで表示できる場合に true を返します
     */
    public boolean isAdLoaded() {
        // Also asks the event itself, so an event that is no longer LOADED after its earlier
        // onLoaded is not shown.
        return mLoadedEvent != null
                && mLoadedEvent.loadStatus() == LorlevikRewardedVideoCustomEvent.AdnetworkStatus.LOADED;
    }

    /**
     * 読み込んだ広告を表示します。表示できない場合は{@link Listener#onFailedToPlay}が呼ばれます。
     */
    @UiThread
    public void show() {
        if (isAdLoaded()) {
            mLoadedEvent.show(mActivity);
        } else {
            mListener.onFailedToPlay(mGroupId, mUnitId, LorlevikErrorCode.VIDEO_PLAY_FAILED);
        }
    }

    /**
     * Only the event at mIndex counts, and only while a load runs. Late callbacks from events
     * already passed over, or from an earlier load, are ignored.
     */
    private boolean isCurrent(LorlevikRewardedVideoCustomEvent event) {
        return mLoading && mIndex < mEvents.size() && mEvents.get(mIndex) == event;
    }

    /**
     * Hears every custom event: load results only from the one loading now, the rest only from
     * the one loaded.
     */
    private final LorlevikRewardedVideoCustomEvent.Listener mEventListener = new LorlevikRewardedVideoCustomEvent.Listener() {
        @Override
        public void onLoaded(LorlevikRewardedVideoCustomEvent event) {
            // The first success wins and the events after it are never loaded.
            if (isCurrent(event)) {
                mLoadedEvent = event;
                finishLoad(null);
            }
        }

        @Override
        public void onFailedToLoad(LorlevikRewardedVideoCustomEvent event, LorlevikErrorCode errorCode,
                                   @Nullable String adnetworkError) {
            // Failure moves straight on to the next event; the network's own error is only logged,
            // not passed to the app.
            if (isCurrent(event)) {
                LorlevikInternalLog.d(TAG, event.getName() + " failed to load: " + errorCode + " " + adnetworkError);
                loadNext();
            }
        }

        @Override
        public void onOpened(LorlevikRewardedVideoCustomEvent event) {
            // Playback callbacks from events other than the loaded one are dropped.
            if (event == mLoadedEvent) {
                mListener.onOpened(mGroupId, mUnitId);
            }
        }

        @Override
        public void onStarted(LorlevikRewardedVideoCustomEvent event) {
            if (event == mLoadedEvent) {
                mListener.onStarted(mGroupId, mUnitId);
            }
        }

        @Override
        public void onShouledReward(LorlevikRewardedVideoCustomEvent event) {
            if (event == mLoadedEvent) {
                mListener.onShouldReward(mGroupId, mUnitId);
            }
        }

        @Override
        public void onClosed(LorlevikRewardedVideoCustomEvent event) {
            if (event == mLoadedEvent) {
                mListener.onClosed(mGroupId, mUnitId);
            }
        }

        @Override
        public void onClicked(LorlevikRewardedVideoCustomEvent event) {
            if (event == mLoadedEvent) {
                mListener.onClicked(mGroupId, mUnitId);
            }
        }

        @Override
        public void onFailedToPlay(LorlevikRewardedVideoCustomEvent event, LorlevikErrorCode errorCode,
                                   @Nullable String adnetworkError) {
            if (event == mLoadedEvent) {
                mListener.onFailedToPlay(mGroupId, mUnitId, errorCode);
            }
        }
    };
}
