/*
 * A MovieItem that also keeps its Selection. Its kind is switched from MOVIE to SET, and its
 * source comes from the selection's source type. The set must be non-null, because it is read in
 * the super call.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards;

import java.io.Serializable;

import com.seltelor.lazymediadeluxe.model.ItemType;
import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.content.Selection;

public class SetItem extends MovieItem implements Serializable {

    Selection set;

    public SetItem(Article media, Selection set) {
        super(set.getSource().getSourceType(), media);
        setKind(ItemType.Kind.SET);
        this.set = set;
    }

    public Selection getSet() {
        return set;
    }
}
