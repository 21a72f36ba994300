/*
 * Shows package options for an app card as a guided step. launch() sends only the package name
 * under "packagename", not the card itself. onCreate copies that name into the arguments bundle of
 * a new PackageOptionsFragment under the same key before adding the fragment as the root step.
 */
package com.seltelor.lazymediadeluxe.ui.tv.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepFragment;
import androidx.core.app.ActivityOptionsCompat;
import android.view.Window;
import android.view.WindowManager;

import com.seltelor.lazymediadeluxe.ui.tv.cards.AppCardItem;
import com.seltelor.lazymediadeluxe.ui.tv.browse.PackageOptionsFragment;

public class ActivityTvOptionsAppCard extends ActivityTvBase {

	public static void launch(Fragment fragment, AppCardItem appCardItem) {
		Intent intent = new Intent(fragment.getActivity(), ActivityTvOptionsAppCard.class);
		intent.putExtra("packagename", appCardItem.getPackageInfo().packageName);
		fragment.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.getActivity()).toBundle());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window changes come before the step is added, since requestWindowFeature has to run
		// before any content is attached.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Intent intent = getIntent();
		String packagename = intent.getStringExtra("packagename");

		PackageOptionsFragment addFragment = new PackageOptionsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("packagename", packagename);
		addFragment.setArguments(bundle);
		GuidedStepFragment.addAsRoot(this, addFragment, android.R.id.content);
	}

}
