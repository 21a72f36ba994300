/*
 * Shows the settings as a browse screen with headers. Its rows come from
 * SettingsRowsFragment.buildSettingsRows, and all of them are drawn by NoShadowListRowPresenter.
 * The fragment also sets the themed window background, the badge and the brand color, and passes
 * item clicks to an ItemViewClickListener.
 */
package com.seltelor.lazymediadeluxe.ui.tv.settings;

import android.os.Bundle;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.appcompat.content.res.AppCompatResources;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.ui.tv.browse.SettingsRowsFragment;
import com.seltelor.lazymediadeluxe.ui.tv.classes.ItemViewClickListener;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.NoShadowListRowPresenter;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;

public class SettingsBrowseFragment extends BrowseFragment
{
    ArrayObjectAdapter rows;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.settings));

        // Устанавливаем список строк
        rows = new ArrayObjectAdapter(new NoShadowListRowPresenter());
        setAdapter(rows);
        // buildSettingsRows receives this fragment; its rows fill the empty adapter starting at
        // position 0.
        rows.addAll(0, SettingsRowsFragment.buildSettingsRows(this));

        // Устанавливаем задний фон
        BackgroundManager bkManager = BackgroundManager.getInstance(getActivity());
        // The BackgroundManager has to be attached to the activity window before a drawable can be
        // set on it.
        bkManager.attach(getActivity().getWindow());
        bkManager.setDrawable(AppCompatResources.getDrawable(getActivity(), ThemeHelper.getBackgroundDrawable(getActivity())));

        setBadgeDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.lazymediadeluxe));

        setOnItemViewClickedListener(new ItemViewClickListener(getActivity()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The brand color comes from the colorMenuBackground theme attribute through ThemeHelper,
        // with green_brand passed as well.
        setBrandColor(ThemeHelper.resolveColor(getActivity(), R.attr.colorMenuBackground, R.color.green_brand));
        setHeadersState(BrowseFragment.HEADERS_ENABLED);
    }
}
