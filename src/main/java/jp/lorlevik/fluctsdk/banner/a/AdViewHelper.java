/*
 * Picks the style resource for reading an ad view's XML attributes: a nonzero defStyleRes from the
 * caller wins, otherwise the view's default given to the constructor is used.
 * obtainStyledAttributes reads the attributes with that style. applyAttributes then passes the
 * same resolved style to the platform's inspector-data call, so both calls should get the same
 * arguments. The caller owns the returned TypedArray and must recycle it.
 */
package jp.lorlevik.fluctsdk.banner.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

/**
 * 広告Viewの XML 属性の読み込み
 */
public final class AdViewHelper {
    @StyleRes
    private final int defaultStyleRes;

    /**
     * @param defaultStyleRes 呼び出し元が defStyleRes を渡さない(0)場合に使う、View自身の既定スタイル
     */
    public AdViewHelper(@StyleRes int defaultStyleRes) {
        this.defaultStyleRes = defaultStyleRes;
    }

    @StyleRes
    private int resolve(@StyleRes int defStyleRes) {
        // Zero means "no style", so with a default D, resolve(0) gives D and resolve(S) gives S
        // for any nonzero S.
        return defStyleRes != 0 ? defStyleRes : defaultStyleRes;
    }

    /**
     * View の属性を読み込みます。使い終わったら recycle してください。
     */
    @NonNull
    public TypedArray obtainStyledAttributes(@NonNull Context context, @Nullable AttributeSet attrs,
                                             @NonNull int[] styleable, int defStyleAttr, @StyleRes int defStyleRes) {
        return context.obtainStyledAttributes(attrs, styleable, defStyleAttr, resolve(defStyleRes));
    }

    /**
     * 読み込んだ属性を、対応する端末(API 29 以上)ではレイアウト検査用に View に保存します
     */
    public void applyAttributes(@NonNull View view, @NonNull Context context, @NonNull int[] styleable,
                                @Nullable AttributeSet attrs, @NonNull TypedArray typedArray,
                                int defStyleAttr, @StyleRes int defStyleRes) {
        // saveAttributeDataForStyleable exists only from API 29, so older devices skip it and lose
        // only layout-inspector data.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.saveAttributeDataForStyleable(context, styleable, attrs, typedArray, defStyleAttr,
                    resolve(defStyleRes));
        }
    }
}
