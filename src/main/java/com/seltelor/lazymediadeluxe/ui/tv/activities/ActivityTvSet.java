/*
 * Opens a SetFragment for the SetItem passed as the "setcard" extra. The fragment fills the window
 * content and is kept in the inherited navigationListener.
 */
package com.seltelor.lazymediadeluxe.ui.tv.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.seltelor.lazymediadeluxe.ui.tv.browse.SetFragment;
import com.seltelor.lazymediadeluxe.ui.tv.cards.SetItem;
import com.seltelor.lazymediadeluxe.util.SystemUtils;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;
import androidx.core.app.ActivityOptionsCompat;

public class ActivityTvSet extends ActivityTvBase {

  public static void start(Activity activity, SetItem set, View view){
    Intent intent = new Intent(activity, ActivityTvSet.class);
    intent.putExtra("setcard", set);
    // A "postersec" shared-element transition from the given view is used from API 24 when a view
    // exists; otherwise the activity starts plainly.
    if ((view!=null)&&(SystemUtils.isNougatOrHigher()))
      activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "postersec").toBundle());
    else {
      activity.startActivity(intent);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setTheme(ThemeHelper.getThemeStyle());
    super.onCreate(savedInstanceState);
    // The cast relies on the extra written by start(). No layout is inflated, so the fragment goes
    // straight into android.R.id.content.
    navigationListener = SetFragment.newInstance((SetItem)getIntent().getSerializableExtra("setcard"));
    getFragmentManager().beginTransaction()
            .replace(android.R.id.content, navigationListener)
            .commit();
  }

}
