/*
 * Holds the two child-directed settings of one ad request and decides from them whether
 * child-directed delivery applies. LorlevikAdRequestTargeting owns one instance and writes its
 * package-private fields directly through its setters and its Parcel constructor. Ad networks read
 * the result through the static isChildDirectedTreatmentRequired, which accepts null. equals and
 * hashCode compare both fields, so two targetings with the same settings compare equal.
 */
package jp.lorlevik.fluctsdk;

import androidx.annotation.Nullable;

/**
 * 子供向けの配信に関する設定
 *
 * <p>{@link LorlevikAdRequestTargeting}が保持し、各アドネットワークはこの設定から
 * 子供向けの配信が必要かを判定します。</p>
 */
public final class ChildDirectedConfigs {

    /**
     * 広告の最大コンテンツレーティング
     */
    public enum MaxAdContentRating {
        /**
         * 全年齢向け。13歳未満の子供を含みます。
         */
        GENERAL(12),
        /**
         * 保護者の指導が必要
         */
        PARENTAL_GUIDANCE(null),
        /**
         * 10代向け
         */
        TEEN(null),
        /**
         * 成人向け
         */
        MATURE_AUDIENCE(null);

        /**
         * The oldest age this rating covers, or null when it sets no upper bound.
         */
        @Nullable
        public final Integer maxAge;

        MaxAdContentRating(@Nullable Integer maxAge) {
            this.maxAge = maxAge;
        }
    }

    /**
     * 子供向けのレーティング。これを最大コンテンツレーティングとする配信は子供向けとして扱います。
     */
    public static final MaxAdContentRating GOOGLE_CHILD_RATE = MaxAdContentRating.GENERAL;

    /**
     * Explicit request flag, set through LorlevikAdRequestTargeting; false unless set.
     */
    boolean childDirectedTreatmentRequired;

    /**
     * Null means no rating was given, so only the flag decides.
     */
    @Nullable
    MaxAdContentRating maxAdContentRating;

    /**
     * 子供向けの配信が必要な場合に true を返します
     *
     * @param configs 設定。null の場合は false
     */
    public static boolean isChildDirectedTreatmentRequired(@Nullable ChildDirectedConfigs configs) {
        // Either condition alone is enough. Flag false with GENERAL gives true, flag false with
        // TEEN gives false, and a null rating leaves the flag to decide.
        return configs != null
                && (configs.childDirectedTreatmentRequired || configs.maxAdContentRating == GOOGLE_CHILD_RATE);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChildDirectedConfigs)) {
            return false;
        }
        final ChildDirectedConfigs other = (ChildDirectedConfigs) o;
        // Enums are singletons, so == on the rating matches by identity and also treats two nulls
        // as equal.
        return childDirectedTreatmentRequired == other.childDirectedTreatmentRequired
                && maxAdContentRating == other.maxAdContentRating;
    }

    @Override
    public int hashCode() {
        // Example: flag true with a null rating gives 31 * 1 + 0 = 31.
        return 31 * (childDirectedTreatmentRequired ? 1 : 0)
                + (maxAdContentRating == null ? 0 : maxAdContentRating.hashCode());
    }
}
