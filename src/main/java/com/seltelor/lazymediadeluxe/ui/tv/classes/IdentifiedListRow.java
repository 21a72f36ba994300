/*
 * A DataListRow whose header carries a chosen id. createWithId fills the adapter the same way
 * DataListRow.create does, item by item in section order, and passes headerId to the HeaderItem.
 */
package com.seltelor.lazymediadeluxe.ui.tv.classes;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.PresenterSelector;

import com.seltelor.lazymediadeluxe.model.ItemType;
import com.seltelor.lazymediadeluxe.model.Section;

public class IdentifiedListRow extends DataListRow {

    public IdentifiedListRow(HeaderItem header, ObjectAdapter adapter, Section source) {
        super(header, adapter, source);
    }

    /**
     * Uses header id 0, so every row made this way shares that id; createWithId gives a distinct
     * id.
     */
    public static IdentifiedListRow createDefault(PresenterSelector presenterSelector, Section source) {
        return createWithId(presenterSelector, source, 0L);
    }

    /**
     * Builds like DataListRow.create, but passes headerId to the HeaderItem.
     */
    public static IdentifiedListRow createWithId(PresenterSelector presenterSelector, Section source, long headerId) {
        ArrayObjectAdapter arrayObjectAdapter = new ArrayObjectAdapter(presenterSelector);
        for (ItemType item : source.getItems()) {
            arrayObjectAdapter.add(item);
        }
        HeaderItem header = new HeaderItem(headerId, source.getTitle());
        return new IdentifiedListRow(header, arrayObjectAdapter, source);
    }

}
