/*
 * Lets the user pick a player for one torrent. launch() puts the TorrentRow under "torrent" and
 * starts with a window-level scene transition. onCreate hands the row to TorrentPlayerStep, which
 * is added as the root guided step over android.R.id.content.
 */
package com.seltelor.lazymediadeluxe.ui.tv.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepFragment;
import androidx.core.app.ActivityOptionsCompat;

import com.seltelor.lazymediadeluxe.ui.tv.cards.TorrentRow;
import com.seltelor.lazymediadeluxe.ui.tv.browse.TorrentPlayerStep;

public class ActivityTvListPlayersTorrent extends ActivityTvBase {

	public static void launch(Activity activity, TorrentRow torrentRow) {
		Intent intent = new Intent(activity, ActivityTvListPlayersTorrent.class);
		intent.putExtra("torrent", torrentRow);
		activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		TorrentPlayerStep addFragment = TorrentPlayerStep.newInstance((TorrentRow) intent.getSerializableExtra("torrent"));
		// addAsRoot adds no back-stack entry, so backing out of the step finishes the activity.
		GuidedStepFragment.addAsRoot(this, addFragment, android.R.id.content);
	}

}
