/*
 * Builds the settings screen: two labelled groups of setting cards, interface and data, shown as
 * rows with the no-shadow presenter. buildSettingsRows is static and takes a fragment, which
 * supplies the context for strings and icons and is handed to each group's card presenter. Clicks
 * go to ItemViewClickListener, which receives each SettingItem and its id.
 */
package com.seltelor.lazymediadeluxe.ui.tv.browse;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.Row;
import androidx.appcompat.content.res.AppCompatResources;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.model.ItemType;
import com.seltelor.lazymediadeluxe.model.Section;
import com.seltelor.lazymediadeluxe.ui.tv.cards.SettingItem;
import com.seltelor.lazymediadeluxe.ui.tv.classes.IdentifiedListRow;
import com.seltelor.lazymediadeluxe.ui.tv.classes.ItemViewClickListener;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.ContentPresenterSelector;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.NoShadowListRowPresenter;

import java.util.ArrayList;

public class SettingsRowsFragment extends RowsFragment {

    private final ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(new NoShadowListRowPresenter());

    public SettingsRowsFragment() {
        super();
        setAdapter(rowsAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rows are added only when the adapter is empty, so creating the same instance again does
        // not duplicate the groups.
        if (rowsAdapter.size() == 0) {
            rowsAdapter.addAll(0, buildSettingsRows(this));
        }
        setOnItemViewClickedListener(new ItemViewClickListener(getActivity()));

        // Отчитываемся, что элементы подготовлены
        getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
    }

    /**
     * Returns two rows: interface (ids 1, 101, 104, 103) and data (ids 105, 3, 4, 106), each card
     * showing its string and icon. fr must be attached to an activity, because its context is used
     * for the strings and drawables.
     */
    public static ArrayList<Row> buildSettingsRows(Fragment fr) {
        Context context = fr.getActivity();
        ArrayList<Row> rows = new ArrayList<>();
        ArrayList<ItemType> items = new ArrayList<>();

        items.add(new SettingItem(
                1,
                context.getString(R.string.settings_interface),
                AppCompatResources.getDrawable(context, R.drawable.ic_settings_setting)
        ));
        items.add(new SettingItem(
                101,
                context.getString(R.string.settings_services),
                AppCompatResources.getDrawable(context, R.drawable.ic_settings_services)
        ));
        items.add(new SettingItem(
                104,
                context.getString(R.string.settings_dashboard),
                AppCompatResources.getDrawable(context, R.drawable.ic_settings_dashboard)
        ));
        items.add(new SettingItem(
                103,
                context.getString(R.string.settings_custompages),
                AppCompatResources.getDrawable(context, R.drawable.ic_settings_custompages)
        ));
        rows.add(buildSettingsGroup(fr, new Section(context.getString(R.string.settings_group_interface), items)));

        // A new list is started for the second group, because the first list was handed to the
        // first Section.
        items = new ArrayList<>();
        items.add(new SettingItem(
                105,
                context.getString(R.string.settings_tools),
                AppCompatResources.getDrawable(context, R.drawable.ic_settings_tools)
        ));
        items.add(new SettingItem(
                3,
                context.getString(R.string.settings_player),
                AppCompatResources.getDrawable(context, R.drawable.ic_settings_player)
        ));
        items.add(new SettingItem(
                4,
                context.getString(R.string.settings_torrent),
                AppCompatResources.getDrawable(context, R.drawable.ic_settings_torrent)
        ));
        items.add(new SettingItem(
                106,
                context.getString(R.string.settings_type_bookmarks),
                AppCompatResources.getDrawable(context, R.drawable.ic_settings_bookmarks)
        ));
        rows.add(buildSettingsGroup(fr, new Section(context.getString(R.string.settings_group_data), items)));
        return rows;
    }

    private static Row buildSettingsGroup(Fragment fr, Section section) {
        // Each group gets its own card presenter selector built from the given fragment.
        ContentPresenterSelector presenter = new ContentPresenterSelector(fr);
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(presenter);
        for (ItemType item : section.getItems()) adapter.add(item);
        // The row keeps the Section as well as the header and the card adapter.
        return new IdentifiedListRow(new HeaderItem(section.getTitle()), adapter, section);
    }
}
