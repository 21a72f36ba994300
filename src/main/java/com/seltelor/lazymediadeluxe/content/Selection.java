package com.seltelor.lazymediadeluxe.content;

import java.io.Serializable;

public class Selection implements Serializable {
    private Section2 source;
    private Section section;
    private SourceItem option;

    public Selection(Section2 source, Section section, SourceItem option) {
        this.source = source;
        this.section = section;
        this.option = option;
    }

    public Section2 getSource() {
        return source;
    }

    public Section getSection() {
        return section;
    }

    public SourceItem getOption() {
        return option;
    }

    public boolean isSetsCategory() {
        // Requires a non-null option.
        return option.getType() == Category.sets;
    }

    public ListConfig resolveImage() {
        // The most specific image wins: option, then section, then source. The result is null when
        // none has an image.
        ListConfig image = null;
        if (getOption().getConfig() != null)
            image = getOption().getConfig();
        else if (getSection().getImage() != null)
            image = getSection().getImage();
        else if (getSource().getConfig() != null)
            image = getSource().getConfig();
        return image;
    }
}
