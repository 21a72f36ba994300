/*
 * Builds a Leanback row from a Section: create copies the section's items into a new adapter in
 * order, uses the section title as the header name, and keeps the Section on the row.
 */
package com.seltelor.lazymediadeluxe.ui.tv.classes;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.PresenterSelector;

import com.seltelor.lazymediadeluxe.model.ItemType;
import com.seltelor.lazymediadeluxe.model.Section;

public class DataListRow extends ListRow {
    
    /**
     * Set by the constructor and by setSource. Replacing it later leaves the cards already in the
     * adapter unchanged.
     */
    private Section mSource;
    
    public DataListRow(HeaderItem header, ObjectAdapter adapter, Section source) {
        super(header, adapter);
        setSource(source);
    }
    
    public static DataListRow create(PresenterSelector presenterSelector, Section source) {
        ArrayObjectAdapter arrayObjectAdapter = new ArrayObjectAdapter(presenterSelector);
        for (ItemType item : source.getItems()) {
            arrayObjectAdapter.add(item);
        }
        HeaderItem header = new HeaderItem(source.getTitle());
        return new DataListRow(header, arrayObjectAdapter, source);
    }
    
    public void setSource(Section source) {
        this.mSource = source;
    }
    
}
