/*
 * Shows a guided-step menu of actions for one torrent taken from the fragment arguments: open,
 * remove bookmark, remove from history and share. onCreateActions reads the torrent into a field
 * and builds the list, and onGuidedActionClicked later reads that field and dispatches on the
 * action id. The two remove actions also set a result code on the host activity before the guided
 * steps are closed.
 */
package com.seltelor.lazymediadeluxe.ui.tv.browse;

import android.app.Activity;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.appcompat.content.res.AppCompatResources;

import com.seltelor.lazymediadeluxe.DatabaseHelper;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.ui.tv.cards.TorrentRow;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.ActionsStylist;
import com.seltelor.lazymediadeluxe.util.DisplayUtils;
import com.seltelor.lazymediadeluxe.util.ToastUtils;

import java.util.List;

public class TorrentActionFragment  extends GuidedStepFragment{
    /**
     * Assigned in onCreateActions and read by the click handler, so the actions must be created
     * before any click arrives.
     */
    TorrentRow torrent;

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // Empty texts and no icon, so the guidance side shows no content of its own.
        return new GuidanceStylist.Guidance("", "", "", null);
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        return new ActionsStylist();
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        Activity act = getActivity();
        // The caller must store the row under exactly the key "torent"; if the entry is missing,
        // the title call below fails on null.
        torrent = (TorrentRow)getArguments().getSerializable("torent");
        // Header entry showing the torrent title
        actions.add(new GuidedAction.Builder(act)
                .id(-1)
                .title(torrent.title.toUpperCase())
                .build());
        actions.add(new GuidedAction.Builder(act).id(1).icon(AppCompatResources.getDrawable(act, R.drawable.ic_guidestep_open)).title(R.string.open).build());
        // The remove-bookmark entry appears only when this page URL is bookmarked, and the history
        // entry below only when the URL is in history, so ids 3 and 4 may be absent.
        if (DatabaseHelper.getInstance(act).hasBookmark(torrent.pageUrl))
            actions.add(new GuidedAction.Builder(act).id(3).icon(AppCompatResources.getDrawable(act, R.drawable.ic_guidestep_bookmark_remove)).title(R.string.bookmark_delete).build());
        if (DatabaseHelper.getInstance(getActivity()).hasVideo(torrent.pageUrl))
            actions.add(new GuidedAction.Builder(act).id(4).icon(AppCompatResources.getDrawable(act, R.drawable.ic_guidestep_history_remove)).title(R.string.history_delete).build());
        actions.add((new GuidedAction.Builder(getActivity()).id(5).icon(AppCompatResources.getDrawable(act, R.drawable.ic_guidestep_share)).title(getString(R.string.share))).hasNext(false).build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        Activity act = getActivity();
        switch ((int) action.getId()) {
            case 1:
                torrent.open(getActivity());
                break;
            case 3:
                // The result code tells the launching activity which list changed: 3100 for
                // bookmarks and 3101 below for history.
                getActivity().setResult(3100);
                DatabaseHelper.getInstance(act).removeBookmark(torrent);
                ToastUtils.showWarningOnMainThread(getActivity(), R.string.toast_bookmark_remove);
                break;
            case 4:
                getActivity().setResult(3101);
                DatabaseHelper.getInstance(getActivity()).removeVideo(torrent);
                ToastUtils.showWarningOnMainThread(getActivity(), R.string.toast_history_remove);
                break;
            case 5:
                DisplayUtils.share(act, torrent.title, torrent.magnetLink);
                break;
        }
        // This runs for every id, including the -1 header, so any click closes the menu.
        finishGuidedStepFragments();
    }
}
