/*
 * Opens the detail screen for one movie card, either through launch() inside the app or from an
 * intent whose data uri carries a serialized card. launch() puts the card in the "movie_card"
 * extra and, when it can, animates a shared poster image. onCreate rebuilds the card from the uri
 * or from that extra and places a MovieDetailsFragment in the container of activity_content.
 */
package com.seltelor.lazymediadeluxe.ui.tv.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.view.View;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.ui.tv.cards.MovieItem;
import com.seltelor.lazymediadeluxe.ui.tv.browse.MovieDetailsFragment;
import com.seltelor.lazymediadeluxe.util.SystemUtils;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;

public class ActivityTvArticle extends ActivityTvBase {

	public static void launch(Activity activity, MovieItem movie, View transitionImage) {
		Intent intent = new Intent(activity, ActivityTvArticle.class);
		intent.putExtra("movie_card", movie);
		// A shared-element transition is used only when the card has a non-empty thumbnail url, a
		// source view was given and the SystemUtils Lollipop check passes; otherwise the screen
		// opens plainly.
		if (!TextUtils.isEmpty(movie.getThumbUrl()) && transitionImage != null && SystemUtils.isLollipopOrHigher()) {
			// The card's hash key is the transition name, so the receiving view must carry the
			// same name to pair with transitionImage.
			Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, transitionImage, movie.getHashKey()).toBundle();
			activity.startActivity(intent, bundle);
		} else
			activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the window and the inflated layout are built
		// with it.
		setTheme(ThemeHelper.resolveDrawableId(this, R.attr.styleDetails, R.style.Theme_TV_Green_Details));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);

		MovieDetailsFragment fragment;

		Uri uri = getIntent().getData();
		// A data uri takes precedence over the "movie_card" extra when both are present.
		if (uri != null) {
			// The movie card comes serialized in the intent's data uri
			fragment = MovieDetailsFragment.newInstance(MovieItem.deserialize(uri.toString()));
		} else {
			fragment = MovieDetailsFragment.newInstance((MovieItem) getIntent().getSerializableExtra("movie_card"));
		}

		getFragmentManager().beginTransaction()
				.replace(R.id.container, fragment)
				.commit();
	}
}
