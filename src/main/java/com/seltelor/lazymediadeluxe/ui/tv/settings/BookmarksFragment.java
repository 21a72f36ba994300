/*
 * Lists saved entries from the names table whose typefield matches the fragment's type argument,
 * and lets the user pick, add, rename or delete them on a leanback guided-step screen. The mode
 * argument selects between two behaviours. Settings mode adds an add row and opens the nested edit
 * step for any row. Choice mode hands the clicked row's id to the listener. The edit step reads
 * and writes the same table by _id and then pops itself off the back stack, and the list rebuilds
 * its actions in onResume so those changes show when it comes back.
 */
package com.seltelor.lazymediadeluxe.ui.tv.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;

import com.seltelor.lazymediadeluxe.DatabaseHelper;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.ActionsStylist;
import com.seltelor.lazymediadeluxe.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class BookmarksFragment extends GuidedStepFragment {

    /**
     * Receives the database _id of the row picked while the list is in choice mode.
     */
    public interface OnBookmarkSelectedListener {

        void onItemSelected(long id);
    }

    /**
     * Target of onItemSelected when the mode argument is false.
     */
    private OnBookmarkSelectedListener listener;

    /**
     * Fixes the type to "B", so this screen and its edit steps only see names rows stored with
     * typefield "B".
     */
    public static BookmarksFragment createInstance(boolean Mode) {
        return newInstance("B", R.string.settings_type_bookmarks, R.drawable.ic_settings_player, Mode);
    }

    /**
     * Stores every setting as a fragment argument so the values survive the fragment being
     * recreated. Type filters the table, title and icon feed the guidance, and mode chooses
     * settings or choice behaviour.
     */
    public static BookmarksFragment newInstance(String Type, int Title, int Icon, boolean Mode) {
        BookmarksFragment fragment = new BookmarksFragment();
        Bundle arguments = new Bundle();
        arguments.putString("type", Type);
        arguments.putInt("title", Title);
        arguments.putInt("icon", Icon);
        arguments.putBoolean("mode", Mode);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onResume() {
        // Replaces the whole action list with a fresh query each time the screen resumes, so a row
        // saved or deleted in the edit step appears or disappears after that step pops back.
        super.onResume();
        setActions(buildActions());
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        Context context = getActivity();
        Bundle arguments = getArguments();
        String title = context.getResources().getString(arguments.getInt("title"));
        // A true mode labels the screen as settings and a false mode labels it as a choice.
        String description = (arguments.getBoolean("mode")) ?
                context.getResources().getString(R.string.settings)
                : context.getResources().getString(R.string.choice);
        return new GuidanceStylist.Guidance(title, description, "", AppCompatResources.getDrawable(context, arguments.getInt("icon")));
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
        actions.addAll(buildActions());
    }

    public List<GuidedAction> buildActions() {
        List<GuidedAction> actions = new ArrayList<>();

        Context context = getActivity();
        // Only settings mode gets the add row; its id -2 is what onGuidedActionClicked uses to
        // open an empty editor.
        if (getArguments().getBoolean("mode"))
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(-2L)
                    .title(context.getString(R.string.settings_type_bookmarks_add))
                    .hasNext(true)
                    .build());
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getActivity());
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // The type is bound as a query argument and rows come back sorted by name, so the list is
        // alphabetical and each row's _id becomes its action id.
        Cursor cursor = db.rawQuery("SELECT _id, name FROM names WHERE typefield=? ORDER BY name",
                new String[]{String.valueOf(getArguments().getString("type"))});
        // An empty result skips the loop, leaving only the add row in settings mode or no rows at
        // all in choice mode.
        if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {

                actions.add(new GuidedAction.Builder(getActivity())
                        .id(cursor.getLong(0))
                        .title(cursor.getString(1))
                        .build());
                cursor.moveToNext();
            }
        }
        cursor.close();

        return actions;
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        Bundle arguments = getArguments();
        // Row ids are narrowed to int here, and the same int is passed on to the edit step.
        int actionId = (int) action.getId();
        switch (actionId) {
            case -2:
                // Id 0 tells the edit step there is no existing row, so it starts blank and
                // inserts on save.
                GuidedStepFragment.add(getFragmentManager(), BookmarkEditFragment.createInstance(0, arguments.getString("type"), arguments.getInt("title"), arguments.getInt("icon")));
                break;
            default:
                // In settings mode the row opens for editing; for example, row 7 opens an editor
                // loaded with that row's name. In choice mode the full long id goes to the
                // listener instead.
                if (arguments.getBoolean("mode"))
                    GuidedStepFragment.add(getFragmentManager(), BookmarkEditFragment.createInstance(actionId, arguments.getString("type"), arguments.getInt("title"), arguments.getInt("icon")));
                else
                    listener.onItemSelected(action.getId());
        }
    }

    /**
     * Edits one names row identified by the id argument, where id 0 stands for a row not yet
     * created.
     */
    public static class BookmarkEditFragment extends GuidedStepFragment {

        /**
         * The int id is stored as a long argument, and later checks treat any id above zero as an
         * existing row.
         */
        public static BookmarkEditFragment createInstance(int id, String Type, int Title, int Icon) {
            BookmarkEditFragment fragment = new BookmarkEditFragment();
            Bundle arguments = new Bundle();
            arguments.putString("type", Type);
            arguments.putInt("title", Title);
            arguments.putInt("icon", Icon);
            arguments.putLong("id", id);
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            Context context = getActivity();
            Bundle arguments = getArguments();
            String title = context.getResources().getString(arguments.getInt("title"));
            // Ids above zero get the edit caption and 0 gets the add caption.
            String description = (arguments.getLong("id") > 0)
                    ? context.getResources().getString(R.string.edit)
                    : context.getResources().getString(R.string.add);
            return new GuidanceStylist.Guidance(title, description, "", AppCompatResources.getDrawable(context, arguments.getInt("icon")));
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
            actions.addAll(buildActions());
        }

        @Override
        public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(-3L)
                    .title(getResources().getString(R.string.save))
                    .build());
            // delete is offered only for an existing record
            if (getArguments().getLong("id") > 0)
                actions.add(new GuidedAction.Builder(getActivity())
                        .id(-4L)
                        .title(getResources().getString(R.string.delete))
                        .build());
        }

        public List<GuidedAction> buildActions() {
            List<GuidedAction> actions = new ArrayList<>();
            String name = "";
            // For id 0 the query finds no row and name stays empty, which gives a blank field for
            // a new entry.
            String sql = "SELECT name FROM names WHERE _id=" + getArguments().getLong("id");
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getActivity());
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            Cursor cursorConfig = db.rawQuery(sql, null);
            if (cursorConfig.moveToFirst()) {
                name = cursorConfig.getString(0);
            }
            cursorConfig.close();
            // The single editable action keeps id -2 so that onGuidedActionClicked can find it and
            // read what the user typed.
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(-2L)
                    .title(name)
                    .description(getResources().getString(R.string.settings_dashboard_section_name))
                    .editable(true)
                    .build());

            return actions;
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            long id = getArguments().getLong("id");
            int action_id = (int) action.getId();
            SQLiteDatabase db;
            switch (action_id) {
                case -3:
                    // Save reads the edited text from the -2 action's label, and the typefield is
                    // written too, so an insert lands in the same list the user came from.
                    GuidedAction name_action = findActionById(-2);
                    CharSequence title = name_action.getLabel1();
                    // Empty or null text is refused with an error toast and the step stays open.
                    if (!TextUtils.isEmpty(title)) {
                        ContentValues cv = new ContentValues();
                        db = DatabaseHelper.getInstance(getActivity()).getWritableDatabase();
                        cv.put("name", title.toString());
                        cv.put("typefield", getArguments().getString("type"));
                        // An id above zero rewrites the existing row, for example id 5 updates
                        // where _id=5; otherwise a new row is inserted.
                        if (id > 0)
                            db.update("names", cv, "_id=" + id, null);
                        else
                            db.insert("names", null, cv);
                        // Popping returns to the list, whose onResume then queries the table
                        // again.
                        getFragmentManager().popBackStack();
                    } else
                        ToastUtils.showErrorRes(getActivity(), R.string.settings_type_bookmarks_empty_name);
                    break;
                case -4:
                    // Delete is only offered for ids above zero, so this removes the row being
                    // edited and returns to the list.
                    DatabaseHelper.getInstance(getActivity()).getWritableDatabase().delete("names", "_id=" + id, null);
                    getFragmentManager().popBackStack();
                    break;

            }
        }
    }

}
