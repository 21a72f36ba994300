package com.seltelor.lazymediadeluxe.content;

import android.content.Context;

import com.seltelor.lazymediadeluxe.model.content.ServiceConfig.ContentRequest;

import java.io.Serializable;

public class Section implements Serializable {
    private ContentRequest type;
    private Image image;
    private Option[] options;
    private boolean expanded;

    public Section(ContentRequest type, boolean expanded, Image image, Option[] options) {
        this.type = type;
        this.expanded = expanded;
        this.image = image;
        this.options = options;
    }

    public String getTitle(Context context) {
        return context.getResources().getString(getTitleRes());
    }

    public int getTitleRes() {
        // The title resource comes from SortOptions.ids at the type's ordinal, so ids must cover
        // every ContentRequest constant.
        return SortOptions.ids[type.ordinal()];
    }

    public Option[] getOptions() {
        return options;
    }

    public Image getImage() {
        return image;
    }
}
