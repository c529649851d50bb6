// Stand-in for the Facebook Audience Network SDK's AdSize, not served by any registry.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
