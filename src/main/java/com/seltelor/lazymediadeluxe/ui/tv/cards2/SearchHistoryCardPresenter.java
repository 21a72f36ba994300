package com.seltelor.lazymediadeluxe.ui.tv.cards2;

import android.app.Activity;
import android.content.Context;

import com.seltelor.lazymediadeluxe.ui.tv.cards.SearchHistoryCardView;
import com.seltelor.lazymediadeluxe.ui.tv.cards.SearchHistoryItem;

/**
 * Shows a search history entry (SEARCHHISTORY, SearchHistoryItem) on a SearchHistoryCardView;
 * long-click opens the options of a query.
 */
public class SearchHistoryCardPresenter extends BaseCardPresenter<SearchHistoryCardView, SearchHistoryItem> {

    public SearchHistoryCardPresenter(Activity context, OnCardLongClickListener listener) {
        super(context, listener);
    }

    @Override
    protected SearchHistoryCardView createCardView(Context context) {
        return new SearchHistoryCardView(context);
    }

    @Override
    protected void bind(SearchHistoryCardView card, SearchHistoryItem item) {
        card.bindItem(item);
    }
}
