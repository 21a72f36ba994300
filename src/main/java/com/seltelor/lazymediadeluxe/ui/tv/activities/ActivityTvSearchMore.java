/*
 * Shows ServerSearchFragment results for one server id and query. It opens with a "postersec"
 * shared-element transition from the given view on API 21 or higher, and plainly otherwise. The
 * fragment is stored in the inherited navigationListener and replaces the window content.
 */
package com.seltelor.lazymediadeluxe.ui.tv.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.seltelor.lazymediadeluxe.ui.tv.browse.ServerSearchFragment;
import com.seltelor.lazymediadeluxe.util.SystemUtils;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;
import androidx.core.app.ActivityOptionsCompat;

public class ActivityTvSearchMore extends ActivityTvBase {

  public static void start(Activity activity, int serverId, String query, View view){
    Intent intent = new Intent(activity, ActivityTvSearchMore.class);
    intent.putExtra("id_server", serverId);
    intent.putExtra("query", query);
    // The transition needs a non-null view; start() gives that view the name "postersec" before
    // the launch.
    if ((view!=null)&&(SystemUtils.isLollipopOrHigher())) {
      view.setTransitionName("postersec");
      activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "postersec").toBundle());
    } else {
      activity.startActivity(intent);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setTheme(ThemeHelper.getThemeStyle());
    super.onCreate(savedInstanceState);
    // A missing "id_server" extra is read as 0.
    navigationListener = ServerSearchFragment.newInstance(getIntent().getIntExtra("id_server", 0),
            getIntent().getStringExtra("query"));
    getFragmentManager().beginTransaction()
            .replace(android.R.id.content, navigationListener)
            .commit();
  }

}
