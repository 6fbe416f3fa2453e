// Stand-in for the Audience Network SDK (stubs/): there is no ad network here, so no ad ever fills.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
