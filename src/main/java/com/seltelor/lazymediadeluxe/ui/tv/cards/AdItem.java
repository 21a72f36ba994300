package com.seltelor.lazymediadeluxe.ui.tv.cards;

import android.content.Context;

import com.seltelor.lazymediadeluxe.model.ItemType;

/**
 * Presents an Advertisement as an item of kind AD. Every getter delegates to the wrapped ad, so it
 * must not be null.
 */
public class AdItem extends ItemType {
    private com.seltelor.lazymediadeluxe.ads.AdItem ad;

    public AdItem(com.seltelor.lazymediadeluxe.ads.AdItem ad) {
        super(Kind.AD);
        this.ad = ad;
    }

    public String getTitle() {
        return ad.getName();
    }

    public String getSubtitle() {
        return ad.getTitle();
    }

    public String getDetail() {
        return ad.getCategory();
    }

    public String getThumbUrl() {
        return ad.getDescription();
    }

    public String getExtraInfo() {
        return ad.getImageUrl();
    }

    public Integer getYear() {
        return ad.getIconRes();
    }

    public void openAdDetail(Context context, AdCardView impression) {
        ad.onImpression(context, impression);
    }

    public void loadAd(Context context) {
        ad.onClick(context);
    }
}
