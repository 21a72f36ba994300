/*
 * Holds one FileItem as a FILE-kind item and exposes its media type.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards;

import com.seltelor.lazymediadeluxe.model.ItemType;
import com.seltelor.lazymediadeluxe.content.ContentTypes;
import com.seltelor.lazymediadeluxe.model.media.FileItem;

import java.io.Serializable;

public class FileCardItem extends ItemType implements Serializable {

    FileItem file;

    public FileCardItem(FileItem item) {
        super(Kind.FILE);
        this.file = item;
    }

    public FileItem getFile() {
        return file;
    }

    /**
     * Delegates to the file's getKind on each call, so the wrapped file must not be null.
     */
    public ContentTypes.MediaType getMediaType() {
        return file.getKind();
    }
}
