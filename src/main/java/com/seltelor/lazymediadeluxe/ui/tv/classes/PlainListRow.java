/*
 * Subclasses ListRow without adding state or behaviour; the constructor hands header and adapter
 * straight to ListRow.
 */
package com.seltelor.lazymediadeluxe.ui.tv.classes;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

public class PlainListRow extends ListRow {
    public PlainListRow(HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
    }
}
