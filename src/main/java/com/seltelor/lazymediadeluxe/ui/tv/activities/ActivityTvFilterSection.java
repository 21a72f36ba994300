/*
 * Hosts a guided-step filter form for one section. launch() is called from a fragment, passes the
 * Selection under "place_section" and flattens the current ParamMap into separate "keys" and
 * "values" string arrays. It then starts for result with request code 1000, so the calling
 * fragment gets the outcome in onActivityResult. onCreate reads the same three values back and
 * adds FilterFragment as the root step.
 */
package com.seltelor.lazymediadeluxe.ui.tv.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepFragment;
import androidx.core.app.ActivityOptionsCompat;
import android.util.Pair;

import com.seltelor.lazymediadeluxe.content.ParamMap;
import com.seltelor.lazymediadeluxe.content.Selection;
import com.seltelor.lazymediadeluxe.ui.tv.browse.FilterFragment;

public class ActivityTvFilterSection extends ActivityTvBase  {

    public static void launch(Fragment fragment, Selection place, ParamMap searchMap){
        Intent intent = new Intent(fragment.getActivity(), ActivityTvFilterSection.class);
        intent.putExtra("place_section", place);
        // A null or empty map stores no arrays, so onCreate then reads null for both "keys" and
        // "values".
        if (searchMap!=null && searchMap.size()>0) {
            Pair<String[], String[]> stringPair = searchMap.toArrays();
            intent.putExtra("keys", stringPair.first);
            intent.putExtra("values", stringPair.second);
        }
        fragment.startActivityForResult(intent, 1000, ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.getActivity()).toBundle());
    }

    FilterFragment sectionFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        sectionFragment =  FilterFragment.newInstance(
                (Selection) intent.getSerializableExtra("place_section"),
                intent.getStringArrayExtra("keys"),
                intent.getStringArrayExtra("values")
        );
        GuidedStepFragment.addAsRoot(this, sectionFragment, android.R.id.content);
    }
}
