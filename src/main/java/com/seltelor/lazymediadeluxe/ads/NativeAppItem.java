/*
 * Describes a built-in entry whose text and drawable icon are set directly rather than fetched
 * from an ad network. Clicks go to a caller-supplied listener, and impressions are not reported
 * anywhere.
 */
package com.seltelor.lazymediadeluxe.ads;

import android.content.Context;

import com.seltelor.lazymediadeluxe.ui.tv.cards.AdCardView;

public class NativeAppItem extends AdItem {

    /**
     * Not set by the constructor, so it stays 0 unless assigned directly. It is the value passed
     * to the click listener.
     */
    public long id;
    public String title;
    public String category;
    public String description;
    public String imageUrl;
    public Integer iconRes;
    private NativeAppClickListener listener;

    public NativeAppItem(String title, String category, String description, String imageUrl, Integer iconRes, NativeAppClickListener listener) {
        super(AdNetwork.NATIVEAPP);
        this.title = title;
        this.category = category;
        this.description = description;
        this.imageUrl = imageUrl;
        this.iconRes = iconRes;
        this.listener = listener;
    }

    @Override
    public String getName() {
        return "NativeApp";
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public String getImageUrl() {
        // Ignores the imageUrl given to the constructor. This item's picture is the icon resource.
        return "";
    }

    @Override
    public Integer getIconRes() {
        return iconRes;
    }

    @Override
    public void onClick(Context context) {
        // Requires a non-null listener from the constructor.
        listener.onClick(id);
    }

    @Override
    public void onImpression(Context context, AdCardView acv) {

    }

    /**
     * Package-private, so only code in the ads package can implement it.
     */
    interface NativeAppClickListener {
        public void onClick(long id);
    }
}
