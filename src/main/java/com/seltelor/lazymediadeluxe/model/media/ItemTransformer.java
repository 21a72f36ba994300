/*
 * Holds one Step that turns a FolderItem into another FolderItem; apply returns null when no Step
 * was given.
 */
package com.seltelor.lazymediadeluxe.model.media;

import java.io.Serializable;

public class ItemTransformer implements Serializable {

    public interface Step {
        FolderItem onParse(FolderItem folder);
    }

    Step step;

    public ItemTransformer(Step step) {
        this.step = step;
    }

    public FolderItem apply(FolderItem parent) {
        return step != null ? step.onParse(parent) : null;
    }

}
