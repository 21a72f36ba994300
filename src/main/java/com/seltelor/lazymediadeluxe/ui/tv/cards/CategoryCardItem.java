/*
 * Holds one Selection as a CATEGORY-kind item; CategoryCardView reads the category type through
 * getSelection().getOption().getType().
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards;

import com.seltelor.lazymediadeluxe.model.ItemType;
import com.seltelor.lazymediadeluxe.content.Selection;

public class CategoryCardItem extends ItemType {

    Selection category;

    public CategoryCardItem(Selection item) {
        super(Kind.CATEGORY);
        category = item;
    }

    public Selection getSelection() {
        return category;
    }
}
