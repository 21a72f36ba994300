/*
 * Styles the guidance panel of the settings steps with the app's own layout, applies font style 2
 * to it, and either hides the icon view when no icon is given or puts a line background behind the
 * icon.
 */
package com.seltelor.lazymediadeluxe.ui.tv.settings;

import androidx.leanback.widget.GuidanceStylist;
import androidx.appcompat.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.util.TypefaceCache;

public class CustomGuidanceStylist extends GuidanceStylist
{
    @Override
    public int onProvideLayoutId()
    {
        return R.layout.tv_custom_guidance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance guidance)
    {
        View v = super.onCreateView(inflater, container, guidance);

        // GONE rather than INVISIBLE, so a missing icon takes no space in the layout.
        if(guidance.getIconDrawable() == null)
            getIconView().setVisibility(View.GONE);
        else
            getIconView().setBackground(AppCompatResources.getDrawable(v.getContext(), R.drawable.ic_settings_background_line));

        TypefaceCache.applyFontStyle(v, 2);

        return v;
    }
}
