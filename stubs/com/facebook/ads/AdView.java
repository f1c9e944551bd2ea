// Stand-in for Facebook Audience Network's banner AdView (com.facebook.ads); ad services are not
// rebuilt: an empty view whose ad never loads.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }
}
