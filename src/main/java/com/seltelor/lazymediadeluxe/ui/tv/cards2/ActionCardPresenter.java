package com.seltelor.lazymediadeluxe.ui.tv.cards2;

import android.app.Activity;
import android.content.Context;

import com.seltelor.lazymediadeluxe.ui.tv.cards.ActionItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.CategoryCardView2;

/**
 * Shows a history / bookmarks / search-more shortcut (ICONTEXT, ActionItem) on a CategoryCardView2.
 */
public class ActionCardPresenter extends BaseCardPresenter<CategoryCardView2, ActionItem> {

    public ActionCardPresenter(Activity context) {
        super(context, null);
    }

    @Override
    protected CategoryCardView2 createCardView(Context context) {
        return new CategoryCardView2(context);
    }

    @Override
    protected void bind(CategoryCardView2 card, ActionItem item) {
        card.bind(item);
    }
}
