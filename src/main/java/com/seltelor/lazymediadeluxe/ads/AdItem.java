/*
 * Abstract base for one ad entry shown as a TV card. Each subclass supplies text and an image from
 * its own source, and passes clicks and impressions back to that source.
 */
package com.seltelor.lazymediadeluxe.ads;

import android.content.Context;

import com.seltelor.lazymediadeluxe.ui.tv.cards.AdCardView;

public abstract class AdItem {

    private AdNetwork network;

    public AdItem(AdNetwork network) {
        this.network = network;
    }

    public abstract String getName();
    public abstract String getTitle();
    public abstract String getDescription();
    public abstract String getCategory();
    public abstract String getImageUrl();
    /**
     * Returns null unless a subclass overrides it with a drawable resource id.
     */
    public Integer getIconRes() { return null; }
    public abstract void onClick(final Context context);
    public abstract void onImpression(final Context context, final AdCardView acv);

}
