/*
 * Opens the bookmarks screen, which takes no input. launch() only decides whether to animate, and
 * onCreate inflates activity_content and puts a new BookmarksFragment in its container.
 */
package com.seltelor.lazymediadeluxe.ui.tv.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.ActivityOptionsCompat;
import android.view.View;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.ui.tv.browse.BookmarksFragment;
import com.seltelor.lazymediadeluxe.util.SystemUtils;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;

public class ActivityTvBookmarks extends ActivityTvBase {

    public static void launch(Activity activity, View view) {
        Intent intent = new Intent(activity, ActivityTvBookmarks.class);
        // The shared-element animation, keyed on the name "postersec", runs only with a non-null
        // source view when the SystemUtils Nougat check passes; the receiving view must use that
        // same name.
        if (view!= null && SystemUtils.isNougatOrHigher()) {
            Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "postersec").toBundle();
            activity.startActivity(intent, bundle);
        } else
            activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeHelper.getThemeStyle());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);

        getFragmentManager().beginTransaction()
                .replace(R.id.container, new BookmarksFragment())
                .commit();
    }
}
