/*
 * List row presenter with item shadows and the select-level dimming effect both turned off.
 */
package com.seltelor.lazymediadeluxe.ui.tv.presenters;

import androidx.leanback.widget.ListRowPresenter;

public class NoShadowListRowPresenter extends ListRowPresenter {
    public NoShadowListRowPresenter() {
        setShadowEnabled(false);
        setSelectEffectEnabled(false);
    }
}
