/*
 * Shows options for a search history card as a guided step. launch() stores the SearchHistoryItem
 * under "searchcard" and starts for result with request code 3001 from the calling fragment.
 * onCreate hides the title, makes the window fullscreen and forwards the item unchanged, under the
 * same key, into the arguments of a new SearchCardOptionsFragment added as the root step.
 */
package com.seltelor.lazymediadeluxe.ui.tv.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepFragment;
import androidx.core.app.ActivityOptionsCompat;
import android.view.Window;
import android.view.WindowManager;

import com.seltelor.lazymediadeluxe.ui.tv.cards.SearchHistoryItem;
import com.seltelor.lazymediadeluxe.ui.tv.browse.SearchCardOptionsFragment;

public class ActivityTvOptionsSearchCard extends ActivityTvBase {

    public static void launch(Fragment fragment, SearchHistoryItem searchCardItem) {
        Intent intent = new Intent(fragment.getActivity(), ActivityTvOptionsSearchCard.class);
        intent.putExtra("searchcard", searchCardItem);
        fragment.startActivityForResult(intent, 3001, ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.getActivity()).toBundle());
    }

    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = this;
        Intent intent = getIntent();
        SearchHistoryItem searchcard = (SearchHistoryItem) intent.getSerializableExtra("searchcard");

        SearchCardOptionsFragment addFragment = new SearchCardOptionsFragment();
        Bundle bundle = new Bundle();
        // The extra and the argument share the "searchcard" key, so the fragment receives the item
        // under the same name that launch() used.
        bundle.putSerializable("searchcard", searchcard);
        addFragment.setArguments(bundle);
        GuidedStepFragment.addAsRoot(this, addFragment, android.R.id.content);
    }
}
