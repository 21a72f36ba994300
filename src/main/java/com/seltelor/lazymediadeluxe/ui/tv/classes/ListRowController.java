/*
 * Drives one Leanback row that pages through a ListController. The adapter ends with a LoadingItem
 * whose callback, when run, posts loadRunnable to the handler to fetch the next page. Each
 * delivered page appends cards, possibly one ad and a fresh loading item. An empty or repeated
 * page removes the loading item, which ends paging, and a failure swaps it for an error item that
 * retryIfError turns back into a loading item. The parameter setters merge default and user values
 * into mergedParams and reload from the first page.
 */
package com.seltelor.lazymediadeluxe.ui.tv.classes;

import android.content.Context;
import android.os.Handler;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;

import com.seltelor.lazymediadeluxe.BaseApplication;
import com.seltelor.lazymediadeluxe.ads.AdLoader;
import com.seltelor.lazymediadeluxe.model.ItemType;
import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.content.FilterOption;
import com.seltelor.lazymediadeluxe.content.ListConfig;
import com.seltelor.lazymediadeluxe.content.ParamMap;
import com.seltelor.lazymediadeluxe.content.Selection;
import com.seltelor.lazymediadeluxe.ui.tv.cards.AdItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.LoadingItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.MovieItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.SetItem;
import com.seltelor.lazymediadeluxe.util.AccountVerifier;
import com.seltelor.lazymediadeluxe.util.StringUtils;
import com.seltelor.mediaservices.ServerIds;

import java.util.ArrayList;

public class ListRowController {

