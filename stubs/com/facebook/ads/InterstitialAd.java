// Stand-in for Facebook Audience Network's InterstitialAd (com.facebook.ads); ad services are not
// rebuilt: the ad never loads, so it is never shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
