package com.seltelor.lazymediadeluxe.ui.tv.classes;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

/**
 * A row that AutoRowsPresenter shows in numRows lines once it holds itemThreshold items or more.
 */
public class AdaptiveRow extends ListRow {
    private int numRows;
    private int itemThreshold;

    public AdaptiveRow(HeaderItem header, ObjectAdapter adapter, int numRows, int itemThreshold) {
        super(header, adapter);
        this.numRows = numRows;
        this.itemThreshold = itemThreshold;
    }

    public int getNumRows() {
        return numRows;
    }

    public int getItemThreshold() {
        return itemThreshold;
    }
}
