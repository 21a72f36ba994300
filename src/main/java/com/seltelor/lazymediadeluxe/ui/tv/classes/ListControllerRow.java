/*
 * Leanback list row that shares the adapter of a ListRowController and keeps that controller, so
 * code holding the row can reach it for reloads and parameter changes.
 */
package com.seltelor.lazymediadeluxe.ui.tv.classes;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;

public class ListControllerRow extends ListRow {

    private ListRowController controller;

    public ListControllerRow(HeaderItem headerItem, ListRowController controller) {
        super(headerItem, controller.getAdapter());
        this.controller = controller;
    }

    public ListRowController getController() {
        return controller;
    }
}
