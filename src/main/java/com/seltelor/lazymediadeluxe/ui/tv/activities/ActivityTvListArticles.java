/*
 * Opens a list browser for one article type. launch() puts the type string under "type_article"
 * and may animate a shared view. onCreate inflates activity_content, builds a ListBrowseFragment
 * for that type and places it in the container.
 */
package com.seltelor.lazymediadeluxe.ui.tv.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.ActivityOptionsCompat;
import android.view.View;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.ui.tv.browse.ListBrowseFragment;
import com.seltelor.lazymediadeluxe.util.SystemUtils;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;

public class ActivityTvListArticles extends ActivityTvBase {

    public static void launch(Activity activity, String typeArticle, View view) {
        Intent intent = new Intent(activity, ActivityTvListArticles.class);
        intent.putExtra("type_article", typeArticle);
        // The transition named "postersec" is used only with a non-null view when the SystemUtils
        // Nougat check passes.
        if (view != null && SystemUtils.isNougatOrHigher()) {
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

        // The fragment is also kept in the inherited navigationListener field, whose type accepts
        // a ListBrowseFragment.
        navigationListener = ListBrowseFragment.newInstance(getIntent().getStringExtra("type_article"));

        getFragmentManager().beginTransaction()
                .replace(R.id.container, navigationListener)
                .commit();

    }

}
