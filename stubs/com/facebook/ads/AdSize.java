// Stand-in for Facebook Audience Network's AdSize (com.facebook.ads); ad services are not rebuilt.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
