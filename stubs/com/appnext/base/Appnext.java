// Stand-in for the Appnext SDK's Appnext, not served by any registry: nothing to set up.
package com.appnext.base;

import android.content.Context;

public class Appnext {

    public static void init(Context context) {
    }
}
