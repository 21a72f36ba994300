/*
 * Wraps one Kind value that tags what sort of entry an item is; the no-argument constructor makes
 * it MOVIE, and setKind can change it later.
 */
package com.seltelor.lazymediadeluxe.model;

import java.io.Serializable;

public class ItemType implements Serializable {
    private Kind kind;

    public enum Kind {
        AD, MOVIE, TORRENT, PERSON, SET, MOVIE_MORE, REFRESH, CATEGORY, SETTING, LOADING, FOLDER, FOLDER_UP, FOLDER_ROOT, FOLDER_FULL, FOLDER_UP_FULL, FOLDER_ROOT_FULL, FILE, REVIEW, SEARCHHISTORY, APP, ICONTEXT, KINOPOISK
    }

    public ItemType() {
        this.kind = Kind.MOVIE;
    }

    public ItemType(Kind kind) {
        this.kind = kind;
    }

    public void setKind(Kind kind) {
        this.kind = kind;
    }

    public Kind getKind() {
        return this.kind;
    }
}
