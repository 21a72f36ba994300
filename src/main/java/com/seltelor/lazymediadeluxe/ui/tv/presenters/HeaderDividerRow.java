/*
 * A Leanback divider row created with a category header item attached.
 */
package com.seltelor.lazymediadeluxe.ui.tv.presenters;

import androidx.leanback.widget.DividerRow;

public class HeaderDividerRow extends DividerRow {
    public HeaderDividerRow(CategoryHeaderItem headerItem) {
        setHeaderItem(headerItem);
    }
}
