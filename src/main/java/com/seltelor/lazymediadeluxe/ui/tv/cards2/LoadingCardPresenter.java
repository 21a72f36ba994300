package com.seltelor.lazymediadeluxe.ui.tv.cards2;

import android.app.Activity;
import android.content.Context;

import com.seltelor.lazymediadeluxe.ui.tv.cards.LoadingCardView;
import com.seltelor.lazymediadeluxe.ui.tv.cards.LoadingItem;

/**
 * Shows the loading / reload placeholder (LOADING, LoadingItem) on a LoadingCardView. A loading
 * card that comes into view asks its row for the next page; an error card waits for a click.
 */
public class LoadingCardPresenter extends BaseCardPresenter<LoadingCardView, LoadingItem> {

    public LoadingCardPresenter(Activity context) {
        super(context, null);
    }

    @Override
    protected LoadingCardView createCardView(Context context) {
        return new LoadingCardView(context);
    }

    @Override
    protected void bind(LoadingCardView card, LoadingItem item) {
        // LoadingCardView.bind inflates its layout on every call, so a reused card is emptied first.
        card.removeAllViews();
        card.bind(item);
        if (item.getState() == LoadingItem.State.LOADING) item.runCallback();
    }
}
