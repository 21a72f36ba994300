/*
 * Card presenter for categories. BaseCardPresenter builds one CategoryCardView per view holder and
 * passes each bound CategoryCardItem to bind.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards2;

import android.app.Activity;
import android.content.Context;

import com.seltelor.lazymediadeluxe.ui.tv.cards.CategoryCardItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.CategoryCardView;

/**
 * Shows a category (CATEGORY, CategoryCardItem) on a CategoryCardView.
 */
public class CategoryCardPresenter extends BaseCardPresenter<CategoryCardView, CategoryCardItem> {

    public CategoryCardPresenter(Activity context) {
        // With a null listener, BaseCardPresenter sets no long-click handler, so category cards
        // ignore long-clicks.
        super(context, null);
    }

    @Override
    protected CategoryCardView createCardView(Context context) {
        return new CategoryCardView(context);
    }

    @Override
    protected void bind(CategoryCardView card, CategoryCardItem item) {
        card.bind(item);
    }
}
