/*
 * Options menu for a movie card passed as the Serializable moviecard argument. onCreateActions
 * stores the card and builds the list. It shows add-bookmark or remove-bookmark depending on
 * whether the article URL is already bookmarked, and a history-removal row only when the URL is in
 * the video history. Clicks launch another activity, change stored data and set a result code, or
 * push FolderContentsFragment to pick a bookmark folder. Every case except the folder pick then
 * closes all guided steps.
 */
package com.seltelor.lazymediadeluxe.ui.tv.browse;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.appcompat.content.res.AppCompatResources;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.DatabaseHelper;
import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvArticle;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvSearch;
import com.seltelor.lazymediadeluxe.ui.tv.browse.FolderOptionsFragment.FolderContentsFragment;
import com.seltelor.lazymediadeluxe.ui.tv.cards.MovieItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.ActionsStylist;
import com.seltelor.lazymediadeluxe.util.ToastUtils;

import java.util.List;

public class MovieCardOptionsFragment  extends GuidedStepFragment {

    /**
     * Card deserialized in onCreateActions; the click handler relies on it having been set there.
     */
    MovieItem movieCard;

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

        Activity activity = getActivity();

        movieCard = (MovieItem) getArguments().getSerializable("moviecard");

        // Header text joins the title and the source domain, for example "TITLE @ DOMAIN" once
        // upper-cased.
        String title = movieCard.getTitle() + " @ " + movieCard.getSource().getDomain();

        actions.add(new GuidedAction.Builder(activity)
                .id(-1)
                .title(title.toUpperCase())
                .editable(false)
                .build());

        actions.add(new GuidedAction.Builder(activity)
                .id(1)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guidestep_open))
                .title(R.string.open)
                .build());

        actions.add(new GuidedAction.Builder(activity)
                .id(5)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_searchhistory_query))
                .title(R.string.dosearch)
                .description(movieCard.getTitle())
                .build());

        // Add (id 2) and remove (id 3) are mutually exclusive; hasBookmark on the article URL
        // decides which one appears.
        if (DatabaseHelper.getInstance(getActivity()).hasBookmark(movieCard.getArticleUrl())) {
            actions.add(new GuidedAction.Builder(activity)
                    .id(3)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guidestep_bookmark_remove))
                    .title(R.string.bookmark_delete)
                    .build());
        } else {
            actions.add(new GuidedAction.Builder(activity)
                    .id(2)
                    .title(R.string.bookmark_add)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guidestep_bookmark_add))
                    .build());
        }

        //Удаление из истории
        if (DatabaseHelper.getInstance(getActivity()).hasVideo(movieCard.getArticleUrl())) {
            // Id 4 appears only when hasVideo reports the article URL.
            actions.add(new GuidedAction.Builder(activity)
                    .id(4)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guidestep_history_remove))
                    .title(R.string.history_delete)
                    .build());
        }

    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        // The application context is captured as final for the folder listener, which runs later
        // from the picker.
        final Context context = getActivity().getApplicationContext();

        switch ((int) action.getId()) {
            case 1:
                ActivityTvArticle.launch(getActivity(), movieCard, null);
                break;
            case 2:
                // The picker starts at the last folder used for bookmarks, as kept in
                // AppPreferences.
                FolderContentsFragment folderContentsFragment = FolderContentsFragment
                        .newInstance(AppPreferences.getBookmarkFolderArticle(getActivity()),
                                R.string.bookmark_add,
                                new FolderContentsFragment.FolderSelectedListener() {
                                    @Override
                                    public void onFolderSelected(long newFolderId) {
                                        // On Apply, the article is added to the chosen folder,
                                        // that folder is remembered for next time, and result 3100
                                        // is set. The picker then closes the guided steps itself.
                                        getActivity().setResult(3100);
                                        DatabaseHelper.getInstance(context).addArticle(movieCard.getSource().ordinal(),
                                                "",
                                                newFolderId,
                                                movieCard.getMedia()
                                        );
                                        AppPreferences.setBookmarkFolderArticle(context, newFolderId);
                                        ToastUtils.showWarningOnMainThread(getActivity(), R.string.toast_bookmark_add);
                                    }
                                });
                add(getFragmentManager(), folderContentsFragment);
                // Returns instead of breaking, so this screen stays open underneath the picker.
                return;
            case 3:
                DatabaseHelper.getInstance(getActivity()).removeBookmarkItem(movieCard.getMedia());
                getActivity().setResult(3100);
                ToastUtils.showWarningOnMainThread(getActivity(), R.string.toast_bookmark_remove);
                break;
            case 4:
                DatabaseHelper.getInstance(getActivity()).removeVideoItem(movieCard.getMedia());
                // History removal reports 3101, a different code from the 3100 used for bookmark
                // changes.
                getActivity().setResult(3101);
                ToastUtils.showWarningOnMainThread(getActivity(), R.string.toast_history_remove);
                break;
            case 5:
                ActivityTvSearch.start(getActivity(), movieCard.getTitle());
                break;
        }

        // Reached by every case except 2, so the menu closes after the action.
        finishGuidedStepFragments();
    }

}
