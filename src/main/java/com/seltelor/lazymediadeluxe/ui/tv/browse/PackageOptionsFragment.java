/*
 * Options menu for an installed app whose package name comes from the packagename argument.
 * onCreateActions stores the name, builds a header from the app label and a scaled icon, and adds
 * open, app-info and uninstall rows. A click starts the matching action, and all guided steps are
 * always closed afterwards.
 */
package com.seltelor.lazymediadeluxe.ui.tv.browse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.appcompat.content.res.AppCompatResources;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.ActionsStylist;
import com.seltelor.lazymediadeluxe.util.AppUtils;
import com.seltelor.lazymediadeluxe.util.DisplayUtils;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;

import java.util.List;

public class PackageOptionsFragment extends GuidedStepFragment{

    String packageName;

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance("", "", "", null);
    }

    @Override
    public int onProvideTheme() {
        // The theme comes from ThemeHelper.resolveDrawableId, given the styleFileOptions attribute
        // and the Theme_TV_Options style.
        return ThemeHelper.resolveDrawableId(getActivity(), R.attr.styleFileOptions, R.style.Theme_TV_Options);
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        // Override to use a custom actions list style.
        return new ActionsStylist();
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

        Context context = getActivity();

        packageName = getArguments().getString("packagename");

        String labelApp = AppUtils.getAppLabel(getActivity(), packageName);

        Drawable appIcon = null;

        // If the package is not installed, or its icon is not a bitmap (an adaptive icon), appIcon
        // stays null and the header is shown without an icon.
        try {
            appIcon = (BitmapDrawable) context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo.loadIcon(context.getPackageManager());
            // The icon bitmap is cropped and scaled to a 48 dp square thumbnail. For example, when
            // dpToPx returns 96, the header icon is 96 by 96 pixels.
            int sizeBitmap = DisplayUtils.dpToPx(getActivity(), 48.0f);
            appIcon = new BitmapDrawable(
                    ThumbnailUtils.extractThumbnail(
                                    ((BitmapDrawable) appIcon).getBitmap(),
                                    sizeBitmap,
                                    sizeBitmap));
        } catch (PackageManager.NameNotFoundException | ClassCastException e) {
            e.printStackTrace();
        }

        actions.add(new GuidedAction.Builder(context)
                .id(-1)
                .icon(appIcon)
                .title(labelApp.toUpperCase())
                .editable(false)
                .build());

        actions.add(new GuidedAction.Builder(context)
                .id(1)
                .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guidestep_open))
                .title(R.string.open)
                .build());

        actions.add(new GuidedAction.Builder(context)
                .id(2)
                .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guidestep_info))
                .title(R.string.application_info)
                .build());

        actions.add(new GuidedAction.Builder(context)
                .id(3)
                .title(R.string.uninstall)
                .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guidestep_delete))
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        Activity activity = getActivity();
        Intent intent;

        switch ((int) action.getId()) {
            case 1:
                // Opening is handed to AppUtils.runAppLeanbackFirst with the package name.
                AppUtils.runAppLeanbackFirst(activity, packageName);
                break;
            case 2:
                try {
                    // Opens the system App info screen for the package through a package: URI. If
                    // it cannot be started, the exception is only printed.
                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    // ACTION_DELETE with a package: URI asks the system to uninstall, and the user
                    // confirms on the system screen.
                    intent = new Intent(Intent.ACTION_DELETE);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        // Every case closes all guided steps, including one whose launch failed.
        finishGuidedStepFragments();
    }
}
