/*
 * Shows an ArticleBrowseFragment for one SearchItem. launch() puts the item under "data", and
 * onCreate applies the theme, reads the item back and places the fragment over the whole window at
 * android.R.id.content.
 */
package com.seltelor.lazymediadeluxe.ui.tv.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.seltelor.lazymediadeluxe.kinopoisk.SearchItem;
import com.seltelor.lazymediadeluxe.ui.tv.browse.ArticleBrowseFragment;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;

public class ActivityTvKinopoisk extends ActivityTvBase {

    public static void launch(Activity activity, SearchItem movieHint) {
        Intent intent = new Intent(activity, ActivityTvKinopoisk.class);
        intent.putExtra("data", movieHint);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeHelper.getThemeStyle());
        super.onCreate(savedInstanceState);

        // The cast assumes the sender stored a SearchItem under "data", as launch() does.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, ArticleBrowseFragment.newInstance((SearchItem) getIntent().getSerializableExtra("data")))
                .commit();
    }
}
