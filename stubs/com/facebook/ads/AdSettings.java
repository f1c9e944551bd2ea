// Stand-in for Facebook Audience Network's AdSettings (com.facebook.ads); ad services are not rebuilt.
package com.facebook.ads;

public class AdSettings {

    /**
     * The hash is ignored here; Facebook's SDK records it so that device gets test ads.
     */
    public static void addTestDevice(String deviceHash) {
    }
}
