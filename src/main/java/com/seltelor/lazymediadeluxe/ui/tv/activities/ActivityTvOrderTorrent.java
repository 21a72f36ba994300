/*
 * Lets the user choose the torrent sort order from a guided-step choice list and saves it in
 * AppPreferences instead of returning it as data. The list is built from the TorrentOrder titles
 * with the stored order preselected. A selection writes the new order, sets result code 3102 and
 * ends the guided steps.
 */
package com.seltelor.lazymediadeluxe.ui.tv.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepFragment;
import androidx.core.app.ActivityOptionsCompat;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.BaseApplication;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.ui.tv.settings.ChoiceFragment;
import com.seltelor.lazymediadeluxe.ui.tv.classes.TorrentOrder;
import com.seltelor.lazymediadeluxe.util.StringUtils;

public class ActivityTvOrderTorrent extends ActivityTvBase {

  Context context;
  public static void start(Fragment fragment){
    Intent intent = new Intent(fragment.getActivity(), ActivityTvOrderTorrent.class);
    fragment.startActivityForResult(intent, 2104, ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.getActivity()).toBundle());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;
    // List positions are treated as TorrentOrder ordinals both ways: ordinal() picks the
    // preselected row and fromOrdinal() maps the chosen row back, so the titles have to be in enum
    // order.
    final ChoiceFragment choiceFragment = ChoiceFragment.createWithGroup(getString(R.string.order).toUpperCase(), "", "", "", null,
            StringUtils.getStrings(BaseApplication.getAppContext(), TorrentOrder.titleIds), null, AppPreferences.getTorrentOrder(this).ordinal());
    choiceFragment.setCallback(new ChoiceFragment.ChoiceCallback() {
      @Override
      public void onSelect(String tag, int select) {
        AppPreferences.setTorrentOrder(context, TorrentOrder.fromOrdinal(select));
        // No data intent is attached, so the caller only learns that something was chosen; the new
        // order itself is only in AppPreferences.
        setResult(3102);
        choiceFragment.finishGuidedStepFragments();
      }
    });
    GuidedStepFragment.addAsRoot(ActivityTvOrderTorrent.this, choiceFragment, android.R.id.content);
  }
}
