package com.seltelor.lazymediadeluxe;

import android.os.Bundle;

import com.seltelor.lazymediadeluxe.ads.AdLoader;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvBase;
import com.seltelor.lazymediadeluxe.ui.tv.browse.MainBrowseFragment;
import com.seltelor.lazymediadeluxe.ui.tv.recommendations.RecommendationsReceiver;
import com.seltelor.lazymediadeluxe.update.UpdateChecker;
import com.seltelor.lazymediadeluxe.util.SystemUtils;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;

/**
 * The launcher screen: hosts the main browse fragment and starts the background work.
 */
public class ActivityMain extends ActivityTvBase {

    /** What a back press on the main screen leads to. */
    public enum ExitAction { none, preexit, none_skip }

    private MainBrowseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeHelper.getThemeStyle());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        fragment = new MainBrowseFragment();
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();

        AdLoader.initSdk(this);
        RecommendationsReceiver.scheduleUpdates(this, false);
        UpdateChecker.check(this, true);
    }

    /**
     * Settings that change the headers or the theme mark the preferences changed; the screen is
     * then built anew.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppPreferences.isChanged()) {
            AppPreferences.clearChanged();
            SystemUtils.restartApp(this);
        }
    }

    @Override
    public void onBackPressed() {
        // none: the selection went back to the first header; preexit and none_skip leave it to
        // the default, which closes the app or returns from the rows to the headers.
        if (fragment.handleBackPress() != ExitAction.none) super.onBackPressed();
    }
}
