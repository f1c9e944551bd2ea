/*
 * Replaces the shared interstitial ad with a new one built for the given context, then starts
 * loading it.
 */
package com.brivelio.photocollege;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

public class AdManager extends AdHolder {

    public static void loadInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.loadAd();
    }
}
