// Stand-in for the Facebook Audience Network SDK's Ad, not served by any registry: no ad ever
// fills.
package com.facebook.ads;

public interface Ad {
}
