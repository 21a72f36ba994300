/*
 * Hosts a SearchResultsFragment over a semi-transparent window and forwards the search key and the
 * back key to it. start() adds the query only when it is non-empty, so the fragment can receive
 * null.
 */
package com.seltelor.lazymediadeluxe.ui.tv.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.ui.tv.browse.SearchResultsFragment;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;

public class ActivityTvSearch extends ActivityTvBase {

  SearchResultsFragment fragment;

  public static void start(Activity activity, String query){
    Intent intent = new Intent(activity, ActivityTvSearch.class);
    if (!TextUtils.isEmpty(query))
      intent.putExtra("query", query);
    // SINGLE_TOP reuses an instance already at the top of the task instead of stacking a new one.
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    activity.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setTheme(ThemeHelper.getThemeStyle());
    super.onCreate(savedInstanceState);
    getWindow().setBackgroundDrawable(new ColorDrawable(
            ThemeHelper.resolveColor(this, R.attr.colorSemiTransparent, R.color.green_brand_semitransparent)));
    fragment = SearchResultsFragment.newInstance(getIntent().getStringExtra("query"));
    getFragmentManager().beginTransaction()
            .replace(android.R.id.content, fragment)
            .commit();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Below API 21 a fade animation is applied when the activity is finishing.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      if (isFinishing()) {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
      }
    }
  }

  @Override
  public boolean onSearchRequested() {
    fragment.startRecognition();
    return true;
  }

  @Override
  public void onBackPressed() {
    // The fragment handles back first; the activity takes the normal back action only when the
    // fragment returns false.
    if(!fragment.handleBackPress()) super.onBackPressed();
  }

}
