/*
 * Three Leanback guided-step screens for managing bookmark folders. FolderOptionsFragment reads a
 * folder id from its arguments and offers create, delete and rename. Delete goes straight through
 * when the folder holds no items; otherwise it first pushes a ToggleFragment confirmation. Create
 * and rename both push FolderEditFragment, whose arguments choose the mode and whether saving
 * closes every guided step or only pops back one step. FolderContentsFragment is a folder picker:
 * it keeps the folder being shown in folderId, rebuilds its action list after each navigation
 * step, and reports the chosen folder through FolderSelectedListener when Apply is pressed.
 */
package com.seltelor.lazymediadeluxe.ui.tv.browse;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.DatabaseHelper;
import com.seltelor.lazymediadeluxe.ui.tv.settings.ToggleFragment;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.ActionsStylist;
import com.seltelor.lazymediadeluxe.util.DisplayUtils;
import com.seltelor.lazymediadeluxe.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FolderOptionsFragment extends GuidedStepFragment {

    /**
     * Folder being managed. It is set from the folder_id argument in onCreateActions and read by
     * the click handler and by deleteFolder.
     */
    long folderId;

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // Empty titles and no icon leave the guidance pane blank, so the non-editable action with
        // id -1 serves as the header instead.
        return new GuidanceStylist.Guidance("", "", "", null);
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        // Override to use a custom actions list style.
        return new ActionsStylist();
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

        Activity activity = getActivity();

        // The argument key here is folder_id, unlike the folderid key used by the nested fragments
        // below.
        folderId = getArguments().getLong("folder_id");

        // Header row showing the folder path in upper case. Ids 1 to 3 below are the keys matched
        // in onGuidedActionClicked.
        actions.add(new GuidedAction.Builder(activity)
                .id(-1)
                .title(DatabaseHelper.getInstance(activity).getFolderPath(activity, folderId).toUpperCase())
                .editable(false)
                .build());

        actions.add(new GuidedAction.Builder(activity)
                .id(1)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guidestep_createfolder))
                .title(R.string.bookmark_createfolder)
                .build());

        actions.add(new GuidedAction.Builder(activity)
                .id(2)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guidestep_delete))
                .title(R.string.delete)
                .build());

        actions.add(new GuidedAction.Builder(activity)
                .id(3)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guidestep_rename))
                .title(R.string.rename)
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        Activity activity = getActivity();
        DatabaseHelper dh = DatabaseHelper.getInstance(activity);
        GuidedStepFragment fragmentToAdd = null;

        switch ((int) action.getId()) {
            case 1:
                // The create target passed on is the parent of this folder, as returned by
                // getFolderParent, not folderId itself. resultFinish true makes a successful save
                // close all guided steps.
                FolderEditFragment editFragment = FolderEditFragment
                        .newCreateInstance(DatabaseHelper.getInstance(activity).getFolderParent(folderId), true);
                add(getFragmentManager(), editFragment);
                break;
            case 2:
                // Example: with 4 items, the confirmation text is filled with the upper-case path
                // and "4". With 0 items, the folder is deleted without asking.
                int countItems = dh.countFolderItems(folderId);
                if (countItems > 0) {
                    ToggleFragment toggleFragment = ToggleFragment.createToggleWithTitles(
                            String.format(getString(R.string.bookmark_deletefolderswithitems),
                            DatabaseHelper.getInstance(activity).getFolderPath(activity, folderId).toUpperCase(),
                            String.valueOf(countItems)),
                            getString(R.string.delete),
                            getString(R.string.cancel)
                    );
                    // Choosing the on option deletes through deleteFolder. The off option does
                    // nothing, and onDone removes the confirmation by popping the fragment back
                    // stack.
                    toggleFragment.setCallback(new ToggleFragment.ToggleCallback() {
                        @Override
                        public void onOn() {
                            deleteFolder();
                        }

                        @Override
                        public void onOff() {
                        }

                        @Override
                        public void onDone() {
                            getFragmentManager().popBackStack();
                        }
                    });
                    add(getFragmentManager(), toggleFragment);
                } else {
                    deleteFolder();
                }
                break;
            case 3:
                // Rename edits folderId itself, whereas create targets its parent.
                fragmentToAdd = FolderEditFragment
                        .newRenameInstance(folderId, true);
                add(getFragmentManager(), fragmentToAdd);
                break;
        }
    }

    /**
     * Passes folderId to the helper's deleteFolder, sets result code 3100 on the activity, and
     * closes every guided step this activity started.
     */
    public void deleteFolder() {
        DatabaseHelper.getInstance(getActivity()).deleteFolder(folderId);
        getActivity().setResult(3100);
        finishGuidedStepFragments();
    }

    /**
     * Single-field editor used both to create and to rename a folder. The modenew argument picks
     * the mode. folderid is the parent for create or the target for rename. finish chooses whether
     * a save closes all guided steps or pops back.
     */
    public static class FolderEditFragment extends GuidedStepFragment {

        long folderId;

        /**
         * Builds a create-mode editor; folderId is the folder the new one is added under.
         */
        public static FolderEditFragment newCreateInstance(long folderId, boolean resultFinish) {
            FolderEditFragment folderEditFragment = new FolderEditFragment();
            Bundle bt = new Bundle();
            bt.putBoolean("modenew", true);
            bt.putLong("folderid", folderId);
            bt.putBoolean("finish", resultFinish);
            folderEditFragment.setArguments(bt);
            return folderEditFragment;
        }

        /**
         * Builds a rename-mode editor for folderId; its edit field starts with the current title.
         */
        public static FolderEditFragment newRenameInstance(long folderId, boolean resultFinish) {
            FolderEditFragment folderEditFragment = new FolderEditFragment();
            Bundle bt = new Bundle();
            bt.putBoolean("modenew", false);
            bt.putLong("folderid", folderId);
            bt.putBoolean("finish", resultFinish);
            folderEditFragment.setArguments(bt);
            return folderEditFragment;
        }

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance("", "", "", null);
        }

        @Override
        public GuidedActionsStylist onCreateActionsStylist() {
            // Override to use a custom actions list style.
            return new ActionsStylist();
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            Activity context = getActivity();

            Bundle bt = getArguments();

            DatabaseHelper dh = DatabaseHelper.getInstance(context);

            folderId = bt.getLong("folderid");

            String addAction = getString(R.string.bookmark_createfolder);

            // In both modes, the header combines the upper-cased create-folder label with the path
            // of folderId.
            actions.add(new GuidedAction.Builder(context)
                    .id(-1)
                    .title(addAction.toUpperCase() + " @ " + dh.getFolderPath(context, folderId).toUpperCase())
                    .editable(false)
                    .build());

            // Editable field with id 1. In create mode it starts empty; in rename mode it holds
            // the title from getTitle. The save button reads its text back by this id.
            actions.add(new GuidedAction.Builder(context)
                    .id(1)
                    .title(bt.getBoolean("modenew") ? "" : dh.getTitle(folderId))
                    .description(R.string.bookmark_foldername)
                    .editable(true)
                    .build());
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            switch ((int) action.getId()) {
                case 2:
                    // The edited text is kept in the title of action 1, which is where the builder
                    // placed the editable text.
                    String newTitle = findActionById(1).getTitle().toString();
                    // An empty name is rejected with an error toast, and the editor stays open
                    // with nothing written.
                    if (!TextUtils.isEmpty(newTitle)) {
                        if (getArguments().getBoolean("modenew")) {
                            DatabaseHelper.getInstance(getActivity()).addFolder(folderId, newTitle);
                        } else {
                            DatabaseHelper.getInstance(getActivity()).renameFolder(folderId, newTitle);
                        }
                        // With finish true, result 3100 is set and all guided steps close. With
                        // false, only this editor is popped, returning to the step that pushed it,
                        // as the folder picker does.
                        if (getArguments().getBoolean("finish")) {
                            getActivity().setResult(3100);
                            finishGuidedStepFragments();
                        } else {
                            getFragmentManager().popBackStack();
                        }
                    } else {
                        ToastUtils.showErrorRes(getActivity(), R.string.bookmark_emptyfoldername);
                    }
                    break;
            }
        }

        /**
         * The only button, id 2, is the save action handled above; its label follows the mode.
         */
        @Override
        public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(2)
                    .title(getArguments().getBoolean("modenew") ? getString(R.string.create) : getString(R.string.rename))
                    .build());
        }
    }

    /**
     * Folder picker that walks the bookmark folder tree. Negative ids are controls: header -1,
     * root -2, up -3, apply -4 and create -5. Every other id is a folder _id from the database, so
     * clicking a folder row moves into that folder.
     */
    public static class FolderContentsFragment extends GuidedStepFragment {
        public interface FolderSelectedListener {
            void onFolderSelected(long newFolderId);
        }

        /**
         * True until the first onResume finishes, which lets onResume tell the first display apart
         * from later returns.
         */
        boolean firstResume = true;
        /**
         * Folder whose subfolders are currently listed; 0 means the root level.
         */
        long folderId;
        /**
         * Receives the chosen id on Apply. It is set through newInstance and is not stored in the
         * arguments bundle.
         */
        FolderSelectedListener listener;

        /**
         * titleRes labels the header as "label: PATH", and startFolderId is where browsing begins.
         */
        public static FolderContentsFragment newInstance(long startFolderId, int titleRes, final FolderSelectedListener listener) {
            FolderContentsFragment contentsFragment = new FolderContentsFragment();
            Bundle bt = new Bundle();
            bt.putLong("folderid", startFolderId);
            bt.putInt("actionres", titleRes);
            contentsFragment.setArguments(bt);
            contentsFragment.setListener(listener);
            return contentsFragment;
        }

        public void setListener(FolderSelectedListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResume() {
            super.onResume();
            // On the first resume, a right D-pad key event is sent through DisplayUtils.sendKey
            // 500 ms later. On later resumes the list is rebuilt from the database, so a folder
            // saved in a pushed FolderEditFragment shows up.
            if (firstResume) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DisplayUtils.sendKey(KeyEvent.KEYCODE_DPAD_RIGHT);
                    }
                }, 500);
            } else {
                setActions(buildActions());
            }
            firstResume = false;
        }

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance("", "", "", null);
        }

        @Override
        public GuidedActionsStylist onCreateActionsStylist() {
            // Override to use a custom actions list style.
            return new ActionsStylist();
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

            folderId = getArguments().getLong("folderid");

            // Falls back to id 0 when the folder is missing. Id 0 is the root level throughout
            // this picker.
            if (DatabaseHelper.getInstance(getActivity()).isRootOrMissing(folderId)) {
                folderId = 0;
            }

            actions.addAll(buildActions());
        }

        /**
         * Builds the full list for the current folderId: header, then the root and up controls,
         * then one row per subfolder. It runs at creation, on later resumes and after each
         * navigation click.
         */
        public List<GuidedAction> buildActions() {
            ArrayList<GuidedAction> actionList = new ArrayList<>();
            Context context = getActivity();

            String title = getString(getArguments().getInt("actionres")) +
                    ": " + DatabaseHelper.getInstance(context).getFolderPath(context, folderId).toUpperCase();

            actionList.add(new GuidedAction.Builder(context)
                    .id(-1)
                    .title(title)
                    .editable(false)
                    .build());

            // Root and up are offered only below the root. At folderId 0 the list holds just the
            // header and the top-level folders.
            if (folderId > 0) {
                actionList.add(new GuidedAction.Builder(getActivity())
                        .id(-2)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guidestep_folder_root))
                        .title(context.getString(R.string.levelroot))
                        .description(context.getString(R.string.levelroot_description))
                        .build());
                actionList.add(new GuidedAction.Builder(getActivity())
                        .id(-3)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guidestep_folder_parent))
                        .title(context.getString(R.string.levelup))
                        .description(context.getString(R.string.levelup_description))
                        .build());
            }

            SQLiteDatabase db = DatabaseHelper.getInstance(getActivity()).getReadableDatabase();

            // Subfolders are rows with typearticle 'B', typefield 'F' and folder_parent equal to
            // folderId, listed by title in descending order. folderId is a long, so it is
            // concatenated as a plain number.
            Cursor cursor = db.rawQuery("SELECT _id, title FROM articles WHERE typearticle='B' AND typefield='F' AND folder_parent="
                            + folderId + " ORDER BY title DESC",
                    null);

            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // adds nothing.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // The row id is the folder's _id, which onGuidedActionClicked treats as the folder
                // to open.
                actionList.add(new GuidedAction.Builder(getActivity())
                        .id(cursor.getLong(0))
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guidestep_folder))
                        .title(cursor.getString(1))
                        .build());
                cursor.moveToNext();
            }
            cursor.close();

            return actionList;
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {

            Activity activity = getActivity();

            long newFolderId = action.getId();
            // The id is cast to int for the switch, but the default branch still assigns the full
            // long value.
            switch ((int) newFolderId) {
                case -2:
                    folderId = 0;
                    break;
                case -3:
                    // Up moves to whatever getFolderParent returns for the current folder.
                    folderId = DatabaseHelper.getInstance(activity).getFolderParent(folderId);
                    break;
                case -4:
                    // Apply hands the listener the folder currently shown, not a highlighted row,
                    // then sets result 3100 and closes all guided steps.
                    listener.onFolderSelected(folderId);
                    getActivity().setResult(3100);
                    finishGuidedStepFragments();
                    return;
                case -5:
                    // Create-mode editor with finish false, so saving pops back here and the next
                    // onResume rebuilds the list. It returns early, so nothing is rebuilt now.
                    FolderEditFragment createFolder = new FolderEditFragment();
                    Bundle bt = new Bundle();
                    bt.putBoolean("modenew", true);
                    bt.putSerializable("folderid", folderId);
                    bt.putBoolean("finish", false);
                    createFolder.setArguments(bt);
                    add(getFragmentManager(), createFolder);
                    return;
                default:
                    folderId = newFolderId;
            }
            // Only the navigation cases reach here. The list is replaced and the selection is
            // reset to the header row at position 0.
            setActions(buildActions());
            setSelectedActionPosition(0);

        }

        @Override
        public long onGuidedActionEditedAndProceed(GuidedAction action) {
            return super.onGuidedActionEditedAndProceed(action);
        }

        /**
         * Button ids -4 and -5 go through the same click handler as the list rows.
         */
        @Override
        public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(-4)
                    .title(R.string.apply)
                    .build());

            actions.add(new GuidedAction.Builder(getActivity())
                    .id(-5)
                    .title(getString(R.string.bookmark_createfolder))
                    .build());
        }
    }
}
