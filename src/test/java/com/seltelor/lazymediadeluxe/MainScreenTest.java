/*
 * Starts the main activity and checks the page rows of its browse fragment in order: the
 * dashboard, the two custom pages the database starts with, one page per available server, and
 * settings. It then starts the screen again and leaves it at once.
 */
package com.seltelor.lazymediadeluxe;


import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.PageRow;

import com.seltelor.lazymediadeluxe.content.Server;
import com.seltelor.lazymediadeluxe.ui.tv.browse.MainBrowseFragment;
import com.seltelor.mediaservices.Services;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void mainScreenShowsDashboardServicesAndSettings() throws Exception {
        ActivityMain activity = Screens.start(ActivityMain.class, null);

        MainBrowseFragment browse = (MainBrowseFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        ObjectAdapter rows = browse.getAdapter();
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            // Only PageRow items are collected; other kinds of rows in the adapter are skipped.
            if (rows.get(i) instanceof PageRow) pages.add(((PageRow) rows.get(i)).getHeaderItem().getName());
        }
        List<String> expected = new ArrayList<>();
        expected.add(activity.getString(R.string.dashboard));
        // The custom pages that the database starts with come next.
        expected.add("MOVIES");
        expected.add("SERIALS");
        for (Server server : Services.getAvailableServers()) expected.add(server.getTitle(activity));
        expected.add(activity.getString(R.string.settings));
        // With the dashboard, two custom pages and settings making four, eleven in all means
        // Services reports seven servers.
        assertEquals(11, expected.size());
        assertEquals(expected, pages);

        // Left within the two seconds before the rows load, the screen loads nothing.
        Screens.startAndLeave(ActivityMain.class, null);
    }
}
