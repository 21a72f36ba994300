/*
 * Card presenter for settings entries. BaseCardPresenter creates one SettingCardView per view
 * holder and forwards each bound SettingItem to bind.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards2;

import android.app.Activity;
import android.content.Context;

import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.ui.tv.cards.SettingCardView;
import com.seltelor.lazymediadeluxe.ui.tv.cards.SettingItem;

/**
 * Shows a settings entry (SETTING, SettingItem) on a SettingCardView.
 */
public class SettingCardPresenter extends BaseCardPresenter<SettingCardView, SettingItem> {

    public SettingCardPresenter(Activity context) {
        // A null listener means setting cards get no long-click handler.
        super(context, null);
    }

    @Override
    protected SettingCardView createCardView(Context context) {
        // Every settings card uses ViewMode.DEFAULT.
        return new SettingCardView(context, ViewMode.DEFAULT);
    }

    @Override
    protected void bind(SettingCardView card, SettingItem item) {
        card.bind(item);
    }
}
