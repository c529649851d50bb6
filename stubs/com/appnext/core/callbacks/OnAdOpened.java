// Stand-in for the Appnext SDK's OnAdOpened callback, not served by any registry.
package com.appnext.core.callbacks;

public interface OnAdOpened {
    void adOpened();
}
