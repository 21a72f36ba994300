/*
 * Card presenter for Kinopoisk movies. BaseCardPresenter builds one KinopoiskCardView per view
 * holder and forwards each bound KinopoiskItem to bind.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards2;

import android.app.Activity;
import android.content.Context;

import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.ui.tv.cards.KinopoiskCardView;
import com.seltelor.lazymediadeluxe.ui.tv.cards.KinopoiskItem;

/**
 * Shows a Kinopoisk movie (KINOPOISK, KinopoiskItem) on a KinopoiskCardView.
 */
public class KinopoiskCardPresenter extends BaseCardPresenter<KinopoiskCardView, KinopoiskItem> {

    public KinopoiskCardPresenter(Activity context) {
        // A null listener means these cards get no long-click handler.
        super(context, null);
    }

    @Override
    protected KinopoiskCardView createCardView(Context context) {
        // Every card uses ViewMode.DEFAULT, since no mode is passed to this presenter.
        return new KinopoiskCardView(context, ViewMode.DEFAULT);
    }

    @Override
    protected void bind(KinopoiskCardView card, KinopoiskItem item) {
        card.bind(item);
    }
}
