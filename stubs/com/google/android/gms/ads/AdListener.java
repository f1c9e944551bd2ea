// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads); ad services are not rebuilt.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
