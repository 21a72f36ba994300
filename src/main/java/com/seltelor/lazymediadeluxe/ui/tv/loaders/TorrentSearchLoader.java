/*
 * Runs a torrent query against every TorrentSource and returns one list: primary hits first, then
 * secondary hits, each group sorted by the user's torrent order preference. setQuery stores the
 * trimmed query and restarts the load. loadInBackground fills two cached lists from all sources.
 * deliver re-sorts those caches, so a changed order preference is applied without searching again.
 */
package com.seltelor.lazymediadeluxe.ui.tv.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.ui.tv.cards.TorrentRow;
import com.seltelor.lazymediadeluxe.ui.tv.classes.TorrentSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TorrentSearchLoader extends AsyncTaskLoader<ArrayList<TorrentRow>> {


    String searchQuery;
    Context context;

    /**
     * Replaced on each collectAll and read by getSortedResults; both stay null until the first
     * load runs.
     */
    ArrayList<TorrentRow> primaryResults;
    ArrayList<TorrentRow> secondaryResults;

    public TorrentSearchLoader(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public ArrayList<TorrentRow> loadInBackground() {
        return collectAll();
    }

    /**
     * A null or empty title is ignored, so any running or finished load is left as it is.
     */
    public void setQuery(String searchTitle) {
        if (!TextUtils.isEmpty(searchTitle)){
            searchQuery = searchTitle.trim();
            cancelLoad();
            forceLoad();
        }
    }

    public void deliver() {
        deliverResult(getSortedResults());
    }

    public ArrayList<TorrentRow> getSortedResults() {
        // Copies are sorted, so the caches keep source order for a later re-sort with a different
        // comparator.
        ArrayList<TorrentRow> primary = primaryResults != null ? new ArrayList<TorrentRow>(primaryResults) : new ArrayList<TorrentRow>();
        ArrayList<TorrentRow> secondary = secondaryResults != null ? new ArrayList<TorrentRow>(secondaryResults) : new ArrayList<TorrentRow>();
        // A null comparator leaves both groups in the order the sources returned them.
        Comparator<TorrentRow> comparator = AppPreferences.getTorrentOrder(context).getComparator();
        if (comparator != null) {
            if (primary != null) Collections.sort(primary, comparator);
            if (secondary != null) Collections.sort(secondary, comparator);
        }
        return merge(primary, secondary);
    }

    public ArrayList<TorrentRow> collectAll(){
        primaryResults = new ArrayList<TorrentRow>();
        secondaryResults = new ArrayList<TorrentRow>();
        // Sources are queried one after another on the loader thread; a null pair or a null half
        // is skipped.
        for (TorrentSource sc : TorrentSource.values()) {
            Pair<ArrayList<TorrentRow>, ArrayList<TorrentRow>> result = sc.search(context, searchQuery);
            if (result != null) {
                if (result.first != null) primaryResults.addAll(primaryResults.size(), result.first);
                if (result.second != null) secondaryResults.addAll(secondaryResults.size(), result.second);
            }
        }
        return getSortedResults();
    }

    /**
     * Order is kept: every entry of the first list comes before any entry of the second, and a
     * null list counts as empty.
     */
    public ArrayList<TorrentRow> merge(ArrayList<TorrentRow> first, ArrayList<TorrentRow> second){
        ArrayList<TorrentRow> results = new ArrayList<TorrentRow>();
        if(first != null) results.addAll(results.size(), first);
        if(second != null) results.addAll(results.size(), second);
        return results;
    }

}
