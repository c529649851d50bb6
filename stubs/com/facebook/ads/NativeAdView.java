// Stand-in for the Facebook Audience Network SDK's NativeAdView, not served by any registry:
// renders an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {

    public static View render(Context context, NativeAd nativeAd, Type type) {
        return new View(context);
    }

    public enum Type {
        HEIGHT_100
    }
}
