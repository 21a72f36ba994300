package com.seltelor.lazymediadeluxe.ui.tv.presenters;

import androidx.leanback.widget.HeaderItem;

/**
 * Header of the main screen. type 0 is a divider label, 1 a custom page, 2 a video service and 3
 * the dashboard or settings. An iconId of -1 means no icon.
 */
public class CategoryHeaderItem extends HeaderItem {
    private int type;
    public int iconId;

    public CategoryHeaderItem(int type, long id, String name, int iconId) {
        super(id, name);
        this.type = type;
        this.iconId = iconId;
    }

    public CategoryHeaderItem(int type, String name) {
        this(type, -1L, name, -1);
    }

    public int getType() {
        return type;
    }

    public int getIconId() {
        return iconId;
    }
}
