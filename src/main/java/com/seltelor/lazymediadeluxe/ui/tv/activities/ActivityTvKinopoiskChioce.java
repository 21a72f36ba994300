package com.seltelor.lazymediadeluxe.ui.tv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v17.leanback.app.GuidedStepFragment;

import com.seltelor.lazymediadeluxe.hints.MovieHint;
import com.seltelor.lazymediadeluxe.ui.tv.browse.MediaItemOptionsFragment;

import java.util.ArrayList;

/**
 * Options step for a chosen movie hint and its related hints. Whoever starts this activity must
 * supply "most_wanted" and "related".
 */
public class ActivityTvKinopoiskChioce extends ActivityTvBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        MediaItemOptionsFragment addFragment =
                MediaItemOptionsFragment.newInstance(
                        (MovieHint) intent.getSerializableExtra("most_wanted"),
                        (ArrayList<MovieHint>) intent.getSerializableExtra("related")
                );
        GuidedStepFragment.addAsRoot(this, addFragment, android.R.id.content);
    }
}
