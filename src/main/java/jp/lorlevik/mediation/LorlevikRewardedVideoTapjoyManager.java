/*
 * Shares one Tapjoy connection across the process through a singleton. connectIfNeeded reports an
 * existing success at once, queues the listener behind a connect already under way, or starts the
 * connect itself. mConnected and mWaitingListeners are changed only under the instance lock, and
 * mWaitingListeners is non-null exactly while a connect is in flight. When Tapjoy answers,
 * finishConnect swaps out the waiting list, and the listeners are called outside the lock in the
 * order they asked.
 */
package jp.lorlevik.mediation;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;
import java.util.List;

/**
 * Tapjoy の接続管理クラス
 *
 * <p>Tapjoy への接続はプロセスで一度だけ行い、接続を求めた全ての CustomEvent に結果を伝える。
 * 接続中に求めた CustomEvent にも、その接続の結果を伝える。</p>
 */
class LorlevikRewardedVideoTapjoyManager {

    interface IConnectionListener {
        /**
         * @param alreadyConnected 求めた時点で接続済みだった場合に true
         */
        @WorkerThread
        void onConnectSuccess(boolean alreadyConnected);

        @WorkerThread
        void onConnectFailure();
    }

    private static final LorlevikRewardedVideoTapjoyManager sInstance = new LorlevikRewardedVideoTapjoyManager();

    private boolean mConnected = false;

    /**
     * Listeners waiting for the connect under way; null while no connect is under way.
     */
    @Nullable
    private List<IConnectionListener> mWaitingListeners = null;

    private LorlevikRewardedVideoTapjoyManager() {
    }

    static LorlevikRewardedVideoTapjoyManager getInstance() {
        return sInstance;
    }

    /**
     * 未接続なら Tapjoy に接続し、結果を listener に伝える。失敗した後は次の呼び出しで接続し直す。
     */
    void connectIfNeeded(@NonNull Context context, String sdkKey, @Nullable Boolean debugMode,
                         @NonNull IConnectionListener listener) {
        final boolean alreadyConnected;
        // The check and the enqueue happen under one lock, so two callers can't both see no
        // connect under way and start two connects.
        synchronized (this) {
            alreadyConnected = mConnected;
            if (!alreadyConnected) {
                final boolean connecting = mWaitingListeners != null;
                if (!connecting) {
                    mWaitingListeners = new ArrayList<>();
                }
                mWaitingListeners.add(listener);
                // A later caller only joins the list; the connect started by the first caller will
                // notify it.
                if (connecting) {
                    return;
                }
            }
        }
        // Listeners run after the lock is released, so a listener that calls back into this
        // manager is not run while holding it.
        if (alreadyConnected) {
            listener.onConnectSuccess(true);
            return;
        }
        // The debug flag, context and SDK key come from whichever caller starts the connect;
        // callers that join later have theirs ignored.
        Tapjoy.setDebugEnabled(Boolean.TRUE.equals(debugMode));
        Tapjoy.connect(context, sdkKey, null, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                for (IConnectionListener l : finishConnect(true)) {
                    l.onConnectSuccess(false);
                }
            }

            @Override
            public void onConnectFailure() {
                for (IConnectionListener l : finishConnect(false)) {
                    l.onConnectFailure();
                }
            }
        });
    }

    /**
     * Stores the result and clears the list in one locked step, so later callers either take the
     * connected path or, after a failure, start a fresh connect; returns the listeners queued for
     * this connect.
     */
    private synchronized List<IConnectionListener> finishConnect(boolean connected) {
        final List<IConnectionListener> listeners = mWaitingListeners;
        mConnected = connected;
        mWaitingListeners = null;
        return listeners;
    }
}