    ArrayObjectAdapter adapter;
    private ListController controller;
    /**
     * Ad source; it stays null unless the account verifier reports the account as not verified,
     * and then one ad may follow each page.
     */
    AdLoader settings;
    /**
     * Position of the most recent state item, used by removeStateRow; it is null until one is
     * added.
     */
    Integer loadingIndex;
    Handler handler;
    /**
     * defaultParams comes from setDefaultParams and userParams holds the primary pager value.
     * mergedParams combines the two and is what each load receives.
     */
    ParamMap defaultParams;
    ParamMap userParams;
    ParamMap mergedParams;

    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            controller.load(new ListController.ListCallback() {
                @Override
                public void onResult(ArrayList<Article> items) {
                    ServerIds.ServerId sourceType = controller.getSelection().getSource().getSourceType();
                    if (items.size() > 0) {
                        ItemType item;
                        for (Article article : items) {
                            item = null;
                            // Only cover and set articles become cards; articles of any other type
                            // are dropped.
                            switch (article.getType()) {
                                case cover:
                                    item = new MovieItem(sourceType, article);
                                    break;
                                case set:
                                    item = new SetItem(article, controller.getSelection());
                                default:
                                    break;
                            }
                            if (item != null)
                                adapter.add(item);
                        }
                        // Removed after the new cards are appended: loadingIndex still points at
                        // the old loading item, because only appends happened after it.
                        removeStateRow();
                        if (settings != null && settings.hasItems()) {
                            com.seltelor.lazymediadeluxe.ads.AdItem ad = settings.nextItem();
                            if (ad != null)
                                adapter.add(new AdItem(ad));
                        }
                        // A new loading item at the end keeps paging going, and its position
                        // becomes the new loadingIndex.
                        addStateRow(LoadingItem.State.LOADING);
                    }
                    else removeStateRow();
                }

                @Override
                public void onFailure(int errId) {
                    removeStateRow();
                    addStateRow(LoadingItem.State.ERROR);
                }

                @Override
                public void onEmpty() {
                    removeStateRow();
                }
            }, mergedParams);
        }
    };

    /**
     * Appends a LOADING item after whatever the adapter already holds, such as the selection card
     * from createRow. userParams starts with the primary pager's first value, but mergedParams
     * stays empty until applyParams runs, so the first load uses no user or default values.
     */
    public ListRowController(ArrayObjectAdapter adapter, ListController controller, AdLoader loadFilter) {
        this.adapter = adapter;
        this.controller = controller;
        this.handler = new Handler();
        loadingIndex = null;
        // Ads are turned on only in onNotVerified; onVerified leaves settings null.
        AccountVerifier.verifyAccount(BaseApplication.getAppContext(), new AccountVerifier.VerifyCallback() {
            @Override
            public void onVerified(String result) {

            }

            @Override
            public void onNotVerified() {
                settings = loadFilter;
            }
        });
        defaultParams = new ParamMap();
        userParams = controller.getDefaultParams(BaseApplication.getAppContext());
        mergedParams = new ParamMap();
        addStateRow(LoadingItem.State.LOADING);
    }

    public static Row createRow(PresenterSelector presenterSelector, String title, ListController controller, AdLoader loadFilter) {
        ArrayObjectAdapter result = new ArrayObjectAdapter(presenterSelector);
        result.add(controller.createSource());
        ListRowController rc = new ListRowController(result, controller, loadFilter);
        return new ListControllerRow(new HeaderItem(title), rc);
    }

    public ArrayObjectAdapter getAdapter() {
        return adapter;
    }

    /**
     * The item's callback posts loadRunnable instead of running it, so the load starts on a later
     * pass of the handler's thread.
     */
    private void addStateRow(LoadingItem.State state) {
        LoadingItem item = new LoadingItem(state, LoadingItem.Kind.MOVIE, new LoadingItem.Callback() {
            @Override
            public void run() {
                handler.post(loadRunnable);
            }
        });
        adapter.add(item);
        loadingIndex = adapter.size() - 1;
        adapter.notifyArrayItemRangeChanged(loadingIndex, 1);
    }

    /**
     * Acts only when the last adapter item is an error state item; replacing it with a loading
     * item lets that item's callback start the load again.
     */
    public void retryIfError() {
        ItemType item = getLastItem();
        if (item != null && item instanceof LoadingItem) {
            LoadingItem lItem = (LoadingItem)item;
            if (lItem.getState() == LoadingItem.State.ERROR) {
                removeStateRow();
                addStateRow(LoadingItem.State.LOADING);
            }
        }
    }

    /**
     * Removes the item only when the stored index is in range and still holds a LoadingItem, so a
     * stale index after a clear removes nothing.
     */
    private void removeStateRow() {
        if ((adapter.size() > 0) && (loadingIndex != null) && (loadingIndex < adapter.size())) {
            ItemType item = (ItemType)adapter.get(loadingIndex);
            if (item instanceof LoadingItem)
                adapter.removeItems(loadingIndex, 1);
        }
    }

    private ItemType getLastItem() {
        int i = adapter.size() > 0 ? adapter.size() - 1 : -1;
        return i == -1 ? null : (ItemType)adapter.get(i);
    }

    /**
     * Clears every item, including the selection card from createRow, and resets paging so the
     * next load rebuilds its parameters from the first page.
     */
    public void reload() {
        adapter.clear();
        controller.reset();
        addStateRow(LoadingItem.State.LOADING);
    }

    /**
     * User values go in last, so they override defaults on the same key. reload is needed because
     * ListController reads parameters only after a reset.
     */
    public void applyParams() {
        mergedParams.clear();
        mergedParams.putAll(defaultParams);
        mergedParams.putAll(userParams);
        reload();
    }

    /**
     * Joins the secondary pager labels taken from defaultParams and the primary label taken from
     * userParams with " • ".
     */
    public String getSubtitle(Context context) {
        return StringUtils.joinNonEmpty(" • ", new String[] { controller.joinParamValues(context, defaultParams), controller.getPrimaryValue(context, userParams) });
    }

    // Getter / Setter
    public ParamMap getDefaultParams() {
        return defaultParams;
    }

    public void setDefaultParams(ParamMap defaultParams) {
        this.defaultParams = defaultParams;
        applyParams();
    }

    /**
     * Shows the primary pager's merged value and falls back to its first option before any merge.
     * The result is empty when there is no primary pager.
     */
    public String getTitle(Context context) {
        String result = "";
        FilterOption fo = controller.getPrimaryParam();
        if (fo != null) {
            result = mergedParams.get(fo.getParam().getKey());
            if (result == null)
                result = fo.getValueAt(context, 0);
        }
        return result;
    }

    /**
     * Replaces all user values with the primary pager's new value alone. With no primary pager,
     * userParams ends up empty, and the row reloads either way.
     */
    public void setUserValue(String newValue) {
        userParams.clear();
        FilterOption fo = controller.getPrimaryParam();
        if (fo != null)
            userParams.put(fo.getParam().getKey(), newValue);
        applyParams();
    }

    public Selection getSource() {
        return controller == null ? null : controller.getSelection();
    }

    public ListConfig getPageConfig() {
        return controller == null ? null : controller.getConfig();
    }
}
