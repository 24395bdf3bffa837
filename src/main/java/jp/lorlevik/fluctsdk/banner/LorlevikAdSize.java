/*
 * Lists the ad sizes a banner view can request, each with its width and height in dp, a
 * description and the id strings that select it; fromId maps such a string back to its constant.
 */
package jp.lorlevik.fluctsdk.banner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

/**
 * アドネットワーク向け広告の表示サイズ
 */
public enum LorlevikAdSize {
    BANNER(new String[]{"BANNER", "320x50"}, "Banner", 320, 50),
    MEDIUM_RECTANGLE(new String[]{"MEDIUM_RECTANGLE", "300x250"}, "IAB Medium Rectangle", 300, 250);

    @Nullable
    public final Integer widthInDp;
    @Nullable
    public final Integer heightInDp;

    @NonNull
    private final String description;

    @NonNull
    final String[] ids;

    LorlevikAdSize(@NonNull String[] ids, @NonNull String description,
                @Nullable Integer widthInDp, @Nullable Integer heightInDp) {
        this.ids = ids;
        this.description = description;
        this.widthInDp = widthInDp;
        this.heightInDp = heightInDp;
    }

    /**
     * Scans the constants in declaration order and returns the first whose ids contain the string
     * by exact, case-sensitive equality, e.g. "300x250" or "MEDIUM_RECTANGLE" gives
     * MEDIUM_RECTANGLE; any other string gives null.
     */
    @Nullable
    public static LorlevikAdSize fromId(@NonNull String id) {
        for (LorlevikAdSize size : values()) {
            if (Arrays.asList(size.ids).contains(id)) {
                return size;
            }
        }
        return null;
    }
}
