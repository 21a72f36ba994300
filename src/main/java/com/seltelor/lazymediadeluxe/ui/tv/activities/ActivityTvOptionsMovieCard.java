/*
 * Shows options for a movie card as a guided step. launch() sends the card under "moviecard" and
 * starts for result with request code 2000, so the calling fragment hears back in
 * onActivityResult. onCreate drops the title bar, goes fullscreen and passes the same card to a
 * new MovieCardOptionsFragment through an arguments bundle under the same key.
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

import com.seltelor.lazymediadeluxe.ui.tv.cards.MovieItem;
import com.seltelor.lazymediadeluxe.ui.tv.browse.MovieCardOptionsFragment;

public class ActivityTvOptionsMovieCard extends ActivityTvBase {

	public static void launch(Fragment fragment, MovieItem movieItem) {
		Intent intent = new Intent(fragment.getActivity(), ActivityTvOptionsMovieCard.class);
		intent.putExtra("moviecard", movieItem);
		fragment.startActivityForResult(intent, 2000, ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.getActivity()).toBundle());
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
		MovieItem moviecard = (MovieItem) intent.getSerializableExtra("moviecard");

		MovieCardOptionsFragment addFragment = new MovieCardOptionsFragment();
		Bundle bundle = new Bundle();
		// Passing the card through arguments rather than a constructor lets the framework restore
		// the fragment with it after recreation.
		bundle.putSerializable("moviecard", moviecard);
		addFragment.setArguments(bundle);
		GuidedStepFragment.addAsRoot(this, addFragment, android.R.id.content);
	}
}
