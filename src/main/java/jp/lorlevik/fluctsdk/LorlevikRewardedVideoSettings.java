/*
 * Holds the immutable test and debug flags for rewarded video, built through Builder and passed
 * along as a Parcelable. LorlevikRewardedVideo reads both flags when it builds each network's
 * custom event. The Parcel form is two ints, test first and debug second.
 */
package jp.lorlevik.fluctsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 動画リワード広告の設定
 *
 * <p>{@link Builder}で生成します。GMA のメディエーションでは mediation extras の "settings" に
 * 設定して渡します。</p>
 */
public final class LorlevikRewardedVideoSettings implements Parcelable {
    private final boolean testMode;
    private final boolean debugMode;

    private LorlevikRewardedVideoSettings(boolean testMode, boolean debugMode) {
        this.testMode = testMode;
        this.debugMode = debugMode;
    }

    /**
     * テストモードの場合に true を返します。各アドネットワークにテスト広告を求めます。
     */
    public boolean isTestMode() {
        return testMode;
    }

    /**
     * デバッグモードの場合に true を返します。各アドネットワークのログを増やします。
     */
    public boolean isDebugMode() {
        return debugMode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is part of the format; createFromParcel reads the ints back in the same order.
        dest.writeInt(testMode ? 1 : 0);
        dest.writeInt(debugMode ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LorlevikRewardedVideoSettings> CREATOR = new Creator<LorlevikRewardedVideoSettings>() {
        @Override
        public LorlevikRewardedVideoSettings createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first int read becomes testMode and
            // the second debugMode.
            return new LorlevikRewardedVideoSettings(in.readInt() != 0, in.readInt() != 0);
        }

        @Override
        public LorlevikRewardedVideoSettings[] newArray(int size) {
            return new LorlevikRewardedVideoSettings[size];
        }
    };

    /**
     * {@link LorlevikRewardedVideoSettings}の生成クラス。初期値はどちらも false です。
     */
    public static final class Builder {
        /**
         * A Builder can be reused: build copies the current flags into a new instance each time.
         */
        private boolean testMode;
        private boolean debugMode;

        public Builder testMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public Builder debugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public LorlevikRewardedVideoSettings build() {
            return new LorlevikRewardedVideoSettings(testMode, debugMode);
        }
    }
}
