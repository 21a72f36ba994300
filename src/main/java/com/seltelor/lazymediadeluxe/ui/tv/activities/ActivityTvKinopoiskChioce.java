/*
 * Presents MediaItemOptionsFragment as the root guided step over android.R.id.content. It builds
 * the fragment from a SearchItem under "most_wanted" and an ArrayList of SearchItem under
 * "related", so whatever starts this activity must supply both extras.
 */
package com.seltelor.lazymediadeluxe.ui.tv.activities;

import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepFragment;

import com.seltelor.lazymediadeluxe.kinopoisk.SearchItem;
import com.seltelor.lazymediadeluxe.ui.tv.browse.MediaItemOptionsFragment;

import java.util.ArrayList;

public class ActivityTvKinopoiskChioce extends ActivityTvBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        MediaItemOptionsFragment addFragment =
                MediaItemOptionsFragment.newInstance(
                        (SearchItem) intent.getSerializableExtra("most_wanted"),
                        (ArrayList<SearchItem>) intent.getSerializableExtra("related")
                );
        GuidedStepFragment.addAsRoot(this, addFragment, android.R.id.content);
    }
}
