/*
 * Records one user choice as a source, a section and an option. isSetsCategory checks whether the
 * option's type is the sets category, and resolveConfig picks the list config from the three
 * levels. Both methods call into the three parts without null checks, so all three must be set.
 */
package com.seltelor.lazymediadeluxe.content;

import java.io.Serializable;

public class Selection implements Serializable {
    private Server source;
    private Section section;
    private SourceItem option;

    public Selection(Server source, Section section, SourceItem option) {
        this.source = source;
        this.section = section;
        this.option = option;
    }

    public Server getSource() {
        return source;
    }

    public Section getSection() {
        return section;
    }

    public SourceItem getOption() {
        return option;
    }

    public boolean isSetsCategory() {
        return option.getType() == Category.sets;
    }

    public ListConfig resolveConfig() {
        // The most specific list config wins: option, then section, then source. The result is null
        // when none has one.
        ListConfig config = null;
        if (getOption().getConfig() != null)
            config = getOption().getConfig();
        else if (getSection().getConfig() != null)
            config = getSection().getConfig();
        else if (getSource().getConfig() != null)
            config = getSource().getConfig();
        return config;
    }
}
