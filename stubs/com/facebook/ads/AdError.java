// Stand-in for the Audience Network SDK (stubs/): there is no ad network here, so no ad ever fills.
package com.facebook.ads;

public class AdError {
}
