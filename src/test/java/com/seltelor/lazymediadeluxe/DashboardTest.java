/*
 * Tests the dashboard page of the main browse screen under Robolectric, starting each test on a
 * fresh database. Apps are registered with the package manager through install, and data rows are
 * written straight into the database. The dashboard's RowsFragment adapter is read back through
 * headers, row and packages. Package broadcasts and Screens.back make the dashboard reload, and
 * the tests check which rows it rebuilds and where. pick clicks an option in an app card menu and
 * returns the intent that option started.
 */
package com.seltelor.lazymediadeluxe;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvOptionsAppCard;
import com.seltelor.lazymediadeluxe.ui.tv.cards.AppCardItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard (Home): its rows, the installed apps, and what an app card does. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * A bookmark entry and a watched entry. Their URLs only serve as database keys.
     */
    private static final Article BOOKMARK = new Article("http://filmix.cc/play/102.html", "Последний рейс", "", "");
    private static final Article WATCHED = new Article("http://filmix.cc/play/103.html", "Город теней", "", "");

    @Before
    public void freshDatabase() {
        // Each test starts from an empty state, so rows added by earlier tests cannot change the
        // header lists asserted here.
        Screens.fresh();
    }

    /** Registers an app whose activity Main answers MAIN with this category (TV or phone launcher). */
    static void install(String pkg, String label, String category) throws Exception {
        // The filter answers MAIN with the given category. This decides whether the app counts as
        // a TV app or a phone app.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        Screens.installApp(pkg, label, filter);
    }

    static Fragment dashboard() throws Exception {
        // The header name comes from the dashboard string resource, so the lookup follows the
        // app's own strings.
        return BrowseTest.openHeader(BaseApplication.getAppContext().getString(R.string.dashboard));
    }

    static List<String> headers(Fragment dashboard) {
        ObjectAdapter rows = ((RowsFragment) dashboard).getAdapter();
        List<String> names = new ArrayList<>();
        // Casts each row to ListRow and collects header names in display order.
        for (int i = 0; i < rows.size(); i++) names.add(((ListRow) rows.get(i)).getHeaderItem().getName());
        return names;
    }

    /** The cards of the dashboard row with this header. */
    static List<Object> row(Fragment dashboard, String header) {
        ObjectAdapter rows = ((RowsFragment) dashboard).getAdapter();
        // indexOf gives -1 for a header that is not shown, so callers only ask for headers they
        // expect to be present.
        ListRow row = (ListRow) rows.get(headers(dashboard).indexOf(header));
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < row.getAdapter().size(); i++) items.add(row.getAdapter().get(i));
        return items;
    }

    static List<String> packages(List<Object> row) {
        List<String> names = new ArrayList<>();
        // Every card in the row is read as an AppCardItem and reduced to its package name.
        for (Object item : row) names.add(((AppCardItem) item).getPackageInfo().packageName);
        return names;
    }

    static Intent pick(Activity menu, String label) throws Exception {
        Screens.click(menu.getWindow().getDecorView(), label);
        // Choosing an option closes the menu before the chosen intent is started.
        assertTrue(menu.isFinishing());
        return Screens.nextStarted();
    }

    @Test
    public void dashboardShowsAppsListsBookmarksHistorySearchesAdsAndSettings() throws Exception {
        install("org.example.tvapp", "TV App", Intent.CATEGORY_LEANBACK_LAUNCHER);
        install("org.example.phoneapp", "Phone App", Intent.CATEGORY_LAUNCHER);
        ContentValues list = new ContentValues();
        list.put("type", "apps");
        list.put("name", "Favourites");
        // The list's values are comma separated and name one installed and one uninstalled
        // package. Only the installed one appears in the FAVOURITES row.
        list.put("list_values", "org.example.tvapp,org.example.notinstalled");
        DatabaseHelper db = DatabaseHelper.getInstance(BaseApplication.getAppContext());
        db.getWritableDatabase().insert("lists", null, list);
        // One bookmark, one watched video and one search give the BOOKMARKS, HISTORY and SEARCH
        // HISTORY rows something to show.
        db.addArticle(1, "", 0, BOOKMARK);
        db.addVideo(1, WATCHED);
        db.addSearch("ветер");

        Fragment home = dashboard();
        // The custom list name and the built-in row names are shown upper-cased. Applications is
        // not.
        assertEquals(Arrays.asList("Applications", "FAVOURITES", "BOOKMARKS", "HISTORY", "SEARCH HISTORY",
                "RECOMMENDED", "SETTINGS"), headers(home));
        // The app itself is installed too; apps come sorted by label.
        assertEquals(Arrays.asList("com.seltelor.lazymediadeluxe", "org.example.phoneapp", "org.example.tvapp"),
                packages(row(home, "Applications")));
        assertEquals(Arrays.asList("org.example.tvapp"), packages(row(home, "FAVOURITES")));
        assertTrue(Screens.texts(home.getView()).containsAll(Arrays.asList("Phone App", "TV App")));
    }

    @Test
    public void packageChangesReloadTheAppRows() throws Exception {
        install("org.example.tvapp", "TV App", Intent.CATEGORY_LEANBACK_LAUNCHER);
        Fragment home = dashboard();

        install("org.example.newapp", "New App", Intent.CATEGORY_LEANBACK_LAUNCHER);
        // ACTION_PACKAGE_ADDED with a package URI makes the dashboard reload its app rows. Idling
        // lets the reload finish before the check.
        home.getActivity().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.newapp")));
        Screens.idle();
        assertEquals(Arrays.asList("com.seltelor.lazymediadeluxe", "org.example.newapp", "org.example.tvapp"),
                packages(row(home, "Applications")));

        // The package is deleted from the package manager before the broadcast so the reload no
        // longer finds it.
        shadowOf(home.getActivity().getPackageManager()).deletePackage("org.example.tvapp");
        home.getActivity().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.tvapp")));
        Screens.idle();
        assertEquals(Arrays.asList("com.seltelor.lazymediadeluxe", "org.example.newapp"), packages(row(home, "Applications")));
    }

    @Test
    public void hiddenBookmarksAndHistoryStayHiddenWhenTheyChange() throws Exception {
        Context context = BaseApplication.getAppContext();
        AppPreferences.setDashboardBookmarkShown(context, false);
        AppPreferences.setDashboardHistoryShown(context, false);
        Fragment home = dashboard();
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        db.addArticle(1, "", 0, BOOKMARK);
        db.addVideo(1, WATCHED);
        // Resuming after the database changed must not bring back the rows switched off in
        // preferences.
        Screens.back(home.getActivity());
        assertFalse(headers(home).toString(), headers(home).contains("BOOKMARKS") || headers(home).contains("HISTORY"));

        // With the apps row hidden as well, history is the first row, and a change refills it in place.
        AppPreferences.setDashboardAppShown(context, false);
        // The history row is turned back on after the apps row is switched off.
        AppPreferences.setDashboardHistoryShown(context, true);
        home = dashboard();
        db.addVideo(2, WATCHED);
        Screens.back(home.getActivity());
        // lastIndexOf returning 0 means HISTORY appears once, at the top. A refill that added a
        // second row would give a higher index.
        assertEquals(headers(home).toString(), 0, headers(home).lastIndexOf("HISTORY"));
    }

    @Test
    public void appCardStartsTheTvActivityFirstElseThePhoneOne() throws Exception {
        install("org.example.tvapp", "TV App", Intent.CATEGORY_LEANBACK_LAUNCHER);
        install("org.example.phoneapp", "Phone App", Intent.CATEGORY_LAUNCHER);
        Fragment home = dashboard();

        Screens.click(home.getView(), "TV App");
        Intent tv = Screens.nextStarted();
        // The TV launcher activity is started first, with its category kept in the intent.
        assertEquals(new ComponentName("org.example.tvapp", "org.example.tvapp.Main"), tv.getComponent());
        assertTrue(tv.hasCategory(Intent.CATEGORY_LEANBACK_LAUNCHER));

        Screens.click(home.getView(), "Phone App");
        Intent phone = Screens.nextStarted();
        assertEquals(new ComponentName("org.example.phoneapp", "org.example.phoneapp.Main"), phone.getComponent());
        // With no TV activity, the phone launcher activity is started instead.
        assertTrue(phone.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void appCardOptionsRunShowDetailsAndUninstall() throws Exception {
        install("org.example.tvapp", "TV App", Intent.CATEGORY_LEANBACK_LAUNCHER);
        Fragment home = dashboard();
        View card = Screens.find(home.getView(), "TV App");
        while (!card.isLongClickable()) card = (View) card.getParent();
        card.performLongClick();
        Intent options = Screens.nextStarted();
        assertEquals(ActivityTvOptionsAppCard.class.getName(), options.getComponent().getClassName());
        // The options screen learns which app it is for from the packagename extra.
        assertEquals("org.example.tvapp", options.getStringExtra("packagename"));

        // Its icon is an adaptive one, as most apps' are today.
        ActivityTvOptionsAppCard menu = Screens.start(ActivityTvOptionsAppCard.class, options);
        // The menu shows the app label upper-cased as its title, followed by its three options.
        assertTrue(Screens.texts(menu.getWindow().getDecorView()).containsAll(
                Arrays.asList("TV APP", "Open", "Application info", "Uninstall")));
        assertEquals("org.example.tvapp", pick(menu, "Open").getComponent().getPackageName());

        // Each option needs a new menu, because pick leaves the previous one finishing.
        Intent details = pick(Screens.start(ActivityTvOptionsAppCard.class, options), "Application info");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The app details settings screen is addressed through a package URI.
        assertEquals(Uri.parse("package:org.example.tvapp"), details.getData());

        Intent uninstall = pick(Screens.start(ActivityTvOptionsAppCard.class, options), "Uninstall");
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // Uninstall uses ACTION_DELETE with the same package URI.
        assertEquals(Uri.parse("package:org.example.tvapp"), uninstall.getData());
    }
}
