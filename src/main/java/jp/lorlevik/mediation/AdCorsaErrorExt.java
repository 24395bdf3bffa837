/*
 * Two error values, each with an adnetworkError string equal to its own constant name, so the
 * reported text names the case.
 */
package jp.lorlevik.mediation;

/**
 * adnetworkError is the string reported to the listener next to the LorlevikErrorCode, for AdCorsa
 * failures that carry no GlossomAds error of their own.
 */
enum AdCorsaErrorExt {
    // オリジナルコード
    PRELOAD_NOT_COMPLETED("PRELOAD_NOT_COMPLETED"),

    // オリジナルコード
    CANT_SHOW("CANT_SHOW");

    public final String adnetworkError;

    AdCorsaErrorExt(String adnetworkError) {
        this.adnetworkError = adnetworkError;
    }
}
