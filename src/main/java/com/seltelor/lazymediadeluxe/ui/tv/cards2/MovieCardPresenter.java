package com.seltelor.lazymediadeluxe.ui.tv.cards2;

import android.app.Activity;
import android.content.Context;

import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.ui.tv.cards.MovieCardView2;
import com.seltelor.lazymediadeluxe.ui.tv.cards.MovieItem;

/**
 * Shows a movie (MOVIE, MOVIE_MORE; MovieItem) on a MovieCardView2 laid out by ViewMode; long-click
 * opens its options.
 */
public class MovieCardPresenter extends BaseCardPresenter<MovieCardView2, MovieItem> {
    private final ViewMode mode;

    public MovieCardPresenter(Activity context, ViewMode mode, OnCardLongClickListener listener) {
        super(context, listener);
        this.mode = mode;
    }

    @Override
    protected MovieCardView2 createCardView(Context context) {
        return new MovieCardView2(context, mode);
    }

    @Override
    protected void bind(MovieCardView2 card, MovieItem item) {
        card.bindItem(item);
    }
}
