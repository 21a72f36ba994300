/*
 * Card presenter for movies. BaseCardPresenter creates one MovieItemCardView per view holder in
 * the constructor's mode and calls bind, which uses the card's bindItem, for each MovieItem bound.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards2;

import android.app.Activity;
import android.content.Context;

import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.ui.tv.cards.MovieItemCardView;
import com.seltelor.lazymediadeluxe.ui.tv.cards.MovieItem;

/**
 * Shows a movie (MOVIE, MOVIE_MORE; MovieItem) on a MovieItemCardView laid out by ViewMode; long-click
 * opens its options.
 */
public class MovieCardPresenter extends BaseCardPresenter<MovieItemCardView, MovieItem> {
    /**
     * Set once, and read by every createCardView call, so all cards from one presenter share a
     * layout.
     */
    private final ViewMode mode;

    public MovieCardPresenter(Activity context, ViewMode mode, OnCardLongClickListener listener) {
        // A null listener leaves movie cards with no long-click handler.
        super(context, listener);
        this.mode = mode;
    }

    @Override
    protected MovieItemCardView createCardView(Context context) {
        return new MovieItemCardView(context, mode);
    }

    @Override
    protected void bind(MovieItemCardView card, MovieItem item) {
        card.bindItem(item);
    }
}
