/*
 * Static conversions from GMA mediation values to this SDK's types, used by the GMA adapter; the
 * class has no instances.
 */
package jp.lorlevik.mediation.gma;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import jp.lorlevik.fluctsdk.ChildDirectedConfigs;

/**
 * [Lorlevik] Conversions from GMA's values to the SDK's.
 */
final class LorlevikMediationConverter {
    private LorlevikMediationConverter() {
    }

    /**
     * Return the Activity of the context.
     *
     * @param context A context.
     * @return The Activity, or null when the context is none.
     */
    @Nullable
    static Activity toActivity(@Nullable Context context) {
        // Any non-Activity context, such as an application context, gives null, and so does a null
        // context.
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * Map GMA's max ad content rating ("G", "PG", "T", "MA") to the SDK's.
     *
     * @param maxAdContentRating GMA's rating.
     * @return The SDK's rating, or null for an unknown one.
     */
    @Nullable
    static ChildDirectedConfigs.MaxAdContentRating toMaxAdContentRating(String maxAdContentRating) {
        // The rating must not be null, since a switch on a null String throws
        // NullPointerException; unlisted strings fall to null.
        switch (maxAdContentRating) {
            case "G":
                // "G" maps to GOOGLE_CHILD_RATE, the rating that ChildDirectedConfigs treats as
                // requiring child-directed treatment in the targeting test.
                return ChildDirectedConfigs.GOOGLE_CHILD_RATE;
            case "PG":
                return ChildDirectedConfigs.MaxAdContentRating.PARENTAL_GUIDANCE;
            case "T":
                return ChildDirectedConfigs.MaxAdContentRating.TEEN;
            case "MA":
                return ChildDirectedConfigs.MaxAdContentRating.MATURE_AUDIENCE;
            default:
                return null;
        }
    }
}
