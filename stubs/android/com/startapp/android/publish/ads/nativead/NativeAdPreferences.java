/* Stand-in for the ad SDK (ad services are not rebuilt here): it delivers no ads. See README, "Stand-ins". */
package com.startapp.android.publish.ads.nativead;

public class NativeAdPreferences {
    public NativeAdPreferences setAdsNumber(int count) {
        return this;
    }

    public NativeAdPreferences setPrimaryImageSize(int size) {
        return this;
    }
}
