/*
 * Card presenter for installed apps. BaseCardPresenter creates one AppCardView per view holder and
 * calls bind every time an AppCardItem is bound to that holder.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards2;

import android.app.Activity;
import android.content.Context;

import com.seltelor.lazymediadeluxe.ui.tv.cards.AppCardItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.AppCardView;

/**
 * Shows an installed app (APP, AppCardItem) on an AppCardView; long-click opens its options.
 */
public class AppCardPresenter extends BaseCardPresenter<AppCardView, AppCardItem> {

    public AppCardPresenter(Activity context, OnCardLongClickListener listener) {
        // When the listener is not null, a long-click hands it the card and the AppCardItem bound
        // at that moment.
        super(context, listener);
    }

    @Override
    protected AppCardView createCardView(Context context) {
        return new AppCardView(context);
    }

    @Override
    protected void bind(AppCardView card, AppCardItem item) {
        card.bind(item);
    }
}
