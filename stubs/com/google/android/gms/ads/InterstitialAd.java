// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads); ad services are not
// rebuilt: the ad never loads, so its listener is never told and it is never shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd() {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
