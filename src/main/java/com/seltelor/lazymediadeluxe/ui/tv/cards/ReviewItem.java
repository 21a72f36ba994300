package com.seltelor.lazymediadeluxe.ui.tv.cards;

import com.seltelor.lazymediadeluxe.model.ItemType;
import com.seltelor.lazymediadeluxe.content.Review;

/**
 * Wraps a Review for a review card. Unlike the movie and person items, it is not
 * Serializable.
 */
public class ReviewItem extends ItemType {

    Review review;

    public ReviewItem(Review review) {
        super(ItemType.Kind.REVIEW);
        this.review = review;
    }

    public Review getReview() {
        return review;
    }
}
