/*
 * Opens playback options for one file. launch() first applies a quality limit: when
 * AccountVerifier reports no verification and the file's Quality is declared after quality720, it
 * only shows the toast_video_limit_size error. Otherwise it sends fileItem.buildGroup(headers) as
 * "sourcevideosession". onCreate reads that VideoGroup back and adds VideoOptionsFragment as the
 * root guided step.
 */
package com.seltelor.lazymediadeluxe.ui.tv.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepFragment;
import androidx.core.app.ActivityOptionsCompat;
import android.view.Window;
import android.view.WindowManager;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.model.media.FileItem;
import com.seltelor.lazymediadeluxe.model.media.PlayerHeaders;
import com.seltelor.lazymediadeluxe.model.media.Quality;
import com.seltelor.lazymediadeluxe.model.media.VideoGroup;
import com.seltelor.lazymediadeluxe.ui.tv.browse.VideoOptionsFragment;
import com.seltelor.lazymediadeluxe.util.AccountVerifier;
import com.seltelor.lazymediadeluxe.util.ToastUtils;

public class ActivityTvOptionsFile extends ActivityTvBase {

	public static void launch(Activity activity, FileItem fileItem, PlayerHeaders headers) {
		// The test compares enum ordinals, so it depends on declaration order. quality720 itself
		// passes, while a constant declared one place after it is refused unless the account is
		// verified.
		if (!AccountVerifier.isVerified() && fileItem.getQuality().ordinal()> Quality.quality720.ordinal()) {
			ToastUtils.showErrorRes(activity, R.string.toast_video_limit_size);
		} else {
			Intent intent = new Intent(activity, ActivityTvOptionsFile.class);
			intent.putExtra("sourcevideosession", fileItem.buildGroup(headers));
			activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
		}
	}

	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The title bar is dropped and the window made fullscreen before the step is added, as
        // requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		context = this;
		VideoOptionsFragment addFragment =
				VideoOptionsFragment.newInstance((VideoGroup) getIntent().getSerializableExtra("sourcevideosession"));
		GuidedStepFragment.addAsRoot(this, addFragment, android.R.id.content);
	}
}
