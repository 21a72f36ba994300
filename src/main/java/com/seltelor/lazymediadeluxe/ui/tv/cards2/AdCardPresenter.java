/*
 * Card presenter for ads. BaseCardPresenter calls createCardView once per view holder and bind
 * each time an item is bound, so the mode given at construction fixes the layout of every ad card
 * this presenter creates.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards2;

import android.app.Activity;
import android.content.Context;

import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.ui.tv.cards.AdCardView;
import com.seltelor.lazymediadeluxe.ui.tv.cards.AdItem;

/**
 * Shows an ad (AD, AdItem) on an AdCardView laid out by ViewMode.
 */
public class AdCardPresenter extends BaseCardPresenter<AdCardView, AdItem> {
    private final ViewMode mode;

    public AdCardPresenter(Activity context, ViewMode mode) {
        // With a null listener, BaseCardPresenter sets no long-click handler on these cards.
        super(context, null);
        this.mode = mode;
    }

    @Override
    protected AdCardView createCardView(Context context) {
        return new AdCardView(context, mode);
    }

    @Override
    protected void bind(AdCardView card, AdItem item) {
        card.bind(item);
    }
}
