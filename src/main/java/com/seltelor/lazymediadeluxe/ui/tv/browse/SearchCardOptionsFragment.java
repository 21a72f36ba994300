/*
 * Options menu for a search-history entry passed as the Serializable searchcard argument. The
 * query serves as the header and feeds both the regular search and the torrent search. The other
 * two rows remove this entry or clear the whole search history, and both set result 3100 for the
 * launching activity. Every click then closes all guided steps.
 */
package com.seltelor.lazymediadeluxe.ui.tv.browse;

import android.content.Context;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.appcompat.content.res.AppCompatResources;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.DatabaseHelper;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvSearch;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvSearchTorrent;
import com.seltelor.lazymediadeluxe.ui.tv.cards.SearchHistoryItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.ActionsStylist;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;

import java.util.List;

public class SearchCardOptionsFragment extends GuidedStepFragment {

    /**
     * Entry deserialized in onCreateActions and read by the click handler.
     */
    SearchHistoryItem searchCard;

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance("", "", "", null);
    }

    @Override
    public int onProvideTheme() {
        return ThemeHelper.resolveDrawableId(getActivity(), R.attr.styleFileOptions, R.style.Theme_TV_Options);
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        // Override to use a custom actions list style.
        return new ActionsStylist();
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

        Context context = getActivity();

        searchCard = (SearchHistoryItem) getArguments().getSerializable("searchcard");

        String title = searchCard.getQuery();

        actions.add(new GuidedAction.Builder(context)
                .id(-1)
                .title(title.toUpperCase())
                .editable(false)
                .build());

        actions.add(new GuidedAction.Builder(context)
                .id(1)
                .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guidestep_open))
                .title(R.string.dosearch)
                .build());

        actions.add(new GuidedAction.Builder(context)
                .id(2)
                .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guidestep_torrent))
                .title(R.string.torrent_search)
                .build());

        actions.add(new GuidedAction.Builder(context)
                .id(3)
                .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guidestep_bookmark_remove))
                .title(R.string.search_remove)
                .build());

        // Id 4 clears the entire search history, not just this entry.
        actions.add(new GuidedAction.Builder(context)
                .id(4)
                .title(R.string.settings_sort_clean)
                .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guidestep_bookmark_add))
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        switch ((int) action.getId()) {
            case 1:
                ActivityTvSearch.start(getActivity(), searchCard.getQuery());
                break;
            case 2:
                ActivityTvSearchTorrent.start(getActivity(), searchCard.getQuery());
                break;
            case 3:
                // Removes only this entry, passing the whole item to the helper.
                DatabaseHelper.getInstance(getActivity()).removeSearch(searchCard);
                getActivity().setResult(3100);
                break;
            case 4:
                DatabaseHelper.getInstance(getActivity()).clearSearchHistory();
                getActivity().setResult(3100);
                break;
        }
        // Runs after every case, so the menu closes after the search launches as well.
        finishGuidedStepFragments();
    }
}
