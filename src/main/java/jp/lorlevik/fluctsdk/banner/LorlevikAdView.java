/*
 * Hosts a network ad inside a FrameLayout and forwards every public call to an AdViewDelegate
 * built from a group id, a unit id, an ad size, optional targeting and an optional listener. The
 * two constructors used from code take these values directly. The XML constructors read groupId,
 * unitId and adSize from styled attributes in init and pass no targeting or listener. Attaching to
 * a window, load, unload and the three state queries all go through that one delegate, so it has
 * to be built before any of them runs.
 */
package jp.lorlevik.fluctsdk.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.banner.a.AdIdentifier;
import jp.lorlevik.fluctsdk.banner.a.AdViewDelegate;
import jp.lorlevik.fluctsdk.banner.a.AdViewHelper;

/**
 * アドネットワーク向け広告を表示するView
 *
 * <p>XMLから生成する場合は以下の属性を設定します。</p>
 * <ul>
 * <li>groupId(string)<br>
 * 広告枠グループIDを設定します。</li>
 * <li>unitId(string)<br>
 * 広告枠IDを設定します。</li>
 * <li>adSize(string)<br>
 * {@link jp.lorlevik.fluctsdk.banner.LorlevikAdSize}に記載されている広告サイズを指定する場合は、
 * 下記の値を設定してください。<br>
 * BANNER:320x50<br>
 * MEDIUM_RECTANGLE:300x250<br>
 * </li>
 * </ul>
 */
public class LorlevikAdView extends FrameLayout {
    /**
     * アドネットワーク向け広告へのコールバックインターフェース
     */
    public interface Listener {
        /**
         * 広告の読み込みに成功した時に呼ばれます
         */
        void onLoaded();

        /**
         * 広告の読み込みに失敗した時に呼ばれます
         *
         * @param error エラーの種類
         */
        void onFailedToLoad(@NonNull LorlevikErrorCode error);

        /**
         * 広告などの理由で App を離脱した時に呼ばれます
         */
        void onLeftApplication();

        /**
         * {@link LorlevikAdView#unloadAd()}が呼ばれた際に呼ばれます
         */
        void onUnloaded();
    }

    /**
     * Built with the view's default style; init uses it both to resolve the styled attributes and
     * to apply them to this view.
     */
    private final AdViewHelper viewHelper = new AdViewHelper(R.style.Widget_Lorlevik_LorlevikAdView);

    /**
     * Set once by whichever constructor runs; the one- and two-argument constructors reach it
     * through the three-argument one and init.
     */
    @NonNull
    private AdViewDelegate delegate;


    /**
     * Takes the ad size as a raw string, in the same form the adSize XML attribute accepts, and
     * hands it to the delegate unchanged.
     */
    public LorlevikAdView(@NonNull Context context, @NonNull String groupId, @NonNull String unitId,
                       @NonNull String adSize, @Nullable LorlevikAdRequestTargeting targeting, @Nullable Listener listener) {
        super(context);

        final AdIdentifier adIdentifier = new AdIdentifier(groupId, unitId);
        delegate = new AdViewDelegate(this, groupId, unitId, adSize, targeting, listener,
                adIdentifier);
    }

    /**
     * Same as the string-size constructor, but the size is a LorlevikAdSize constant chosen in
     * code.
     */
    public LorlevikAdView(@NonNull Context context, @NonNull String groupId, @NonNull String unitId,
                       @NonNull LorlevikAdSize size, @Nullable LorlevikAdRequestTargeting targeting, @Nullable Listener listener) {
        super(context);

        final AdIdentifier adIdentifier = new AdIdentifier(groupId, unitId);
        delegate = new AdViewDelegate(this, groupId, unitId, size,
                targeting, listener, adIdentifier);
    }

    public LorlevikAdView(@NonNull final Context context) {
        this(context, null);
    }

    public LorlevikAdView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LorlevikAdView(@NonNull final Context context, @Nullable final AttributeSet attrs,
                       final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(21)
    public LorlevikAdView(@NonNull final Context context, @Nullable final AttributeSet attrs,
                       final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Builds the delegate from the three identifying attributes, any of which is null when it is
     * absent from the XML, with no targeting and no listener. The TypedArray is recycled in
     * finally, so it is released even if applying the attributes or building the delegate throws.
     */
    private void init(@NonNull final Context context, @Nullable final AttributeSet attrs,
                      final int defStyleAttr, final int defStyleRes) {

        final TypedArray a = this.viewHelper.obtainStyledAttributes(context, attrs,
                R.styleable.LorlevikAdView, defStyleAttr, defStyleRes);

        try {
            this.viewHelper.applyAttributes(this, context, R.styleable.LorlevikAdView, attrs, a,
                    defStyleAttr, defStyleRes);
            final String groupId = a.getString(R.styleable.LorlevikAdView_groupId);
            final String unitId = a.getString(R.styleable.LorlevikAdView_unitId);
            final String adSize = a.getString(R.styleable.LorlevikAdView_adSize);
            final AdIdentifier adIdentifier = new AdIdentifier(groupId, unitId);

            this.delegate = new AdViewDelegate(this, groupId, unitId, adSize, null,
                    null, adIdentifier);
        } finally {
            a.recycle();
        }
    }

    /**
     * 広告が読み込み済みの場合にtrueを返します
     */
    public boolean isLoaded() {
        return this.delegate.isLoaded();
    }

    /**
     * 広告が読み込み中の場合にtrueを返します
     */
    public boolean isLoading() {
        return this.delegate.isLoading();
    }

    /**
     * viewが広告を読み込んでいない状態ならtrueを返します
     */
    public boolean isUnloaded() {
        return this.delegate.isUnloaded();
    }

    /**
     * 広告を読み込みViewに反映させます
     */
    public void loadAd() {
        this.delegate.load();
    }

    @Override
    protected void onAttachedToWindow() {
        // Calls the superclass first, as View requires, and only then notifies the delegate.
        super.onAttachedToWindow();
        this.delegate.onAttached();
    }

    /**
     * 広告の読み込みを解除します
     */
    public void unloadAd() {
        this.delegate.unload();
    }
}
