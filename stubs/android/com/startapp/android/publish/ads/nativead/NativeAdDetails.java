/* Stand-in for the ad SDK (ad services are not rebuilt here): it delivers no ads. See README, "Stand-ins". */
package com.startapp.android.publish.ads.nativead;

import android.content.Context;

public interface NativeAdDetails {
    String getTitle();
    String getDescription();
    String getCategory();
    String getImageUrl();
    void sendClick(Context context);
    void sendImpression(Context context);
}
