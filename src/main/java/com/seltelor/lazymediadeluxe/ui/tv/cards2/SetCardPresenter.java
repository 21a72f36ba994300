package com.seltelor.lazymediadeluxe.ui.tv.cards2;

import android.app.Activity;
import android.content.Context;

import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.ui.tv.cards.MovieCardView;
import com.seltelor.lazymediadeluxe.ui.tv.cards.SetItem;

/**
 * Shows a movie set (SET, SetItem) on a MovieCardView.
 */
public class SetCardPresenter extends BaseCardPresenter<MovieCardView, SetItem> {
    private final ViewMode mode;

    public SetCardPresenter(Activity context, ViewMode mode) {
        super(context, null);
        this.mode = mode;
    }

    @Override
    protected MovieCardView createCardView(Context context) {
        return new MovieCardView(context, mode);
    }

    @Override
    protected void bind(MovieCardView card, SetItem item) {
        card.bind(item);
    }
}
