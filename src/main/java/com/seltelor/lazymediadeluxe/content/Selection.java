package com.seltelor.lazymediadeluxe.content;

import java.io.Serializable;

public class Selection implements Serializable {
    private Source source;
    private Section section;
    private Option option;

    public Selection(Source source, Section section, Option option) {
        this.source = source;
        this.section = section;
        this.option = option;
    }

    public Source getSource() {
        return source;
    }

    public Section getSection() {
        return section;
    }

    public Option getOption() {
        return option;
    }

    public boolean isSetsCategory() {
        // Requires a non-null option.
        return option.getCategory() == Category.sets;
    }

    public Image resolveImage() {
        // The most specific image wins: option, then section, then source. The result is null when
        // none has an image.
        Image image = null;
        if (getOption().getImage() != null)
            image = getOption().getImage();
        else if (getSection().getImage() != null)
            image = getSection().getImage();
        else if (getSource().getImage() != null)
            image = getSource().getImage();
        return image;
    }
}
