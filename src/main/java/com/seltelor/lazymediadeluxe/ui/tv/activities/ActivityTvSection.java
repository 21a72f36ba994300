/*
 * Opens a SectionFragment for the Selection passed in the intent, placed in the container of the
 * activity_content layout. The fragment is kept in the inherited navigationListener.
 */
package com.seltelor.lazymediadeluxe.ui.tv.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.content.Selection;
import com.seltelor.lazymediadeluxe.ui.tv.browse.SectionFragment;
import com.seltelor.lazymediadeluxe.util.SystemUtils;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;
import androidx.core.app.ActivityOptionsCompat;

public class ActivityTvSection extends ActivityTvBase {

  public static void start(Activity activity, Selection selection, View view){
    Intent intent = new Intent(activity, ActivityTvSection.class);
    intent.putExtra("place_section", selection);
    // The "postersec" shared-element transition is used only from API 24, and only when a view is
    // given.
    if ((view!=null)&&(SystemUtils.isNougatOrHigher())) {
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
    // The layout is set first so that R.id.container exists when the transaction replaces into it.
    setContentView(R.layout.activity_content);
    navigationListener = SectionFragment.newInstance((Selection) getIntent().getSerializableExtra("place_section"));
    getFragmentManager().beginTransaction()
        .replace(R.id.container, navigationListener)
        .commit();
  }

}
