package com.seltelor.lazymediadeluxe.ui.tv.classes;

import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;

/**
 * Adds no behaviour to ListRow; only its type tells it apart.
 */
public class PlainListRow extends ListRow {
    public PlainListRow(HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
    }
}
