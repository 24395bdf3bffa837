/*
 * Sends one GET per call to the ad server on a fresh background thread and hands the outcome back
 * on the main thread. get builds the URL from serverUrl plus a path and query, fetch does the
 * blocking HTTP work, and a Handler on the main Looper delivers exactly one of onResponse or
 * onFailure. A 204 reply becomes onResponse(null), a 200 reply becomes the body text, and any
 * other status or an IOException becomes onFailure. No state is kept between calls.
 */
package jp.lorlevik.fluctsdk;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 広告サーバーへのリクエスト
 *
 * <p>広告サーバーのアドレスはシステムプロパティ {@value #SERVER_URL_PROPERTY} で上書きできます。
 * 未設定の場合は {@value #DEFAULT_SERVER_URL} を使います。</p>
 */
public final class LorlevikAdServerClient {
    public static final String SERVER_URL_PROPERTY = "jp.lorlevik.fluctsdk.serverUrl";
    public static final String DEFAULT_SERVER_URL = "https://ad.lorlevik.jp";

    private static final String TAG = "LorlevikAdServerClient";
    /**
     * Applied separately to connecting and to reading, so a slow request can take up to about 20
     * seconds before it fails.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    /**
     * 広告サーバーの応答を受け取るコールバック。メインスレッドで呼ばれます。
     */
    public interface Callback {
        /**
         * @param body 応答の本文。広告がない場合(204)は null
         */
        @UiThread
        void onResponse(@Nullable String body);

        /**
         * サーバーに接続できない、またはサーバーがエラーを返した
         */
        @UiThread
        void onFailure();
    }

    private LorlevikAdServerClient() {
    }

    /**
     * Read on every call, so a property set at runtime affects later requests and the base URL of
     * banners.
     */
    public static String serverUrl() {
        return System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
    }

    /**
     * path に query を付けて GET し、結果をメインスレッドで callback に渡します
     */
    public static void get(@NonNull final String path, @NonNull Map<String, String> query,
                           @NonNull final Callback callback) {
        // appendPath encodes the segment. With path "banner" and query group_id=g, unit_id=u, the
        // URL becomes the server URL followed by /banner?group_id=g&unit_id=u, with parameters in
        // the map's iteration order.
        final Uri.Builder builder = Uri.parse(serverUrl()).buildUpon().appendPath(path);
        for (Map.Entry<String, String> entry : query.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        final String url = builder.build().toString();
        // Created on the calling thread but bound to the main Looper, so the callback runs on the
        // main thread whichever thread called get.
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                boolean failed = false;
                // Only IOException is turned into onFailure. A 204 leaves body null with failed
                // false, which becomes onResponse(null).
                try {
                    body = fetch(url);
                } catch (IOException e) {
                    LorlevikInternalLog.w(TAG, "Request failed: " + url + " " + e);
                    failed = true;
                }
                // Copies into final locals so the inner Runnable can capture them.
                final String result = body;
                final boolean isFailure = failed;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFailure) {
                            callback.onFailure();
                        } else {
                            callback.onResponse(result);
                        }
                    }
                });
            }
        }).start();
    }

    @Nullable
    private static String fetch(String url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            // getResponseCode performs the request and blocks until the status line arrives or a
            // timeout fires.
            final int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_NO_CONTENT) {
                return null;
            }
            if (status != HttpURLConnection.HTTP_OK) {
                // Thrown so that get's catch reports any status other than 200 or 204 as
                // onFailure.
                throw new IOException("HTTP " + status);
            }
            final InputStream in = connection.getInputStream();
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            // Reads in 4 KB chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Decodes as UTF-8 whatever charset the response headers name.
            return out.toString("UTF-8");
        } finally {
            // Runs on every path, including the 204 return and the thrown error.
            connection.disconnect();
        }
    }
}
