// Stand-in for the Tapjoy SDK (com.tapjoy): a plain replacement with only the members this project calls; an app uses the real SDK.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

public final class Tapjoy {
    private static volatile boolean connected;

    private Tapjoy() {
    }

    /**
     * Unlike the real SDK, no server is contacted: any non-empty key connects, on a new thread.
     */
    public static void connect(Context context, final String sdkKey, Hashtable<String, Object> flags, final TJConnectListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (sdkKey != null && !sdkKey.isEmpty()) {
                    connected = true;
                    listener.onConnectSuccess();
                } else {
                    listener.onConnectFailure();
                }
            }
        }).start();
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setDebugEnabled(boolean enabled) {
    }

    public static void setActivity(Activity a) {
    }

    public static String getVersion() {
        return "12.10.0-stand-in";
    }

    public static TJPlacement getLimitedPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }
}
