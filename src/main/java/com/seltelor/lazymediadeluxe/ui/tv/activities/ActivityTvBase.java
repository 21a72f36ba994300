/*
 * Base TV activity that applies the language stored in the app preferences to its context, sends
 * the search key to the search screen, and relays left and right D-pad presses to an attached card
 * grid. The grid is held in the package-visible navigationListener field; while that field is
 * null, key presses go only to the framework's handling.
 */
package com.seltelor.lazymediadeluxe.ui.tv.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.ui.tv.browse.CardGridFragment;

import java.util.Locale;

public class ActivityTvBase extends FragmentActivity {

  /**
   * Package-visible so code in this package can attach a grid; null turns the D-pad forwarding
   * off.
   */
  CardGridFragment navigationListener;

  // The language chosen in the settings; none chosen (Auto) keeps the device's.
  @Override
  protected void attachBaseContext(Context base) {
    String language = AppPreferences.getLocale(base);
    if (!TextUtils.isEmpty(language)) {
      // Works on a copy so the configuration held by the incoming context's resources is left
      // unchanged.
      Configuration configuration = new Configuration(base.getResources().getConfiguration());
      configuration.setLocale(new Locale(language));
      // The new context replaces base before super.attachBaseContext, so all resources this
      // activity loads use the chosen locale.
      base = base.createConfigurationContext(configuration);
    }
    super.attachBaseContext(base);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public boolean onSearchRequested() {
    startActivity(new Intent(this, ActivityTvSearch.class));
    // Returning true marks the search request as handled, so the framework does not run its own
    // search UI.
    return true;
  }

  // Forwards left/right D-pad presses to the attached grid, if any
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The framework's handling runs first, and its result is returned whether or not the grid was
    // moved.
    boolean result = super.onKeyDown(keyCode, event);
    if (navigationListener != null)
      switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
          navigationListener.selectFirstColumn();
          break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
          navigationListener.selectLastColumn();
          break;
      }
    return result;
  }
}
