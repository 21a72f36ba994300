package com.seltelor.lazymediadeluxe.ui.tv.cards2;

import android.app.Activity;
import android.content.Context;

import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.ui.tv.cards.FolderCardItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.FolderCardView;

/**
 * Shows a folder and its root / up entries (FOLDER*, FolderCardItem) on a FolderCardView; `full`
 * selects the taller bookmark-folder card. Long-click opens a full folder's options.
 */
public class FolderCardPresenter extends BaseCardPresenter<FolderCardView, FolderCardItem> {
    private final boolean full;

    public FolderCardPresenter(Activity context, boolean full, OnCardLongClickListener listener) {
        super(context, listener);
        this.full = full;
    }

    @Override
    protected FolderCardView createCardView(Context context) {
        return new FolderCardView(context, ViewMode.DEFAULT, full);
    }

    @Override
    protected void bind(FolderCardView card, FolderCardItem item) {
        card.bindFolder(item);
    }
}
