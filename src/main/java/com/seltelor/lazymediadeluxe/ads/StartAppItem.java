/*
 * Adapts one StartApp native ad to the AdItem interface. It reads the fields straight from the
 * SDK's ad details. Clicks and impressions are reported back through that same details object,
 * using the caller's context.
 */
package com.seltelor.lazymediadeluxe.ads;

import android.content.Context;

import com.seltelor.lazymediadeluxe.ui.tv.cards.AdCardView;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;

public class StartAppItem extends AdItem {

    /**
     * The SDK's per-ad object. It serves both as the data source and as the target for click and
     * impression reports.
     */
    private NativeAdDetails details;

    public StartAppItem(NativeAdDetails details) {
        super(AdNetwork.STARTAPP);
        this.details = details;
    }

    @Override
    public String getName() {
        return "StartApp";
    }

    @Override
    public String getTitle() {
        return details.getTitle();
    }

    @Override
    public String getDescription() {
        return details.getDescription();
    }

    @Override
    public String getCategory() {
        return details.getCategory();
    }

    @Override
    public String getImageUrl() {
        return details.getImageUrl();
    }

    @Override
    public void onClick(Context context) {
        details.sendClick(context);
    }

    @Override
    public void onImpression(Context context, AdCardView acv) {
        // The card view is not needed here. Only the context goes to the SDK.
        details.sendImpression(context);
    }
}
