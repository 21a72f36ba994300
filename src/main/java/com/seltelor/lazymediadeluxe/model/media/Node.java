/*
 * Base of the folder tree; each subclass fixes its entry type, file or folder, in its constructor.
 */
package com.seltelor.lazymediadeluxe.model.media;

import com.seltelor.lazymediadeluxe.content.ContentTypes;

import java.io.Serializable;

public class Node implements Serializable {

    private ContentTypes.EntryType type;

    public Node(ContentTypes.EntryType type) {
        this.type = type;
    }

}
