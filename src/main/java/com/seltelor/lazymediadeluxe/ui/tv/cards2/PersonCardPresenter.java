/*
 * Card presenter for people. BaseCardPresenter creates one PersonCardView per view holder and
 * hands each bound PersonItem to bind.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards2;

import android.app.Activity;
import android.content.Context;

import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.ui.tv.cards.PersonCardView;
import com.seltelor.lazymediadeluxe.ui.tv.cards.PersonItem;

/**
 * Shows a person (PERSON, PersonItem) on a PersonCardView.
 */
public class PersonCardPresenter extends BaseCardPresenter<PersonCardView, PersonItem> {

    public PersonCardPresenter(Activity context) {
        // With a null listener, person cards get no long-click handler.
        super(context, null);
    }

    @Override
    protected PersonCardView createCardView(Context context) {
        // The layout is always ViewMode.DEFAULT.
        return new PersonCardView(context, ViewMode.DEFAULT);
    }

    @Override
    protected void bind(PersonCardView card, PersonItem item) {
        card.bindItem(item);
    }
}
