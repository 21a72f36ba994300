/*
 * Shows a guided-step list of a section's pager values so the user can pick one, and returns the
 * pick to the calling fragment. start() packs the Selection and the current value into the intent.
 * onCreate() resolves the FilterOption from that Selection, builds an OptionsStepFragment
 * preselected at the current value, and installs it as root. Choosing a row sends the chosen value
 * back as a RESULT_OK extra and closes the activity.
 */
package com.seltelor.lazymediadeluxe.ui.tv.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepFragment;
import androidx.core.app.ActivityOptionsCompat;
import android.view.Window;
import android.view.WindowManager;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.content.FilterOption;
import com.seltelor.lazymediadeluxe.content.Selection;
import com.seltelor.lazymediadeluxe.ui.tv.browse.OptionsStepFragment;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;

public class ActivityTvOrderSection extends ActivityTvBase {

  /**
   * Resolved once in onCreate and read again by the listener, so a chosen position maps back into
   * the same option set that built the list.
   */
  FilterOption filterOption;
  Context context;

  /**
   * The result arrives in the fragment's onActivityResult with request code 1001, carrying a
   * "value" extra when the code is RESULT_OK.
   */
  public static void start(Fragment fragment, Selection selection, String value){
    Intent intent = new Intent(fragment.getActivity(), ActivityTvOrderSection.class);
    intent.putExtra("place_section", selection);
    intent.putExtra("value", value);
    fragment.startActivityForResult(intent, 1001, ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.getActivity()).toBundle());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    context = this;
    Intent intent = getIntent();
    filterOption = ((Selection)intent.getSerializableExtra("place_section")).resolveConfig().getPager();
    // The incoming "value" is looked up by label to pick the preselected row, while the outgoing
    // "value" is taken by position from the same FilterOption.
    OptionsStepFragment stepFragment = OptionsStepFragment.newInstance(
            getResources().getString(R.string.order).toUpperCase(),
            ThemeHelper.resolveDrawableId(this, R.attr.styleOrder, R.style.Theme_TV_Filter),
            filterOption.getValues(this),
            filterOption.indexOfLabel(this, intent.getStringExtra("value")));
    stepFragment.setOptionListener(new OptionsStepFragment.OptionSelectedListener() {
      @Override
      public void onOptionSelected(int position, Bundle savedActionState) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("value", filterOption.getValueAt(context, position));
        setResult(RESULT_OK, resultIntent);
        finish();
      }
    });
    GuidedStepFragment.addAsRoot(ActivityTvOrderSection.this, stepFragment, android.R.id.content);
  }

}
