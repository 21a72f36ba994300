/*
 * Feeds search results from a SearchController into a Leanback adapter one page at a time. A
 * trailing LoadingItem's callback posts loadRunnable. Each result page appends movie cards,
 * possibly one ad and a new loading item, while an empty result removes the loading item and a
 * failure swaps it for an error item. loadingIndex tracks the state item so it can be removed
 * after new cards are appended.
 */
package com.seltelor.lazymediadeluxe.ui.tv.classes;

import android.os.Handler;
import androidx.leanback.widget.ArrayObjectAdapter;

import com.seltelor.lazymediadeluxe.ads.AdLoader;
import com.seltelor.lazymediadeluxe.model.ItemType;
import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.ui.tv.cards.AdItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.LoadingItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.MovieItem;
import com.seltelor.mediaservices.ServerIds;

import java.util.ArrayList;

public class SearchPager {

    private ArrayObjectAdapter adapter;
    private SearchController searchController;
    Handler handler;
    Integer loadingIndex;
    AdLoader adLoader;

    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            searchController.search(new SearchController.SearchCallback() {
                @Override
                public void onResult(ArrayList<Article> items, boolean isLastPage) {
                    // Every article becomes a MovieItem, whatever its type.
                    ServerIds.ServerId sourceType = searchController.getSource().getSourceType();
                    if (items.size() > 0) {
                        for (Article article : items) {
                            adapter.add(new MovieItem(sourceType, article));
                        }
                        // Removed after appending: the stored index still points at the old
                        // loading item, because only appends happened after it.
                        removeStateRow();
                        if (adLoader != null && adLoader.hasItems()) {
                            com.seltelor.lazymediadeluxe.ads.AdItem item = adLoader.nextItem();
                            if (item != null)
                                adapter.add(new AdItem(item));
                        }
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
            });
        }
    };

    /**
     * Starts with a loading item, so the first page loads when that item's callback runs. A null
     * ad loader means no ads.
     */
    public SearchPager(ArrayObjectAdapter adapter, SearchController sc, AdLoader adLoader) {
        this.adapter = adapter;
        this.searchController = sc;
        this.handler = new Handler();
        loadingIndex = null;
        this.adLoader = adLoader;
        addStateRow(LoadingItem.State.LOADING);
    }

    /**
     * Records the new item's position for removeStateRow. Posting through the handler puts the
     * load off until a later pass of the handler's thread.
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
     * Guards against an out-of-range or stale index and removes only a LoadingItem.
     */
    private void removeStateRow() {
        if ((adapter.size() > 0) && (loadingIndex != null) && (loadingIndex < adapter.size())) {
            ItemType item = (ItemType)adapter.get(loadingIndex);
            if (item instanceof LoadingItem)
                adapter.removeItems(loadingIndex, 1);
        }
    }

}
