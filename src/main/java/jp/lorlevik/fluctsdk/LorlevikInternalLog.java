/*
 * Routes SDK warning and debug messages to android.util.Log under the caller's tag, with nothing
 * added.
 */
package jp.lorlevik.fluctsdk;

import android.util.Log;

/**
 * SDK 内部のログ出力
 */
public final class LorlevikInternalLog {
    private LorlevikInternalLog() {
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
