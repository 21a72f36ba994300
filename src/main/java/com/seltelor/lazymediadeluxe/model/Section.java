/*
 * Pairs a title with a list of ItemType entries; the constructor stores the given list itself, so
 * later changes to it show through getItems.
 */
package com.seltelor.lazymediadeluxe.model;

import java.util.List;

public class Section {

    private String title;
    private List<ItemType> items;

    public Section(String title, List<ItemType> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<ItemType> getItems() {
        return items;
    }

}
