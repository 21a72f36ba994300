package com.seltelor.lazymediadeluxe.ui.tv.cards;

import com.seltelor.lazymediadeluxe.model.ItemType;
import com.seltelor.lazymediadeluxe.content.SourceEntry;

/**
 * Wraps a SourceEntry for a review card. Unlike the movie and person items, it is not
 * Serializable.
 */
public class ReviewItem extends ItemType {

    SourceEntry review;

    public ReviewItem(SourceEntry review) {
        super(ItemType.Kind.REVIEW);
        this.review = review;
    }

    public SourceEntry getReview() {
        return review;
    }
}
