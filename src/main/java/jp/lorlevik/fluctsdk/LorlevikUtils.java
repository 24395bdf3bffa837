/*
 * Shared static helpers for the SDK; objectsEquals backs the nullable field comparisons in
 * LorlevikAdRequestTargeting.equals.
 */
package jp.lorlevik.fluctsdk;

import androidx.annotation.Nullable;

/**
 * SDK 内部のユーティリティ
 */
public final class LorlevikUtils {
    private LorlevikUtils() {
    }

    /**
     * null-safe equality, for devices that lack {@code java.util.Objects} (API 19 and up).
     */
    public static boolean objectsEquals(@Nullable Object a, @Nullable Object b) {
        return (a == b) || (a != null && a.equals(b));
    }
}
