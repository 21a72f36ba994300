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
