/*
 * Shows the torrent list for one movie. launch() stores the card, a title and a list url as the
 * "movie_card", "description" and "url" extras. onCreate hands those three values, in that order,
 * to ArticleTorrentListFragment.newInstance and lets the fragment fill the whole window through
 * android.R.id.content.
 */
package com.seltelor.lazymediadeluxe.ui.tv.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.seltelor.lazymediadeluxe.ui.tv.cards.MovieItem;
import com.seltelor.lazymediadeluxe.ui.tv.browse.ArticleTorrentListFragment;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;

public class ActivityTvArticleTorrentList extends ActivityTvBase {

	public static void launch(Activity activity, MovieItem movieItem, String titleTorrent, String linkTorrentsList) {
		Intent intent = new Intent(activity, ActivityTvArticleTorrentList.class);
		intent.putExtra("movie_card", movieItem);
		intent.putExtra("description", titleTorrent);
		intent.putExtra("url", linkTorrentsList);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so that it takes effect for the window.
		setTheme(ThemeHelper.getThemeStyle());
		super.onCreate(savedInstanceState);

		ArticleTorrentListFragment fragment = ArticleTorrentListFragment.newInstance(
				(MovieItem) getIntent().getSerializableExtra("movie_card"),
				getIntent().getStringExtra("description"),
				getIntent().getStringExtra("url")
		);

		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, fragment)
				.commit();

	}
}
