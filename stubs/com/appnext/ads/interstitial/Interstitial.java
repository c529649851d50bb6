// Stand-in for the Appnext SDK's Interstitial, not served by any registry: no ad ever
// fills, so loadAd reports an error to the error callback at once and isAdLoaded is false.
package com.appnext.ads.interstitial;

import android.content.Context;

import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;

public class Interstitial {

    private OnAdError onAdError;

    public Interstitial(Context context, String placementId) {
    }

    public void loadAd() {
        if (onAdError != null) {
            onAdError.adError("No Ads");
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void showAd() {
    }

    public void setOnAdLoadedCallback(OnAdLoaded callback) {
    }

    public void setOnAdOpenedCallback(OnAdOpened callback) {
    }

    public void setOnAdClickedCallback(OnAdClicked callback) {
    }

    public void setOnAdClosedCallback(OnAdClosed callback) {
    }

    public void setOnAdErrorCallback(OnAdError callback) {
        onAdError = callback;
    }
}
