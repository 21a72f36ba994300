/*
 * List row presenter whose focused cards zoom by the large factor, which is passed to
 * ListRowPresenter once, at construction.
 */
package com.seltelor.lazymediadeluxe.ui.tv.presenters;

import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.ListRowPresenter;

/**
 * Passes 3 as the focus zoom factor, FocusHighlight.ZOOM_FACTOR_LARGE.
 */
public class LargeZoomListRowPresenter extends ListRowPresenter {
    public LargeZoomListRowPresenter() {
        super(FocusHighlight.ZOOM_FACTOR_LARGE);
    }
}
