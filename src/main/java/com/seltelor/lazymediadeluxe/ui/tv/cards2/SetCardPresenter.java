/*
 * Card presenter for movie sets. BaseCardPresenter calls createCardView once per view holder and
 * bind for each SetItem, so the mode given here decides the layout of every set card.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards2;

import android.app.Activity;
import android.content.Context;

import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.ui.tv.cards.SetCardView;
import com.seltelor.lazymediadeluxe.ui.tv.cards.SetItem;

/**
 * Shows a movie set (SET, SetItem) on a SetCardView.
 */
public class SetCardPresenter extends BaseCardPresenter<SetCardView, SetItem> {
    private final ViewMode mode;

    public SetCardPresenter(Activity context, ViewMode mode) {
        // With a null listener, BaseCardPresenter adds no long-click handler.
        super(context, null);
        this.mode = mode;
    }

    @Override
    protected SetCardView createCardView(Context context) {
        return new SetCardView(context, mode);
    }

    @Override
    protected void bind(SetCardView card, SetItem item) {
        card.bind(item);
    }
}
