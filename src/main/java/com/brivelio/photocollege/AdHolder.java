/*
 * Keeps one shared static interstitial ad, which AdManager creates and loads.
 */
package com.brivelio.photocollege;

import com.google.android.gms.ads.InterstitialAd;

public class AdHolder {

    public static InterstitialAd interstitialAd;
}
