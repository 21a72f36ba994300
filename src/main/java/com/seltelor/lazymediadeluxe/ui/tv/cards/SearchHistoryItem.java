/*
 * Describes one search-history entry under kind SEARCHHISTORY: either a query text or one of the
 * clear and order actions.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards;

import com.seltelor.lazymediadeluxe.model.ItemType;

public class SearchHistoryItem extends ItemType {

    public static enum SearchMode {
        ModeClear,
        ModeOrder,
        ModeQuery;
    }

    String query;
    SearchMode mode;

    public SearchHistoryItem(String query) {
        this(SearchMode.ModeQuery, query);
    }

    /**
     * Action entries carry no query; the card shows a string resource instead.
     */
    public SearchHistoryItem(SearchMode mode) {
        this(mode, null);
    }

    public SearchHistoryItem(SearchMode mode, String query) {
        super(ItemType.Kind.SEARCHHISTORY);
        this.mode = mode;
        this.query = query;
    }

    public SearchMode getMode() {
        return mode;
    }

    public String getQuery() {
        return query;
    }
}
