/*
 * Describes one section of a source: its media type, an optional list config, its options and an
 * expanded flag. The title is looked up in MediaTypeTitles.ids by the type's ordinal, and the
 * config is the middle level of the fallback that Selection.resolveConfig walks.
 */
package com.seltelor.lazymediadeluxe.content;

import android.content.Context;

import com.seltelor.lazymediadeluxe.content.ContentTypes.MediaType;

import java.io.Serializable;

public class Section implements Serializable {
    private MediaType type;
    private ListConfig config;
    private SourceItem[] options;
    private boolean expanded;

    public Section(MediaType type, boolean expanded, ListConfig config, SourceItem[] options) {
        this.type = type;
        this.expanded = expanded;
        this.config = config;
        this.options = options;
    }

    public String getTitle(Context context) {
        return context.getResources().getString(getTitleRes());
    }

    public int getTitleRes() {
        // The title resource comes from MediaTypeTitles.ids at the type's ordinal, so ids must cover
        // every MediaType constant.
        return MediaTypeTitles.ids[type.ordinal()];
    }

    public SourceItem[] getOptions() {
        return options;
    }

    public ListConfig getConfig() {
        return config;
    }
}
