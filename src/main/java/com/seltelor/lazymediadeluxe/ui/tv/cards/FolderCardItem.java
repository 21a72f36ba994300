/*
 * Pairs a FolderItem with the ItemType kind that FolderCardView switches on, and the one-argument
 * constructor uses Kind.FOLDER. Serializing it succeeds only if the wrapped FolderItem is
 * serializable or null.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards;

import java.io.Serializable;

import com.seltelor.lazymediadeluxe.model.ItemType;

public class FolderCardItem extends ItemType implements Serializable {

    com.seltelor.lazymediadeluxe.model.media.FolderItem file;

    public FolderCardItem(com.seltelor.lazymediadeluxe.model.media.FolderItem file) {
        super(Kind.FOLDER);
        this.file = file;
    }

    public FolderCardItem(com.seltelor.lazymediadeluxe.model.media.FolderItem file, Kind kind) {
        super(kind);
        this.file = file;
    }

    public com.seltelor.lazymediadeluxe.model.media.FolderItem getFile() {
        return file;
    }
}
