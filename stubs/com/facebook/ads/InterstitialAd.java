// Stand-in for the Facebook Audience Network SDK's InterstitialAd, not served by any registry: no
// ad ever fills, so loadAd reports an error to the listener at once.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        adListener = listener;
    }

    public void loadAd() {
        if (adListener != null) {
            adListener.onError(this, new AdError("No fill"));
        }
    }

    public void show() {
    }
}
