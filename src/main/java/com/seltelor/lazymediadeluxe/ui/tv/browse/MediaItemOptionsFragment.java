/*
 * Guided-step list of film choices. A most-wanted SearchItem and a list of related ones are passed
 * in through the arguments. onCreateActions reads them into fields and adds a header action with
 * id -1 before each group. The most-wanted entry gets id -2147483647, and each related entry gets
 * its list index as its id. A click closes the guided steps and opens ActivityTvKinopoisk for the
 * item that id maps to.
 */
package com.seltelor.lazymediadeluxe.ui.tv.browse;

import android.app.Activity;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.kinopoisk.SearchItem;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvKinopoisk;
import com.seltelor.lazymediadeluxe.ui.tv.settings.CustomGuidanceStylist;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.ActionsStylist;
import com.seltelor.lazymediadeluxe.util.StringUtils;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

public class MediaItemOptionsFragment extends GuidedStepFragment {

  /**
   * Filled by onCreateActions and read by onGuidedActionClicked, so click handling depends on the
   * actions having been built first.
   */
  SearchItem mostWanted;
  ArrayList<SearchItem> related;

  public static MediaItemOptionsFragment newInstance(SearchItem mostWanted, ArrayList<SearchItem> related) {
    MediaItemOptionsFragment fragment = new MediaItemOptionsFragment();
    Bundle args = new Bundle();
    args.putSerializable("most_wanted", mostWanted);
    args.putSerializable("related", related);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
    // Empty strings and no icon leave the guidance panel blank.
    return new GuidanceStylist.Guidance("", "", "", null);
  }

  @Override
  public int onProvideTheme() {
    return ThemeHelper.resolveDrawableId(getActivity(), R.attr.styleFileOptions, R.style.Theme_TV_Options);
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
    final Activity activity = getActivity();
    Bundle args = getArguments();
    mostWanted = (SearchItem) args.getSerializable("most_wanted");
    related = (ArrayList<SearchItem>) args.getSerializable("related");
    if (mostWanted != null) {
      actions.add(new GuidedAction.Builder(activity)
        .id(-1)
        .title(getString(R.string.most_wanted))
        .build());

      // This id lies far below -1 and every list index, so it cannot be mistaken for a header or a
      // related entry.
      actions.add(new GuidedAction.Builder(activity)
        .id(-2147483647)
        .title(mostWanted.title)
        .description(mostWanted.year)
        .build());
    }
    if (related != null) {
      actions.add(new GuidedAction.Builder(activity)
        .id(-1)
        .title(getString(R.string.related))
        .build());
      // Ids run from 0 to size-1, matching the list positions. For example, with three related
      // items a click on id 2 launches related.get(2).
      for (int i = 0; i < related.size(); i++) {
        SearchItem item = related.get(i);
        actions.add(new GuidedAction.Builder(activity)
          .id(i)
          .title(item.title)
          .description(StringUtils.joinNonEmpty(", ", new String[]{item.year, item.rating}))
          .build());
      }
    }
  }

  @Override
  public void onGuidedActionClicked(GuidedAction action) {
    // The steps close before the switch, so a click on a header (id -1) also dismisses the list
    // without launching anything.
    finishGuidedStepFragments();
    // Narrowing to int is lossless, because every id was set from an int.
    int position = (int) action.getId();
    switch (position) {
      case -1:
        break;
      case -2147483647:
        ActivityTvKinopoisk.launch(getActivity(), mostWanted);
        break;
      default:
        ActivityTvKinopoisk.launch(getActivity(), related.get(position));
        break;
    }
  }
}
