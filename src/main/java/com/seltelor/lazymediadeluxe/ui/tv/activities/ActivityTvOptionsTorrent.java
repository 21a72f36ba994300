/*
 * Shows actions for one torrent as a guided step. launch() stores the TorrentRow under "torent"
 * and starts for result with request code 2103. onCreate moves the row from the intent into the
 * arguments of a new TorrentActionFragment under that same key before adding it as the root step.
 */
package com.seltelor.lazymediadeluxe.ui.tv.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepFragment;
import androidx.core.app.ActivityOptionsCompat;

import com.seltelor.lazymediadeluxe.ui.tv.cards.TorrentRow;
import com.seltelor.lazymediadeluxe.ui.tv.browse.TorrentActionFragment;

public class ActivityTvOptionsTorrent extends ActivityTvBase {

    public static void launch(Fragment fragment, TorrentRow torrent) {
        Intent intent = new Intent(fragment.getActivity(), ActivityTvOptionsTorrent.class);
        intent.putExtra("torent", torrent);
        fragment.startActivityForResult(intent,2103, ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.getActivity()).toBundle());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        TorrentRow torrentRow = (TorrentRow) intent.getSerializableExtra("torent");

        TorrentActionFragment addFragment = new TorrentActionFragment();
        Bundle bundle = new Bundle();
        // This key matches the one launch() uses, so changing either spelling alone would leave
        // the row null here.
        bundle.putSerializable("torent", torrentRow);
        addFragment.setArguments(bundle);
        GuidedStepFragment.addAsRoot(this, addFragment, android.R.id.content);
    }
}
