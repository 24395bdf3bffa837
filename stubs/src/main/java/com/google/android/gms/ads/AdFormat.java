// Stand-in for the Google Mobile Ads mediation API (com.google.android.gms.ads): a plain replacement with only the members this project calls; an app uses the real SDK.
package com.google.android.gms.ads;

/**
 * The public enum has more formats, such as NATIVE.
 */
public enum AdFormat { BANNER, INTERSTITIAL, REWARDED }
