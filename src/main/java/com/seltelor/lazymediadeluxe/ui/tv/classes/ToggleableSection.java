package com.seltelor.lazymediadeluxe.ui.tv.classes;

/**
 * Something that can be switched on and off in the settings, stored under its key.
 */
public interface ToggleableSection {
    String getKey();
}
