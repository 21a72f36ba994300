/*
 * Runs a text search on one media server and feeds the results to the search screen. setQuery
 * stores the query and restarts the loader. runSearch then resets a SearchController, starts the
 * search, and returns null, so cards reach the screen only through deliverResult in the callback.
 * Each result becomes a movie card, and when more_enabled is false a search-more action card is
 * appended. Replies for a query that has since been replaced are dropped.
 */
package com.seltelor.lazymediadeluxe.ui.tv.loaders;

import android.app.Fragment;
import android.content.AsyncTaskLoader;
import android.os.Bundle;
import androidx.leanback.widget.PresenterSelector;
import android.text.TextUtils;
import android.util.Pair;

import com.seltelor.lazymediadeluxe.model.ItemType;
import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.content.Server;
import com.seltelor.lazymediadeluxe.ui.tv.cards.ActionItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.MovieItem;
import com.seltelor.lazymediadeluxe.ui.tv.classes.SearchController;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.ContentPresenterSelector;
import com.seltelor.lazymediadeluxe.util.RxHttpClient;
import com.seltelor.mediaservices.ServerIds;
import com.seltelor.mediaservices.Services;

import java.util.ArrayList;

public class SearchLoader extends AsyncTaskLoader {

    PresenterSelector presenterSelector;
    RxHttpClient httpClient;
    SearchController searchController;

    String query;
    Server server;

    @Override
    public Object loadInBackground() {
        return runSearch();
    }

    /**
     * The "service" int in arguments picks the server; Bundle.getInt returns 0 when the key is
     * missing.
     */
    public SearchLoader(Fragment fragment, Bundle arguments) {
        super(fragment.getActivity());
        presenterSelector = new ContentPresenterSelector(fragment);
        server = Services.getServer(arguments.getInt("service"));
        httpClient = new RxHttpClient();
        searchController = new SearchController(httpClient, server, null);
    }

    /**
     * A null or empty query is ignored: the previous query stays and no load starts.
     */
    public void setQuery(String query) {
        if (!TextUtils.isEmpty(query)) {
            this.query = query;
            cancelLoad();
            forceLoad();
        }
    }

    public ArrayList<ItemType> runSearch() {
        // Reset and setKeyword run on every load, so state from the previous search is cleared
        // first.
        searchController.reset();
        searchController.setKeyword(query);
        // A reply to an older query arrives too late to be shown.
        final String asked = query;
        searchController.search(new SearchController.SearchCallback() {
            @Override
            public void onResult(ArrayList<Article> result, boolean more_enabled) {
                ArrayList<ItemType> items = new ArrayList<>();
                ServerIds.ServerId source_server = server.getSourceType();
                for (Article article : result) {
                    items.add(new MovieItem(source_server, article));
                }
                if (!more_enabled) {
                    // The action carries the server's source type ordinal and the query text.
                    items.add(new ActionItem(ActionItem.ActionType.searchmore, Pair.create(server.getSourceType().ordinal(), query)));
                }
                if (asked.equals(query)) deliverResult(items);
            }

            // An empty result delivers an empty list, so the screen can say nothing was found. A
            // failure delivers nothing.
            @Override
            public void onEmpty() {
                if (asked.equals(query)) deliverResult(new ArrayList<ItemType>());
            }

            @Override
            public void onFailure(int error) {

            }
        });
        // Results are delivered from the callbacks, not through this return value.
        return null;
    }

}
