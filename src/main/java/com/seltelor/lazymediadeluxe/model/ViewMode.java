package com.seltelor.lazymediadeluxe.model;

public enum ViewMode {
    DEFAULT, EXTENDED, ONLYTEXT;

    /**
     * Maps a stored ordinal back to a mode, and any index outside the values array falls back to
     * DEFAULT, so fromIndex(1) is EXTENDED but fromIndex(7) or fromIndex(-1) is DEFAULT.
     */
    public static ViewMode fromIndex(int idx) {
        ViewMode res;
        try {
            res = ViewMode.values()[idx];
        } catch (Exception e) {
            res = DEFAULT;
        }

        return res;
    }

    public static ViewMode getExtended() {
        return ViewMode.EXTENDED;
    }

    public static ViewMode getDefault() {
        return ViewMode.DEFAULT;
    }
}
