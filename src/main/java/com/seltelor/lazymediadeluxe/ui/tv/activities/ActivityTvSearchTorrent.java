/*
 * Hosts a TorrentSearchFragment for an optional query on a semi-transparent window, and lets the
 * fragment handle back presses first. start() adds the query only if it is non-empty, and
 * SINGLE_TOP reuses an instance that is already on top.
 */
package com.seltelor.lazymediadeluxe.ui.tv.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.ui.tv.browse.TorrentSearchFragment;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;

public class ActivityTvSearchTorrent extends ActivityTvBase {

  TorrentSearchFragment fragment;

  public static void start(Activity activity, String query){
    Intent intent = new Intent(activity, ActivityTvSearchTorrent.class);
    if (!TextUtils.isEmpty(query))
      intent.putExtra("query", query);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    activity.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setTheme(ThemeHelper.getThemeStyle());
    super.onCreate(savedInstanceState);
    getWindow().setBackgroundDrawable(new ColorDrawable(
            ThemeHelper.resolveColor(this, R.attr.colorSemiTransparent, R.color.green_brand_semitransparent)));
    // When no query was passed, getStringExtra returns null and the fragment starts without one.
    fragment = TorrentSearchFragment.newInstance(getIntent().getStringExtra("query"));
    getFragmentManager().beginTransaction()
            .replace(android.R.id.content, fragment)
            .commit();
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      // Below API 21 a fade animation is applied when the activity is finishing.
      if (isFinishing()) {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
      }
    }
  }

  @Override
  public boolean onSearchRequested() {
    return true;
  }

  @Override
  public void onBackPressed() {
    // The activity finishes on back only when the fragment declines the press.
    if(!fragment.handleBackPress()) super.onBackPressed();
  }

}
