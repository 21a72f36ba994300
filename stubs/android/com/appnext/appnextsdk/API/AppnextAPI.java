/* Stand-in for the ad SDK (ad services are not rebuilt here): it delivers no ads. See README, "Stand-ins". */
package com.appnext.appnextsdk.API;

import android.content.Context;

import java.util.ArrayList;

public class AppnextAPI {
    public interface AppnextAdListener {
        void onAdsLoaded(ArrayList<AppnextAd> ads);
        void onError(String error);
    }

    private AppnextAdListener listener;

    public AppnextAPI(Context context, String placementId) {
    }

    public void setAdListener(AppnextAdListener listener) {
        this.listener = listener;
    }

    /** No network behind this stand-in: every request ends without ads. */
    public void loadAds(AppnextAdRequest request) {
        if (listener != null) listener.onError("No ads");
    }

    public void adClicked(AppnextAd ad) {
    }

    public void adImpression(AppnextAd ad) {
    }
}
