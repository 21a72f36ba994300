/*
 * Runs one of four bookmark dialogs as guided steps, chosen by the integer "mode" extra that each
 * static launcher sets: 1 opens a folder's options, 2 edits a folder, 3 saves a torrent and 4
 * saves an article into a chosen folder. Every launcher starts for result with request code 2101,
 * so that code alone does not tell the caller which mode ran. In modes 3 and 4 the folder picker
 * calls back into this activity, which sets result code 3100, writes the bookmark through
 * DatabaseHelper and remembers the folder in AppPreferences.
 */
package com.seltelor.lazymediadeluxe.ui.tv.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepFragment;
import androidx.core.app.ActivityOptionsCompat;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.DatabaseHelper;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.ui.tv.cards.TorrentRow;
import com.seltelor.lazymediadeluxe.ui.tv.browse.FolderOptionsFragment;
import com.seltelor.lazymediadeluxe.util.ToastUtils;

public class ActivityTvOptionsBookmark extends ActivityTvBase {

    public static void openFolder(Fragment fragment, long folderId) {
        Intent intent = new Intent(fragment.getActivity(), ActivityTvOptionsBookmark.class);
        intent.putExtra("mode", 1);
        intent.putExtra("folder_id", folderId);
        fragment.startActivityForResult(intent, 2101, ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.getActivity()).toBundle());
    }

    public static void editFolder(Fragment fragment, long folderId) {
        Intent intent = new Intent(fragment.getActivity(), ActivityTvOptionsBookmark.class);
        intent.putExtra("mode", 2);
        intent.putExtra("folder_id", folderId);
        fragment.startActivityForResult(intent, 2101, ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.getActivity()).toBundle());
    }

    public static void addTorrentBookmark(Fragment fragment, long currentFolderId, TorrentRow torrentRow) {
        Intent intent = new Intent(fragment.getActivity(), ActivityTvOptionsBookmark.class);
        intent.putExtra("mode", 3);
        intent.putExtra("folder_id", currentFolderId);
        intent.putExtra("torrent", torrentRow);
        fragment.startActivityForResult(intent, 2101, ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.getActivity()).toBundle());
    }

    public static void addArticleBookmark(Fragment f, long currentFolderId, int serverid, Article articleItem) {
        Intent intent = new Intent(f.getActivity(), ActivityTvOptionsBookmark.class);
        intent.putExtra("mode", 4);
        intent.putExtra("folder_id", currentFolderId);
        intent.putExtra("serverid", serverid);
        intent.putExtra("article", articleItem);
        f.startActivityForResult(intent, 2101, ActivityOptionsCompat.makeSceneTransitionAnimation(f.getActivity()).toBundle());
    }

    /**
     * Holds this activity so the anonymous folder listeners can pass it to DatabaseHelper,
     * AppPreferences and ToastUtils. It is set in onCreate before any listener is created.
     */
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        context = this;
        // A missing "mode" reads as 0, which falls to the default branch and finishes at once; a
        // missing "folder_id" likewise reads as 0.
        switch (intent.getIntExtra("mode", 0)) {
            case 1:
                FolderOptionsFragment addFragment = new FolderOptionsFragment();
                Bundle bundle = new Bundle();
                // putSerializable boxes the id, so the fragment receives a Long object rather than
                // a primitive long.
                bundle.putSerializable("folder_id", intent.getLongExtra("folder_id", 0L));
                addFragment.setArguments(bundle);
                GuidedStepFragment.addAsRoot(this, addFragment, android.R.id.content);
                break;

            case 2:
                // Mode 2 passes the folder id and a true flag straight to
                // FolderEditFragment.newCreateInstance instead of going through a bundle.
                GuidedStepFragment.addAsRoot(this, FolderOptionsFragment.FolderEditFragment.newCreateInstance(
                                intent.getLongExtra("folder_id", 0L), true),
                        android.R.id.content);
                break;
            case 3:
                // The picker gets the folder id from the intent and the bookmark_add string; the
                // listener below does the actual save once a folder is chosen.
                GuidedStepFragment.addAsRoot(this, FolderOptionsFragment.FolderContentsFragment.newInstance(
                                intent.getLongExtra("folder_id", 0L), R.string.bookmark_add, new FolderOptionsFragment.FolderContentsFragment.FolderSelectedListener() {
                                    @Override
                                    public void onFolderSelected(long folderId) {
                                        // setResult does not finish the activity; the caller
                                        // receives 3100 only when this activity finishes.
                                        setResult(3100);
                                        // The torrent is read from the intent at selection time,
                                        // through the intent local captured by the anonymous
                                        // class, which is allowed because it is never reassigned.
                                        DatabaseHelper.getInstance(context).addTorrentToFolder((TorrentRow) intent.getSerializableExtra("torrent"),
                                                folderId);
                                        // Torrents keep their last folder in their own preference,
                                        // separate from the one mode 4 sets for articles.
                                        AppPreferences.setBookmarkFolderTorrent(context, folderId);
                                        ToastUtils.showWarningRes(context, R.string.toast_bookmark_add);
                                    }
                                }),
                        android.R.id.content);
                break;
            case 4:
                GuidedStepFragment.addAsRoot(this, FolderOptionsFragment.FolderContentsFragment.newInstance(
                                intent.getLongExtra("folder_id", 0L), R.string.bookmark_add, new FolderOptionsFragment.FolderContentsFragment.FolderSelectedListener() {
                                    @Override
                                    public void onFolderSelected(long folderId) {
                                        setResult(3100);
                                        // serverid reads as 0 when absent, and the second argument
                                        // is always an empty string.
                                        DatabaseHelper.getInstance(context).addArticle(
                                                intent.getIntExtra("serverid", 0), "", folderId,
                                                (Article) intent.getSerializableExtra("article")
                                        );
                                        AppPreferences.setBookmarkFolderArticle(context, folderId);
                                        ToastUtils.showWarningRes(context, R.string.toast_bookmark_add);
                                    }
                                }),
                        android.R.id.content);
                break;
            default:
                finish();
        }
    }
}
