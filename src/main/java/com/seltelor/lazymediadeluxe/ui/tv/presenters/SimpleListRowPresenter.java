package com.seltelor.lazymediadeluxe.ui.tv.presenters;

import android.support.v17.leanback.widget.ListRowPresenter;

public class SimpleListRowPresenter extends ListRowPresenter {
    public SimpleListRowPresenter() {
        // Zoom factor 0 turns off focus zoom; selection dimming is also off.
        super(0);
        setSelectEffectEnabled(false);
    }
}
