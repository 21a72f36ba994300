/* Stand-in for the ad SDK (ad services are not rebuilt here): it delivers no ads. See README, "Stand-ins". */
package com.appnext.appnextsdk.API;

public class AppnextAdRequest {
    public AppnextAdRequest setCount(int count) {
        return this;
    }
}
