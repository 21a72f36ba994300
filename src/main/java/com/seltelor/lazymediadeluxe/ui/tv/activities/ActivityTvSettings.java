/*
 * Settings host for the TV UI. Each static start helper puts a setting code and an optional
 * serializable value into an intent, then launches this activity for a result with request code
 * 1000 and a scene-transition options bundle. onCreate reads the code, picks a theme before
 * super.onCreate, and then places one fragment in android.R.id.content. Two request codes, 1 and
 * 7, are handled on permission results, so those screens route their permission replies back
 * through this activity.
 */
package com.seltelor.lazymediadeluxe.ui.tv.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepFragment;
import androidx.core.app.ActivityOptionsCompat;

import com.seltelor.lazymediadeluxe.BaseApplication;
import com.seltelor.lazymediadeluxe.DatabaseHelper;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.content.Server;
import com.seltelor.lazymediadeluxe.model.base.BaseGuidedFragment;
import com.seltelor.lazymediadeluxe.ui.tv.settings.BookmarksFragment;
import com.seltelor.lazymediadeluxe.ui.tv.settings.ChoiceFragment;
import com.seltelor.lazymediadeluxe.ui.tv.settings.CustomPagesStepFragment;
import com.seltelor.lazymediadeluxe.ui.tv.settings.DashboardFragment;
import com.seltelor.lazymediadeluxe.ui.tv.settings.InterfaceFragment;
import com.seltelor.lazymediadeluxe.ui.tv.settings.PlayerSettingsFragment;
import com.seltelor.lazymediadeluxe.ui.tv.settings.ServerSettingsFragment;
import com.seltelor.lazymediadeluxe.ui.tv.settings.ServicesFragment;
import com.seltelor.lazymediadeluxe.ui.tv.settings.SettingsBrowseFragment;
import com.seltelor.lazymediadeluxe.ui.tv.settings.ToggleFragment;
import com.seltelor.lazymediadeluxe.ui.tv.settings.ToolsFragment;
import com.seltelor.lazymediadeluxe.ui.tv.settings.TorrentSettingsFragment;
import com.seltelor.lazymediadeluxe.ui.tv.cards.SettingItem;
import com.seltelor.lazymediadeluxe.ui.tv.loaders.SearchHistoryLoader;
import com.seltelor.lazymediadeluxe.util.SystemUtils;
import com.seltelor.lazymediadeluxe.util.StringUtils;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;

import java.io.Serializable;

/**
 * Hosts one settings screen, picked by the int extra "setting". The optional "extra" holds a
 * Server, a Long page id or an item value, depending on that code.
 */
public class ActivityTvSettings extends ActivityTvBase {

  /**
   * The item's id becomes the setting code. Its value is cast to Serializable, so a value of any
   * other type throws ClassCastException here; a null value passes.
   */
  public static void start(Activity activity, SettingItem item) {
    Intent intent = new Intent(activity, ActivityTvSettings.class);
    intent.putExtra("setting", item.getId());
    intent.putExtra("extra", (Serializable) item.getValue());
    // The transition bundle is built from the launching activity and handed to
    // startActivityForResult with request code 1000.
    Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle();
    activity.startActivityForResult(intent, 1000, options);
    // Before Lollipop the code also sets slide animations, applied to the transition that was just
    // started.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
  }

  /**
   * Always opens code 10000, the per-source screen whose fragment class is read from the Server
   * passed here.
   */
  public static void start(Activity activity, Server source) {
    Intent intent = new Intent(activity, ActivityTvSettings.class);
    intent.putExtra("setting", 10000);
    intent.putExtra("extra", source);
    Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle();
    activity.startActivityForResult(intent, 1000, options);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
  }

