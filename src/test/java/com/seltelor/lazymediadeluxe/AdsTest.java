/*
 * Robolectric checks of the house ad that appears when the ad networks deliver nothing. One test
 * expects a single ad card in the dashboard's recommended row that opens a web page, one reloads
 * several headers and looks for the ads row, and one reads a paged grid to see the ad after each
 * page. The screens are reached through the helpers of DashboardTest, BrowseTest and Screens.
 */
package com.seltelor.lazymediadeluxe;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;

import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvSection;
import com.seltelor.lazymediadeluxe.ui.tv.browse.CardGridFragment;
import com.seltelor.lazymediadeluxe.ui.tv.cards.AdItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.MovieItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Ads of the unverified app: the ad networks (stand-ins) deliver none, so the house ad is shown. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void dashboardShowsTheHouseAdThatOpensItsPage() throws Exception {
        Fragment home = DashboardTest.dashboard();
        List<Object> ads = DashboardTest.row(home, "RECOMMENDED");
        // Exactly one card means no network ad was added next to the house ad.
        assertEquals(1, ads.size());
        assertEquals("Full version", ((AdItem) ads.get(0)).getTitle());

        Screens.click(home.getView(), "Full version");
        // Screens.nextStarted gives the intent that the click started; the house ad must open its
        // page as a plain ACTION_VIEW of that address.
        Intent page = Screens.nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("http://www.mediaapp.example/index.php?controller=page&action=view&id_page=7"), page.getData());
    }

    @Test
    public void reloadBringsTheAdsRowBack() throws Exception {
        String ads = BaseApplication.getAppContext().getString(R.string.ads_header);
        for (String header : new String[]{BaseApplication.getAppContext().getString(R.string.dashboard), "Tree.tv", "MOVIES"}) {
            Fragment page = BrowseTest.openHeader(header);
            // After the orb is clicked the headers are read again; both sides are upper-cased, so
            // the check does not depend on letter case, and the failure message lists the header
            // and its rows.
            BrowseTest.clickOrb(page.getActivity(), 3);
            String rows = DashboardTest.headers(page).toString();
            assertTrue(header + ": " + rows, rows.toUpperCase().contains(ads.toUpperCase()));
        }
    }

    @Test
    public void gridShowsTheHouseAdAfterEachPage() throws Exception {
        // The stand-in's tivio.net serves two titles a page: three films take two pages.
        ActivityTvSection section = BrowseTest.open(BrowseTest.openHeader("Tivio"), "Films", ActivityTvSection.class);
        CardGridFragment grid = BrowseTest.grid(section);
        List<String> cards = new ArrayList<>();
        // Cards are read in adapter order, ads by their title and films by theirs, so the
        // assertion checks where each ad sits.
        for (int i = 0; i < grid.adapter.size(); i++) {
            Object card = grid.adapter.get(i);
            cards.add(card instanceof AdItem ? ((AdItem) card).getTitle() : ((MovieItem) card).getTitle());
        }
        // Two films, an ad, the third film, an ad: one ad follows each loaded page, including the
        // last, shorter one.
        assertEquals(Arrays.asList("Дорога к звёздам", "Ледяной рубеж", "Full version", "Тихая гавань", "Full version"), cards);
    }
}
