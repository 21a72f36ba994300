/*
 * Adapts one Appnext ad to the AdItem interface. Text and image come straight from the ad. Clicks
 * and impressions are reported through the API that loaded it.
 */
package com.seltelor.lazymediadeluxe.ads;

import android.content.Context;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.seltelor.lazymediadeluxe.ui.tv.cards.AdCardView;

public class AppnextAdItem extends AdItem {

    /**
     * Shared with AdLoader. Click and impression reports go through this API instance, with the ad
     * passed as an argument.
     */
    AppnextAPI api;
    private AppnextAd ad;

    public AppnextAdItem(AppnextAPI api, AppnextAd ad) {
        super(AdNetwork.APPNEXT);
        this.ad = ad;
        this.api = api;
    }

    @Override
    public String getName() {
        return "AppNext";
    }

    @Override
    public String getTitle() {
        return ad.getAdTitle();
    }

    @Override
    public String getDescription() {
        return ad.getAdDescription();
    }

    @Override
    public String getCategory() {
        return ad.getCategories();
    }

    @Override
    public String getImageUrl() {
        return ad.getImageURL();
    }

    @Override
    public void onClick(Context context) {
        // The context is unused. The Appnext API handles the click for this ad itself.
        api.adClicked(ad);
    }

    @Override
    public void onImpression(Context context, AdCardView acv) {
        api.adImpression(ad);
    }
}
