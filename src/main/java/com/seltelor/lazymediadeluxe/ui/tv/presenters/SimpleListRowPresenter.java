/*
 * List row presenter whose items neither zoom on focus nor dim with the row's select level.
 */
package com.seltelor.lazymediadeluxe.ui.tv.presenters;

import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.ListRowPresenter;

public class SimpleListRowPresenter extends ListRowPresenter {
    public SimpleListRowPresenter() {
        super(FocusHighlight.ZOOM_FACTOR_NONE);
        setSelectEffectEnabled(false);
    }
}
