// Stand-in for the AppLovin MAX SDK (stubs/): there is no ad network here, so no ad ever fills.
package com.applovin.mediation;

public class MaxError {
}
