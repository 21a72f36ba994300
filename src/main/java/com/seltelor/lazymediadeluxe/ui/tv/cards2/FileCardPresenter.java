/*
 * Card presenter for files. BaseCardPresenter creates one FileCardView per view holder and calls
 * bind with each FileCardItem bound to it.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards2;

import android.app.Activity;
import android.content.Context;

import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.ui.tv.cards.FileCardItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.FileCardView;

/**
 * Shows a file (FILE, FileCardItem) on a FileCardView.
 */
public class FileCardPresenter extends BaseCardPresenter<FileCardView, FileCardItem> {

    public FileCardPresenter(Activity context) {
        super(context, null);
    }

    @Override
    protected FileCardView createCardView(Context context) {
        // The layout is fixed to ViewMode.DEFAULT because this presenter takes no mode, unlike the
        // ad and movie presenters.
        return new FileCardView(context, ViewMode.DEFAULT);
    }

    @Override
    protected void bind(FileCardView card, FileCardItem item) {
        card.bind(item);
    }
}
