/*
 * Adapts ActionItem shortcuts to ActionCardView cards: each card is built with the one-argument
 * constructor, and each item is handed to the card's own bind method.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards2;

import android.app.Activity;
import android.content.Context;

import com.seltelor.lazymediadeluxe.ui.tv.cards.ActionItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.ActionCardView;

/**
 * Shows a history / bookmarks / search-more shortcut (ICONTEXT, ActionItem) on an ActionCardView.
 */
public class ActionCardPresenter extends BaseCardPresenter<ActionCardView, ActionItem> {

    public ActionCardPresenter(Activity context) {
        super(context, null);
    }

    @Override
    protected ActionCardView createCardView(Context context) {
        return new ActionCardView(context);
    }

    @Override
    protected void bind(ActionCardView card, ActionItem item) {
        // ActionCardView.bind picks the label, icon and per-type colours itself and stores them
        // before it applies the background.
        card.bind(item);
    }
}
