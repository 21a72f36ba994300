/*
 * Card presenter for reviews. BaseCardPresenter creates one ReviewCardView per view holder and
 * passes each bound ReviewItem to bind.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards2;

import android.app.Activity;
import android.content.Context;

import com.seltelor.lazymediadeluxe.ui.tv.cards.ReviewCardView;
import com.seltelor.lazymediadeluxe.ui.tv.cards.ReviewItem;

/**
 * Shows a review (REVIEW, ReviewItem) on a ReviewCardView.
 */
public class ReviewCardPresenter extends BaseCardPresenter<ReviewCardView, ReviewItem> {

    public ReviewCardPresenter(Activity context) {
        // A null listener means review cards ignore long-clicks.
        super(context, null);
    }

    @Override
    protected ReviewCardView createCardView(Context context) {
        return new ReviewCardView(context);
    }

    @Override
    protected void bind(ReviewCardView card, ReviewItem item) {
        card.bindItem(item);
    }
}
