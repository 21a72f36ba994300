/*
 * Holds one settings entry: an id, a display name, an icon and an optional value, all of kind
 * SETTING. Both constructors fill the fields through init.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards;

import android.graphics.drawable.Drawable;

import com.seltelor.lazymediadeluxe.model.ItemType;

import java.io.Serializable;

public class SettingItem extends ItemType implements Serializable {
    int id;
    String name;
    Drawable icon;
    /**
     * This stays null when the three-argument constructor is used.
     */
    Object value;

    public SettingItem(int id, String name, Drawable icon) {
        super(Kind.SETTING);
        init(id, name, icon, null);
    }

    public SettingItem(int id, String name, Drawable icon, Object value) {
        super(Kind.SETTING);
        init(id, name, icon, value);
    }

    /**
     * init is public, so an existing entry can have all four fields replaced without creating a
     * new one.
     */
    public void init(int id, String name, Drawable icon, Object value) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public Object getValue() {
        return value;
    }
}
