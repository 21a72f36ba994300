/*
 * Chooses how many rows a list row's grid shows from how many items its adapter holds, then lets
 * the zoom presenter bind the row as usual.
 */
package com.seltelor.lazymediadeluxe.ui.tv.presenters;

import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;

import com.seltelor.lazymediadeluxe.ui.tv.classes.AdaptiveRow;

public class AutoRowsPresenter extends LargeZoomListRowPresenter {

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
        AdaptiveRow row = (AdaptiveRow)item;
        // E.g. with threshold 10, twelve items use getNumRows() and five items use one row; both
        // branches set the count, so a reused holder never keeps the old one.
        if (row.getAdapter().size() >= row.getItemThreshold())
            ((ListRowPresenter.ViewHolder) vh).getGridView().setNumRows(row.getNumRows());
        else
            ((ListRowPresenter.ViewHolder) vh).getGridView().setNumRows(1);

        super.onBindRowViewHolder(vh, item);
    }

}
