/*
 * Immutable id pair whose values AdViewDelegate sends as the group_id and unit_id query
 * parameters. Either may be null, and nothing here checks them.
 */
package jp.lorlevik.fluctsdk.banner.a;

import androidx.annotation.Nullable;

/**
 * 広告枠グループIDと広告枠IDの組。広告サーバーにはこの広告枠の広告を求めます。
 */
public final class AdIdentifier {
    @Nullable
    public final String groupId;
    @Nullable
    public final String unitId;

    public AdIdentifier(@Nullable String groupId, @Nullable String unitId) {
        this.groupId = groupId;
        this.unitId = unitId;
    }
}
