// Stand-in for the Appnext SDK's OnAdLoaded callback, not served by any registry.
package com.appnext.core.callbacks;

public interface OnAdLoaded {
    void adLoaded(String placementId);
}
