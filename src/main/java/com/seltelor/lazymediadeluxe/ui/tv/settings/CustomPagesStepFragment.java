/*
 * Lists, adds, edits and deletes custom pages, stored as rows of type 'pages' in the lists table.
 * The outer step shows an add action, then a header and one action per page with its item count;
 * clicking any action opens CustomPageEditFragment with that page's id, or with -1 for the add
 * action and the header. The edit step shows an editable name, then for each server a header and
 * one toggle per source option, where the toggle state is held in the action's icon. Saving joins
 * the ids of actions that show the on icon into list_values, writes the row and leaves the step,
 * and the outer step rebuilds its list in onResume.
 */
package com.seltelor.lazymediadeluxe.ui.tv.settings;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.DatabaseHelper;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.content.Section;
import com.seltelor.lazymediadeluxe.content.Server;
import com.seltelor.lazymediadeluxe.content.SourceItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.ActionsStylist;
import com.seltelor.lazymediadeluxe.util.StringUtils;
import com.seltelor.lazymediadeluxe.util.ToastUtils;
import com.seltelor.mediaservices.Services;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CustomPagesStepFragment extends GuidedStepFragment
{
    public static CustomPagesStepFragment newInstance() {
        return new CustomPagesStepFragment();
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        final Context context = getActivity();
        String title = context.getResources().getString(R.string.settings_custompages);
        String breadcrumb = context.getResources().getString(R.string.settings);
        String description = context.getResources().getString(R.string.settings_custompages_description);
        Drawable icon = AppCompatResources.getDrawable(context, R.drawable.ic_settings_custompages);

        return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
    }

    /**
     * Rebuilds the action list each time the step resumes, so a page added, renamed or deleted in
     * the edit step shows on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        setActions(buildPageActions());
    }

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new CustomGuidanceStylist();
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist(){
        return new ActionsStylist();
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.addAll(buildPageActions());
    }

    /**
     * Action ids: -2 for add, -1 for the header, and the lists _id for each page; the header is
     * added only when at least one page exists.
     */
    public List<GuidedAction> buildPageActions()
    {
        List<GuidedAction> actions = new ArrayList<>();

        actions.add(new GuidedAction.Builder(getActivity())
                .id(-2)
                .icon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guidestep_add))
                .title(getResources().getString(R.string.settings_custompage_add))
                .build());

        // Pages appear in order_list order.
        Cursor cursor = DatabaseHelper.getInstance(getActivity()).getReadableDatabase().rawQuery("SELECT _id, name, list_values FROM lists WHERE type='pages' ORDER BY order_list", null);

        if (cursor.moveToFirst())
        {
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(-1)
                    .title(getString(R.string.settings_custompages))
                    .build());

            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                actions.add(new GuidedAction.Builder(getActivity())
                        .id(cursor.getLong(0))
                        .icon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guidestep_custompage))
                        .title(cursor.getString(1))
                        .description(StringUtils.countSegments(cursor.getString(2), ',') + " " + getString(R.string.items))
                        .hasNext(true)
                        .build());
                cursor.moveToNext();
            }
        }

        cursor.close();

        return actions;
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action)
    {
        // Negative ids, the add action and the header, open an empty editor with -1; a page id
        // opens that page for editing.
        long actionId = action.getId();
        if (actionId < 0)
            add(getFragmentManager(), CustomPageEditFragment.newInstance(-1));
        else
            add(getFragmentManager(), CustomPageEditFragment.newInstance(actionId));
    }

    /**
     * Edits one page; a pageId of 0 or less means a new page, and the Delete button appears only
     * for an existing one.
     */
    public static class CustomPageEditFragment extends GuidedStepFragment {
        /**
         * Selection is stored in each toggle's icon and checked by reference, so save and toggle
         * compare against these exact instances, which buildPageActions sets.
         */
        Drawable onIcon, offIcon;
        /**
         * Set in buildPageActions; onCreateGuidance and onCreateButtonActions read it, so it must
         * already be set there through onCreateActions.
         */
        Long pageId;

        /**
         * -1 asks for a new page; the id is stored under "page", which buildPageActions reads.
         */
        public static CustomPageEditFragment newInstance(long pageId) {
            CustomPageEditFragment fragment = new CustomPageEditFragment();
            Bundle args = new Bundle();
            args.putLong("page", pageId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            Context context = getActivity();

            String title = context.getResources().getString(R.string.settings_custompage);
            String breadcrumb = context.getResources().getString(R.string.settings);
            // The description shows the add text for a new page (0 or less) and the edit text
            // otherwise.
            String description = context.getResources().getString(pageId <= 0 ? R.string.add : R.string.edit);
            Drawable icon = AppCompatResources.getDrawable(context, R.drawable.ic_settings_custompages);

            return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
        }

        @Override
        public GuidanceStylist onCreateGuidanceStylist() {
            return new CustomGuidanceStylist();
        }

        @Override
        public GuidedActionsStylist onCreateActionsStylist(){
            return new ActionsStylist();
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            actions.addAll(buildPageActions());
        }

        @Override
        public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(-3)
                    .title(getResources().getString(R.string.save))
                    .build());
            // Delete is offered only for a stored page; a new page gets only Save.
            if (pageId > 0)
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(-4)
                    .title(getResources().getString(R.string.delete))
                    .build());
        }

        /**
         * Loads the page's name and list_values; when no row matches, both stay empty, so every
         * option starts off.
         */
        public List<GuidedAction> buildPageActions()
        {
            List<GuidedAction> actions = new ArrayList<>();
            Activity context = getActivity();

            // Получаем параметры из аргументов
            Bundle args = getArguments();
            pageId = args.getLong("page");
            onIcon = AppCompatResources.getDrawable(context, R.drawable.ic_guidestep_on);
            offIcon = AppCompatResources.getDrawable(context, R.drawable.ic_guidestep_off);

            String pageName = "";
            String pageValues = "";
            Cursor cursor = DatabaseHelper.getInstance(getActivity()).getReadableDatabase().rawQuery("SELECT name, list_values FROM lists WHERE _id=" + pageId, null);
            if (cursor.moveToFirst())
            {
                pageName = cursor.getString(0);
                pageValues = cursor.getString(1);
            }
            cursor.close();
            HashSet<String> selectedSet = StringUtils.splitToSet(pageValues, ",");

            // Id -2 holds the editable name; on save its label1 is read as the new name.
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(-2)
                    .title(pageName)
                    .description(getResources().getString(R.string.settings_custompage_name))
                    .editable(true)
                    .build());

            // Each server starts with a header of id -1, and each source option follows with its
            // own id as the action id.
            for (Server server : Services.getAvailableServers())
            {

                actions.add(new GuidedAction.Builder(getActivity())
                        .id(-1)
                        .title(server.getTitle(context).toUpperCase())
                        .build());
                for(Section group : server.getGroups())
                {
                    for (SourceItem option : group.getOptions())
                    {
                        Integer id = option.getId();
                        actions.add(new GuidedAction.Builder(getActivity())
                                .id(id)
                                .title(option.getType().getTitle(context))
                                .icon(selectedSet.contains(id.toString()) ? onIcon : offIcon)
                                .build());
                    }
                }

            }

            selectedSet.clear();

            return actions;
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action)
        {
            switch ((int)action.getId())
            {
                case -3: // Кнопка Сохранить
                    // An empty name blocks saving and shows the empty-name error instead.
                    CharSequence newName = findActionById(-2).getLabel1();
                    if (!TextUtils.isEmpty(newName))
                    {
                        String newValues;
                        StringBuilder values = new StringBuilder();
                        // Ids are joined in action order: options 9 and 4 switched on give "4,9"
                        // if option 4 is listed first.
                        for (GuidedAction item : getActions())
                        {
                            if (item.getIcon() == onIcon)
                            {
                                if (values.length() > 0) values.append(",");
                                values.append(String.valueOf(item.getId()));
                            }
                        }
                        newValues = values.toString();

                        // Записываем изменения в БД
                        ContentValues insValues = new ContentValues();
                        SQLiteDatabase db = DatabaseHelper.getInstance(getActivity()).getWritableDatabase();
                        insValues.put("list_values", newValues);
                        insValues.put("name", newName.toString());
                        // A stored page is updated in place; a new one is inserted with type
                        // 'pages' so the outer list query finds it.
                        if (pageId > 0)
                            db.update("lists", insValues, "_id=" + pageId, null);
                        else
                        {
                            insValues.put("type", "pages");
                            db.insert("lists", null, insValues);
                        }

                        // Помечаем изменение
                        AppPreferences.markChanged();

                        // Выходим в предыдущее меню
                        if (getFragmentManager().getBackStackEntryCount() >= 1)
                            getFragmentManager().popBackStack();
                        else
                            getActivity().finish();
                    }
                    else
                        ToastUtils.showErrorRes(getActivity(), R.string.settings_custompage_empty_name);
                    break;

                case -4: // Кнопка Удалить
                    DatabaseHelper.getInstance(getActivity()).getWritableDatabase().delete("lists", "_id=" + pageId, null);
                    AppPreferences.markChanged();
                    if (getFragmentManager().getBackStackEntryCount() >= 1)
                        getFragmentManager().popBackStack();
                    else
                        getActivity().finish();
                    break;

                default:
                    // Only option ids, which are positive, toggle; the name (-2) and headers (-1)
                    // fall through with no effect.
                    if (action.getId() > 0)
                    {
                        action.setIcon(action.getIcon() == offIcon ? onIcon : offIcon);
                        // The icon changed on the same action object, so the list has to be told
                        // to redraw that position.
                        notifyActionChanged(findActionPositionById(action.getId()));
                    }
                    break;
            }
        }


    }
}
