/*
 * After the standard list-row binding, this presenter gives each FolderListRow the horizontal grid
 * view now showing it, so the row can work with its own grid; other row types bind unchanged.
 */
package com.seltelor.lazymediadeluxe.ui.tv.presenters;

import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;

import com.seltelor.lazymediadeluxe.ui.tv.classes.FolderListRow;

public class FolderRowPresenter extends ListRowPresenter {
    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);
        if (item instanceof FolderListRow) {
            FolderListRow row = (FolderListRow) item;
            ListRowPresenter.ViewHolder vh = (ListRowPresenter.ViewHolder) holder;
            row.setHorizontalView(vh.getGridView());
        }
    }
}
