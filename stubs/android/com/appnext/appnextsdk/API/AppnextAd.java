/* Stand-in for the ad SDK (ad services are not rebuilt here): it delivers no ads. See README, "Stand-ins". */
package com.appnext.appnextsdk.API;

public class AppnextAd {
    public String getAdTitle() { return ""; }
    public String getAdDescription() { return ""; }
    public String getCategories() { return ""; }
    public String getImageURL() { return ""; }
}
