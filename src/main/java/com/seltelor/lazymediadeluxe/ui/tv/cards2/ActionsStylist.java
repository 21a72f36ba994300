package com.seltelor.lazymediadeluxe.ui.tv.cards2;

import androidx.leanback.widget.GuidedActionsStylist;
import android.view.ViewGroup;

import com.seltelor.lazymediadeluxe.util.TypefaceCache;

/**
 * Actions panel of the guided steps in the app's font; the counterpart of CustomGuidanceStylist
 * for the guidance panel.
 */
public class ActionsStylist extends GuidedActionsStylist {

    /**
     * Both item view types (plain and date picker) are created here, so every action row gets the
     * font once, when its views are made.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh = super.onCreateViewHolder(parent, viewType);
        TypefaceCache.applyFontStyle(vh.itemView, 1);
        return vh;
    }
}
