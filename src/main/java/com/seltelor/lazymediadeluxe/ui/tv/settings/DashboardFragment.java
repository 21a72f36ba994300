/*
 * Builds the dashboard settings screens: a top screen of on/off rows backed by AppPreferences, a
 * list of app sections stored as rows of type 'apps' in the lists table, and an editor that picks
 * launchable apps for one section. A toggle's state is shown by which of two Drawables, activeIcon
 * or inactiveIcon, is set on the row, and clicks compare icons by identity to read and flip that
 * state. Screens are stacked with GuidedStepFragment.add and closed with popBackStack. The section
 * list rebuilds its rows in onResume, so sections saved or deleted in the editor show up once it
 * pops. Saving or deleting a section calls AppPreferences.markChanged.
 */
package com.seltelor.lazymediadeluxe.ui.tv.settings;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidanceStylist.Guidance;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.widget.TextView;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.DatabaseHelper;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.content.Server;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.ActionsStylist;
import com.seltelor.lazymediadeluxe.util.DisplayUtils;
import com.seltelor.lazymediadeluxe.util.LaunchableAppLister;
import com.seltelor.lazymediadeluxe.util.StringUtils;
import com.seltelor.lazymediadeluxe.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Top dashboard screen. Row 1 opens the section list, rows 2 to 4 toggle whether bookmarks,
 * history and recent searches are shown, and the -1 row is a header.
 */
public class DashboardFragment extends GuidedStepFragment {

