// Stand-in for the Facebook Audience Network SDK's banner AdView, not served by any registry: no ad
// ever fills, so loadAd reports an error to the listener at once.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {

    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd() {
        if (adListener != null) {
            adListener.onError(this, new AdError("No fill"));
        }
    }
}
