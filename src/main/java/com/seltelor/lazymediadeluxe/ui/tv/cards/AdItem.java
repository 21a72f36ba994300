/*
 * Wraps an item from the ads package as a list item of kind AD, forwarding every getter and the
 * impression and click events to the wrapped ad.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards;

import android.content.Context;

import com.seltelor.lazymediadeluxe.model.ItemType;

public class AdItem extends ItemType {
    /**
     * The wrapped ad shares this class's simple name, so it is fully qualified.
     */
    private com.seltelor.lazymediadeluxe.ads.AdItem ad;

    public AdItem(com.seltelor.lazymediadeluxe.ads.AdItem ad) {
        super(Kind.AD);
        this.ad = ad;
    }

    public String getName() {
        return ad.getName();
    }

    public String getTitle() {
        return ad.getTitle();
    }

    public String getCategory() {
        return ad.getCategory();
    }

    public String getDescription() {
        return ad.getDescription();
    }

    public String getImageUrl() {
        return ad.getImageUrl();
    }

    public Integer getIconRes() {
        return ad.getIconRes();
    }

    /**
     * The card view is passed through so the ad can tie its impression to that exact card.
     */
    public void onImpression(Context context, AdCardView card) {
        ad.onImpression(context, card);
    }

    public void onClick(Context context) {
        ad.onClick(context);
    }
}