    Server server;
    /**
     * The same Drawable instances are set on rows and compared with == in onGuidedActionClicked,
     * so a row must get its icon from these fields for the toggle state to be read correctly.
     */
    Drawable activeIcon;
    Drawable inactiveIcon;

    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateActions has filled the rows, and again each time the screen returns
        // to the front. The rows therefore follow the stored preferences, including the
        // app-section flag changed on the section list.
        refreshStates();
    }

    @NonNull
    @Override
    public Guidance onCreateGuidance(Bundle savedInstanceState) {
        Context context = getActivity();
        String title = context.getResources().getString(R.string.settings_dashboard);
        String description = context.getResources().getString(R.string.settings_dashboard_description);
        String breadcrumb = "";
        Drawable icon = AppCompatResources.getDrawable(context, R.drawable.ic_settings_dashboard);
        return new Guidance(title, description, breadcrumb, icon);
    }

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new CustomGuidanceStylist();
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        return new ActionsStylist();
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        server = (Server)getArguments().getSerializable("server");
        Activity context = getActivity();
        // Loaded here, before any row is shown; refreshStates in onResume depends on these being
        // set.
        activeIcon = AppCompatResources.getDrawable(context, R.drawable.ic_guidestep_on);
        inactiveIcon = AppCompatResources.getDrawable(context, R.drawable.ic_guidestep_off);
        // Header row with id -1, which the click switch ignores.
        actions.add(
                new GuidedAction.Builder(getActivity())
                        .id(-1)
                        .title(getResources().getString(R.string.settings_dashboard_section).toUpperCase())
                        .build()
        );
        // Its description is replaced by the on/off label of isDashboardAppShown when
        // refreshStates runs.
        GuidedAction action = new GuidedAction.Builder(getActivity())
                .id(1)
                .title(getResources().getString(R.string.settings_dashboard_section_app))
                .description(getResources().getString(R.string.settings_dashboard_section_app))
                .hasNext(true)
                .build();
        actions.add(action);
        actions.add(
                new GuidedAction.Builder(getActivity())
                        .id(2)
                        .title(getResources().getString(R.string.bookmarks))
                        .build()
        );
        actions.add(
                new GuidedAction.Builder(getActivity())
                        .id(3)
                        .title(getResources().getString(R.string.history))
                        .build()
        );
        actions.add(
                new GuidedAction.Builder(getActivity())
                        .id(4)
                        .title(getResources().getString(R.string.history_search))
                        .build()
        );
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        Context context = getActivity();
        int id = (int)action.getId();
        // 1 when the row's icon is currently activeIcon. For rows 2 to 4 the preference is written
        // as the opposite: a click on a row showing activeIcon stores false and switches the icon
        // to inactiveIcon, and the reverse case stores true.
        int state = action.getIcon() == activeIcon ? 1 : 0;//Нажат тумблер
        switch (id) {
            case 1: //Секция приложения
                // Row 1 does not toggle here. It pushes the section list, whose -2 row changes the
                // preference that row 1 shows when this screen resumes.
                GuidedStepFragment.add(getFragmentManager(), SectionListFragment.newInstance());
                break;
            case 2: //Показывать закладки
                AppPreferences.setDashboardBookmarkShown(context, state ==0);
                setActionState(action, state ==1 ? false : true);
                break;
            case 3: //Показывать историю
                AppPreferences.setDashboardHistoryShown(context, state ==0);
                setActionState(action, state ==1 ? false : true);
                break;
            case 4: //Показывать последние элементы поиска
                AppPreferences.setDashboardHistorySearchShown(context, state ==0);
                setActionState(action, state ==1 ? false : true);
                break;
        }
    }

    private void refreshStates() {
        Activity context = getActivity();
        // Row 1 mirrors isDashboardAppShown, which is toggled on the section list, so its label
        // updates after that screen is popped.
        setActionState(findActionById(1), AppPreferences.isDashboardAppShown(context));
        setActionState(findActionById(2), AppPreferences.isDashboardBookmarkShown(context));
        setActionState(findActionById(3), AppPreferences.isDashboardHistoryShown(context));
        setActionState(findActionById(4), AppPreferences.isDashboardHistorySearchShown(context));
    }

    /**
     * Sets the description to the on/off label, swaps in the matching icon and redraws the row.
     * The action must already be in this fragment's list, because its position is looked up by id.
     */
    private void setActionState(GuidedAction action, boolean value) {
        action.setDescription(AppPreferences.getOnOffLabel(getActivity(), value));
        action.setIcon(value ? activeIcon : inactiveIcon);
        notifyActionChanged(findActionPositionById(action.getId()));
    }

    // Главный список страниц приложения
    public static class SectionListFragment extends GuidedStepFragment {

        Long pageId;
        Drawable activeIcon;
        Drawable inactiveIcon;

        public static SectionListFragment newInstance() {
            return new SectionListFragment();
        }

        @Override
        public void onResume() {
            super.onResume();
            // setActions replaces every row on each resume, which picks up sections added, renamed
            // or deleted in SectionEditFragment after it pops back here. The first resume rebuilds
            // the same list that onCreateActions already made.
            setActions(loadSections());
        }

        @NonNull
        @Override
        public Guidance onCreateGuidance(Bundle savedInstanceState) {
            Context context = getActivity();
            String title = context.getResources().getString(R.string.settings_dashboard_section_app);
            String description = context.getResources().getString(R.string.settings_dashboard_section_app_description);
            String breadcrumb = context.getResources().getString(R.string.settings);
            Drawable icon = AppCompatResources.getDrawable(context, R.drawable.ic_settings_dashboard);
            return new Guidance(title, description, breadcrumb, icon);
        }

        @Override
        public GuidanceStylist onCreateGuidanceStylist() {
            return new CustomGuidanceStylist();
        }

        @Override
        public GuidedActionsStylist onCreateActionsStylist() {
            return new ActionsStylist();
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            actions.addAll(loadSections());
        }

        /**
         * Builds the rows in this order: a base header, the -2 show-section toggle, a sections
         * header, the -3 add row, then one row per stored section sorted by order_list. The -2
         * icon comes from the stored preference, and the icons are reloaded on every call.
         */
        public List<GuidedAction> loadSections() {
            List<GuidedAction> sections = new ArrayList<>();
            Activity context = getActivity();
            pageId = getArguments().getLong("page");
            activeIcon = AppCompatResources.getDrawable(context, R.drawable.ic_guidestep_on);
            inactiveIcon = AppCompatResources.getDrawable(context, R.drawable.ic_guidestep_off);
            sections.add(
                    new GuidedAction.Builder(getActivity())
                            .id(-1)
                            .title(getString(R.string.settings_dashboard_section_app_section_base).toUpperCase())
                            .build()
            );
            sections.add(
                    new GuidedAction.Builder(getActivity())
                            .id(-2)
                            .icon(AppPreferences.isDashboardAppShown(context) ? activeIcon : inactiveIcon)
                            .title(R.string.settings_dashboard_section_active)
                            .build()
            );
            sections.add(
                    new GuidedAction.Builder(getActivity())
                            .id(-1)
                            .title(getString(R.string.settings_dashboard_section_app_section_sections).toUpperCase())
                            .build()
            );
            sections.add(
                    new GuidedAction.Builder(getActivity())
                            .id(-3)
                            .title(R.string.settings_dashboard_section_app_sections_add)
                            .hasNext(true)
                            .build()
            );
            DatabaseHelper instance = DatabaseHelper.getInstance(getActivity());
            // Each section row's id is the lists _id, so a click can open the editor for it. Its
            // description is the result of StringUtils.countSegments over the comma-separated
            // list_values, followed by the items label.
            Cursor cursor = instance.getReadableDatabase().rawQuery("SELECT _id, name, list_values FROM lists WHERE type='apps' ORDER BY order_list", null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    sections.add(
                            new GuidedAction.Builder(getActivity())
                                    .id(cursor.getLong(0))
                                    .icon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guidestep_apps))
                                    .title(cursor.getString(1))
                                    .description(StringUtils.countSegments(cursor.getString(2), ',') + " " + getString(R.string.items))
                                    .hasNext(true)
                                    .build()
                    );
                    cursor.moveToNext();
                }
            }
            // Closed after the loop, and also when the query returned no rows.
            cursor.close();
            return sections;
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            Activity context = getActivity();
            // Row ids are longs, and section _id values are narrowed to int here before being
            // passed to the editor.
            int id = (int)action.getId();
            switch (id) {
                case -2: //Показывать секцию приложения
                    // Flips the flag from the stored preference, not from the row icon;
                    // AppPreferences.setActionState updates the row, which is then redrawn at its
                    // position.
                    boolean state = AppPreferences.isDashboardAppShown(context);
                    AppPreferences.setDashboardAppShown(context, !state);
                    AppPreferences.setActionState(context, action, state ? false : true);
                    notifyActionChanged(findActionPositionById(action.getId()));
                    break;
                case -3: //Создать новую секцию
                    // 0 marks a new section. The editor finds no lists row for _id 0, starts with
                    // an empty name and no selection, shows no delete button, and inserts on save.
                    GuidedStepFragment.add(getFragmentManager(), SectionEditFragment.newInstance(0));
                    break;
                default: //Редактирование секции
                    // Rows not matched above open the editor with their id; for section rows that
                    // id is the lists _id.
                    GuidedStepFragment.add(getFragmentManager(), SectionEditFragment.newInstance(id));
            }
        }

    }

    // Вид и настройка страницы
    public static class SectionEditFragment extends GuidedStepFragment {

        /**
         * Set in loadApps from the 'section' argument: 0 means a new section, and a positive value
         * is an existing lists _id. onCreateButtonActions and the save and delete handlers read
         * it, so loadApps must have run first.
         */
        Long sectionId;
        Drawable activeIcon;
        Drawable inactiveIcon;

        /**
         * The int id is stored as a long under 'section', which both onCreateGuidance and loadApps
         * read.
         */
        public static SectionEditFragment newInstance(int sectionId) {
            SectionEditFragment fragment = new SectionEditFragment();
            Bundle args = new Bundle();
            args.putLong("section", sectionId);
            fragment.setArguments(args);
            return fragment;
        }

        @NonNull
        @Override
        public Guidance onCreateGuidance(Bundle savedInstanceState) {
            Context context = getActivity();
            String title = context.getResources().getString(R.string.settings_dashboard_section_app);
            String description = context.getResources().getString(R.string.settings_dashboard_section_app_description);
            // A positive id shows the edit breadcrumb, and 0 shows the add breadcrumb.
            String breadcrumb = context.getResources().getString(getArguments().getLong("section") > 0 ? R.string.settings_dashboard_section_edit : R.string.settings_dashboard_section_add);
            Drawable icon = AppCompatResources.getDrawable(context, R.drawable.ic_settings_dashboard);
            return new Guidance(title, description, breadcrumb, icon);
        }

        @Override
        public GuidanceStylist onCreateGuidanceStylist() {
            return new CustomGuidanceStylist();
        }

        @Override
        public GuidedActionsStylist onCreateActionsStylist() {

            // Adds each app's own launcher icon beside its row, on top of the shared stylist's
            // binding.
            return new ActionsStylist() {

                @Override
                public void onBindViewHolder(ViewHolder vh, GuidedAction action) {
                    super.onBindViewHolder(vh, action);
                    TextView view = vh.getEditableDescriptionView();
                    // App entries have ids from 0 up and carry the package name as description
                    if (action.getId() >= 0) {
                        // For app rows, the description holds the package name set in loadApps.
                        String pack = action.getDescription().toString();
                        try {
                            Context context = view.getContext();
                            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pack, 0);
                            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                            Drawable icon = applicationInfo.loadIcon(context.getPackageManager());
                            // Only bitmap icons are drawn, cropped and scaled to a 48 dp square by
                            // ThumbnailUtils.extractThumbnail. For other drawable types the view
                            // keeps whatever drawable it already had.
                            if ((icon instanceof BitmapDrawable)) {
                                int icon_size = DisplayUtils.dpToPx(context, 48F);
                                BitmapDrawable bmp = (BitmapDrawable)icon;
                                view.setCompoundDrawablesRelativeWithIntrinsicBounds(new BitmapDrawable(ThumbnailUtils.extractThumbnail(bmp.getBitmap(), icon_size, icon_size)), null, null, null);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            // A package that can no longer be found just gets no icon, and binding
                            // goes on.
                            e.printStackTrace();
                        }
                    } else view.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                }

            };

        }

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            // loadApps also sets sectionId, which onCreateButtonActions reads afterwards.
            actions.addAll(loadApps());
        }

        @Override
        public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            actions.add(
                    new GuidedAction.Builder(getActivity())
                            .id(-3)
                            .title(getResources().getString(R.string.save))
                            .build()
            );
            // Delete is offered only for an existing section. The check depends on sectionId
            // having been set by loadApps through onCreateActions.
            if (sectionId > 0)
                actions.add(
                        new GuidedAction.Builder(getActivity())
                                .id(-4)
                                .title(getResources().getString(R.string.delete))
                                .build()
                );
        }

        /**
         * Builds the editable name row (-2), a header (-1), and one row per launchable app, with
         * ids counting up from 0 in the lister's order. Each app row's description is its package
         * name, and its icon is activeIcon when that package is in the section's stored
         * list_values.
         */
        public List<GuidedAction> loadApps() {
            List<GuidedAction> apps = new ArrayList<>();
            Activity context = getActivity();
            sectionId = getArguments().getLong("section");
            activeIcon = AppCompatResources.getDrawable(context, R.drawable.ic_guidestep_on);
            inactiveIcon = AppCompatResources.getDrawable(context, R.drawable.ic_guidestep_off);
            String sectionName = "";
            String sectionValues = "";
            DatabaseHelper instance = DatabaseHelper.getInstance(getActivity());
            // For a new section (_id 0) no row matches, so the name and values stay empty strings.
            Cursor cursor = instance.getReadableDatabase().rawQuery("SELECT name, list_values FROM lists WHERE _id=" + sectionId, null);
            if (cursor.moveToFirst()) {
                sectionName = cursor.getString(0);
                sectionValues = cursor.getString(1);
            }
            cursor.close();
            // The set returned by StringUtils.splitToSet from list_values is used only for the
            // contains check below and is cleared once the rows are built.
            HashSet<String> selections = StringUtils.splitToSet(sectionValues, ",");
            apps.add(
                    new GuidedAction.Builder(getActivity())
                            .id(-2)
                            .title(sectionName)
                            .description(getResources().getString(R.string.settings_dashboard_section_name))
                            .editable(true)
                            .build()
            );
            apps.add(
                    new GuidedAction.Builder(getActivity())
                            .id(-1)
                            .title(getString(R.string.settings_dashboard_section_apps).toUpperCase())
                            .build()
            );
            LaunchableAppLister lister = new LaunchableAppLister(context);
            // Gives each app row a distinct non-negative id. The bind and click code use id >= 0
            // to tell app rows from the name, header and button rows.
            int index = 0;
            for (PackageInfo packageInfo : lister.getLaunchableApps()) {
                apps.add(
                        new GuidedAction.Builder(getActivity())
                                .id(index++)
                                .title(lister.getAppLabel(packageInfo))
                                .description(packageInfo.packageName)
                                .icon(selections.contains(packageInfo.packageName) ? activeIcon : inactiveIcon)
                                .build()
                );
            }
            selections.clear();
            return apps;
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            int id = (int)action.getId();
            switch (id) {
                case -4: //удалить
                    // The list screen reloads on resume.
                    DatabaseHelper.getInstance(getActivity()).getWritableDatabase().delete("lists", "_id=" + sectionId, null);
                    AppPreferences.markChanged();
                    getFragmentManager().popBackStack();
                    break;
                case -3: //сохранить
                    // The name is the title of the editable -2 row, which holds the edited text.
                    // An empty name shows an error and keeps the screen open.
                    CharSequence name = findActionById(-2).getLabel1();
                    if (TextUtils.isEmpty(name))
                        ToastUtils.showErrorRes(getActivity(), R.string.settings_server_dashboard_empty_name);
                    else {
                        // Joins the package names (label2, the description set in loadApps) of the
                        // app rows showing activeIcon, in row order and separated by commas. For
                        // example, selecting the rows for a.b and then c.d stores "a.b,c.d", and
                        // selecting none stores an empty string.
                        StringBuilder values = new StringBuilder();
                        for (GuidedAction app : getActions())
                            if ((app.getId() >= 0) && (app.getIcon() == activeIcon)) {
                                if (values.length() > 0)
                                    values.append(",");
                                values.append(app.getLabel2().toString());
                            }
                        ContentValues cv = new ContentValues();
                        SQLiteDatabase db = DatabaseHelper.getInstance(getActivity()).getWritableDatabase();
                        cv.put("list_values", values.toString());
                        cv.put("name", name.toString());
                        // An existing section is updated in place. A new one is inserted with type
                        // 'apps' so that the section list query finds it.
                        if (sectionId > 0)
                            db.update("lists", cv, "_id=" + sectionId, null);
                        else {
                            cv.put("type", "apps");
                            db.insert("lists", null, cv);
                        }
                        AppPreferences.markChanged();
                        getFragmentManager().popBackStack();
                    }
                    break;
                default:
                    if (action.getId() >= 0) {
                        // App rows only switch their icon here; nothing is written until save.
                        action.setIcon(action.getIcon() == inactiveIcon ? activeIcon : inactiveIcon);
                        notifyActionChanged(findActionPositionById(action.getId()));
                    }
                    break;
            }
        }

    }

}