  /**
   * The result goes to the fragment's onActivityResult rather than the activity's. The fragment
   * must be attached, because its activity supplies the intent context, the transition and the
   * animation.
   */
  public static void start(Fragment fragment, SettingItem item) {
    Activity activity = fragment.getActivity();
    Intent intent = new Intent(activity, ActivityTvSettings.class);
    intent.putExtra("setting", item.getId());
    intent.putExtra("extra", (Serializable) item.getValue());
    Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.getActivity()).toBundle();
    fragment.startActivityForResult(intent, 1000, options);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
  }

  /**
   * Puts no "extra", so code 10000 must not come through here: onCreate calls getConfig() on the
   * Server it expects.
   */
  public static void start(Activity activity, int id) {
    Intent intent = new Intent(activity, ActivityTvSettings.class);
    intent.putExtra("setting", id);
    Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle();
    activity.startActivityForResult(intent, 1000, options);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Intent intent = getIntent();
    // A missing code reads as -1, which gets the settings theme and falls to the default branch
    // below.
    int starter = intent.getIntExtra("setting", -1);

    // The theme has to be set before super.onCreate, since the window and views are built from it.
    // Code 0 uses the app's main theme; every other code uses the styleSettings attribute, with
    // the green settings style as fallback.
    switch (starter) {
      case 0:
        setTheme(ThemeHelper.getThemeStyle());
        break;
      default:
        setTheme(ThemeHelper.resolveDrawableId(this, R.attr.styleSettings, R.style.Theme_TV_Green_Settings));
        break;
    }
    // The extra is read after super.onCreate. It can be null when the activity was started through
    // the int overload.
    super.onCreate(savedInstanceState);

    Serializable extra = intent.getSerializableExtra("extra");

    switch (starter) {
      case 0:
        SettingsBrowseFragment fragment = new SettingsBrowseFragment();
        // Codes 0 and 1 put a plain fragment in with a replace transaction; the others add a
        // guided step as the root.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        break;
      case 1:
        InterfaceFragment appearanceFragment = InterfaceFragment.newInstance();
        getFragmentManager().beginTransaction().replace(android.R.id.content, appearanceFragment).commit();
        break;
      case 101:
        GuidedStepFragment.addAsRoot(this, ServicesFragment.newInstance(), android.R.id.content);
        break;
      case 105:
        GuidedStepFragment.addAsRoot(this, ToolsFragment.newInstance(), android.R.id.content);
        break;
      case 102:
        // The extra is cast to Server and passed on as is, including when it is null.
        GuidedStepFragment.addAsRoot(this, ServerSettingsFragment.createInstance((Server) extra), android.R.id.content);
        break;
      case 4:
        GuidedStepFragment.addAsRoot(this, TorrentSettingsFragment.newInstance(), android.R.id.content);
        break;
      case 106:
        GuidedStepFragment.addAsRoot(this, BookmarksFragment.createInstance(true), android.R.id.content);
        break;
      case 3:
        GuidedStepFragment.addAsRoot(this, PlayerSettingsFragment.createInstance((Server) extra), android.R.id.content);
        break;
      case 104:
        GuidedStepFragment.addAsRoot(this, DashboardFragment.newInstance(), android.R.id.content);
        break;
      case 103:
        GuidedStepFragment.addAsRoot(this, CustomPagesStepFragment.newInstance(), android.R.id.content);
        break;
      case 10001:
        // Here the extra holds the id of the custom page to edit, cast to Long.
        GuidedStepFragment.addAsRoot(this, CustomPagesStepFragment.CustomPageEditFragment.newInstance((Long) extra), android.R.id.content);
        break;
      case 900:
        // Code 900 is a clear/cancel confirmation for the search history.
        final ToggleFragment clean = ToggleFragment.createToggleWithIcon(getString(R.string.settings_sort_clean), getString(R.string.settings_sort_clean_description), "",
          R.drawable.ic_settings_search_clear, getString(R.string.clear), getString(R.string.cancel), true);
        // The activity is captured in a local because inside the anonymous callback "this" is the
        // callback.
        final ActivityTvSettings settingsActivity = this;

        clean.setCallback(new ToggleFragment.ToggleCallback() {
          @Override
          public void onOn() {
            DatabaseHelper.getInstance(settingsActivity).clearSearchHistory();
            // After the database rows are removed, loaders showing the search history are told to
            // reload.
            SearchHistoryLoader.notifyChanged(getApplicationContext());
          }

          @Override
          public void onOff() {
          }

          @Override
          public void onDone() {
            finish();
          }
        });
        GuidedStepFragment.addAsRoot(this, clean, android.R.id.content);
        break;
      case 901:
        // The labels come from SearchHistoryLoader.searchOrderLabels, and the stored order
        // preselects the current choice.
        final ChoiceFragment choice = ChoiceFragment.create(getString(R.string.settings_sort_order), getString(R.string.settings_sort_order_description), "",
          R.drawable.ic_settings_search_order, StringUtils.getStrings(BaseApplication.getAppContext(), SearchHistoryLoader.searchOrderLabels), null, AppPreferences.getSearchHistoryOrder(this));
        final ActivityTvSettings settingsActivityChoice = this;

        choice.setCallback(new ChoiceFragment.ChoiceCallback() {
          @Override
          public void onSelect(String value, int position) {
            // The position index is stored, not the label. For example, picking the second label
            // saves 1, which is then read back as the preselected item on the next visit.
            AppPreferences.setSearchHistoryOrder(settingsActivityChoice, position);
            SearchHistoryLoader.notifyChanged(getApplicationContext());
            finish();
          }
        });
        GuidedStepFragment.addAsRoot(this, choice, android.R.id.content);
        break;
      case 10000:
        Server source = (Server) extra;
        // The Server's config supplies the fragment class, which is built through its no-argument
        // constructor and must extend BaseGuidedFragment.
        Class clazz = source.getConfig().getExtraClass();
        try {
          GuidedStepFragment.addAsRoot(this, (BaseGuidedFragment) clazz.getDeclaredConstructor().newInstance(), android.R.id.content);
        } catch (Exception e) {
          // Any failure, such as a missing constructor or a failed cast, is only printed. In that
          // case no fragment is added and the activity stays empty.
          e.printStackTrace();
        }
        break;
      default:
        // Unknown codes, including the -1 of a missing extra, open the same services screen as
        // code 101.
        GuidedStepFragment.addAsRoot(this, ServicesFragment.newInstance(), android.R.id.content);
        break;
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 1:
        // Code 1 treats the fragment in the content view as a ToolsFragment.AuthFragment and has
        // it refresh its actions.
        Fragment frag = getFragmentManager().findFragmentById(android.R.id.content);
        if (frag != null) {
          ((ToolsFragment.AuthFragment) frag).refreshActions();
        }
        break;
      case 7:
        if (requestCode == 7) {
          // For code 7 the logcat is saved only when the first requested permission was granted.
          if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            SystemUtils.saveLogcat(this, true);
        }
        break;
    }
  }
}
