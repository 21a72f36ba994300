/*
 * Collects ad entries from three sources into one list and hands them out in turn. The built-in
 * entries are added at once. The Appnext and StartApp entries are added whenever each SDK's
 * listener reports a batch, so the list keeps growing after construction. Each batch is also
 * passed to the optional AdLoadListener, and nextItem cycles through everything gathered so far. A
 * StartApp batch and an Appnext batch can arrive in either order. The static toTvItems wraps
 * AdItem objects for the TV card layer.
 */
package com.seltelor.lazymediadeluxe.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.model.ItemType;
import com.seltelor.lazymediadeluxe.util.ToastUtils;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;

public class AdLoader {

    private Activity activity;
    private StartAppNativeAd startAppAd;
    private AppnextAPI appnextApi;
    private ArrayList<AdItem> items;
    /**
     * Null until the first nextItem call. After that it is the position of the next item to
     * return.
     */
    private Integer index;
    private AdLoadListener listener;

    public AdLoader(Activity activity) {
        this.init(activity, null);
        this.initAds();
    }

    public AdLoader(Activity activity, AdLoadListener listener) {
        this.init(activity, listener);
        this.initAds();
    }

    /**
     * Clears the collected items and the rotation position. It does not touch the SDK objects, so
     * a later loadAds call appends to the fresh list.
     */
    public void init(Activity activity, AdLoadListener listener) {
        this.activity = activity;
        this.items = new ArrayList<>();
        this.listener = listener;
        this.index = null;
    }

    /**
     * Both SDK wrappers must exist before loadAds runs, because loadAds registers listeners on
     * them.
     */
    public void initAds() {
        startAppAd = new StartAppNativeAd(activity);
        appnextApi = new AppnextAPI(activity, "YOUR_APPNEXT_PLACEMENT_ID");
        loadAds();
    }

    /**
     * Static and unrelated to any loader instance. It sets up the StartApp SDK for the given
     * activity and turns off its splash ad.
     */
    public static void initSdk(Activity activity) {
        StartAppSDK.init(activity, "YOUR_STARTAPP_APP_ID", false);
        StartAppAd.disableSplash();
    }

    /**
     * Every call appends to the shared list. The listener receives only the batch that was just
     * added, never the whole list, so calling this twice stores duplicates.
     */
    public void loadAds() {
        // Native
        ArrayList<AdItem> natItems = createNativeItems(activity);
        items.addAll(natItems);
        if (listener != null) {
            listener.onItemsLoaded(natItems);
        }
        // Appnext
        appnextApi.setAdListener(new AppnextAPI.AppnextAdListener() {
            @Override
            public void onAdsLoaded(ArrayList<AppnextAd> ads) {
                ArrayList<AdItem> appItems = new ArrayList<AdItem>();
                for (AppnextAd a : ads) {
                    appItems.add(new AppnextAdItem(appnextApi, a));
                }
                items.addAll(appItems);
                if (listener != null) {
                    listener.onItemsLoaded(appItems);
                }
            }

            @Override
            public void onError(String errorMessage) {

            }
        });
        // Asks Appnext for up to 7 ads. The result arrives later through the listener set above.
        appnextApi.loadAds(new AppnextAdRequest().setCount(7));
        // Start
        NativeAdPreferences preferences = new NativeAdPreferences()
                .setAdsNumber(5)                // Load 5 Native Ads
                .setPrimaryImageSize(0);
        AdEventListener eventListener = new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                // Get NativeAdDetails object.
                ArrayList<AdItem> startItems = new ArrayList<AdItem>();
                // The ads come from the StartAppNativeAd object that made the request, not from
                // the Ad argument.
                ArrayList<NativeAdDetails> ads = startAppAd.getNativeAds();    // get NativeAds list
                for (NativeAdDetails ad1 : ads) {
                    startItems.add(new StartAppItem(ad1));
                }
                items.addAll(startItems);
                if (listener != null) {
                    listener.onItemsLoaded(startItems);
                }
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {

            }
        };
        startAppAd.loadAd(preferences, eventListener);
    }

    /**
     * Builds the single built-in entry from string and drawable resources. It has no image URL.
     */
    public ArrayList<AdItem> createNativeItems(final Context context) {
        ArrayList<AdItem> items = new ArrayList<>();
        items.add(new NativeAppItem(
                context.getString(R.string.lmdpro_title),
                context.getString(R.string.lmdpro_category),
                context.getString(R.string.lmdpro_desc),
                null,
                R.drawable.lazymediadeluxe_pro,
                new NativeAppItem.NativeAppClickListener() {
                    @Override
                    public void onClick(long id) {
                        try {
                            // Uses the loader's activity, not the context parameter, to open the
                            // link in a viewer.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mediaapp.example/index.php?controller=page&action=view&id_page=7")));
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showWarningRes(activity, R.string.lmdpro_msg);
                        }
                    }
        }));
        return items;
    }

    public boolean hasItems() {
        return items.size() > 0;
    }

    /**
     * Round-robin over the items. With 3 items, successive calls return items 0, 1 and 2 and leave
     * index at 3. The next call wraps to 0. If items were appended in between, index 3 is valid
     * and the new item is returned instead. When the list is empty the method returns null.
     */
    public AdItem nextItem() {
        AdItem res = null;
        if (index == null) { index = 0; }
        if (hasItems()) {
            if (index >= items.size()) {
                index = 0;
            }
            res = items.get(index);
            index++;
        }
        return res;
    }

    /**
     * Wraps each AdItem in the card-layer class of the same simple name, keeping the input order.
     */
    public static ArrayList<ItemType> toTvItems(ArrayList<AdItem> items) {
        ArrayList<ItemType> tvItems = new ArrayList<>();
        for(AdItem item : items) {
            tvItems.add(new com.seltelor.lazymediadeluxe.ui.tv.cards.AdItem(item));
        }
        return tvItems;
    }

    public interface AdLoadListener {
        public void onItemsLoaded(ArrayList<AdItem> items);
    }

}
