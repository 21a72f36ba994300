/*
 * Robolectric tests reach ActivityTvSettings through the main screen's setting cards, walk its
 * guided steps by clicking action titles, and check both the stored preferences or database rows
 * and what the main screen shows after it restarts. card() opens a header, scrolls to its last
 * row, clicks a card, starts the settings screen that click requested, and records the main
 * activity in the main field. backToMain() relies on that field, so card() must run first in each
 * test that restarts. click() selects an action before clicking it, so actions scrolled out of a
 * long guided step can still be found.
 */
package com.seltelor.lazymediadeluxe;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.core.content.ContextCompat;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Row;

import com.seltelor.lazymediadeluxe.content.Server;
import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvFilterSection;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvOrderSection;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvSection;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvSettings;
import com.seltelor.lazymediadeluxe.ui.tv.browse.MainBrowseFragment;
import com.seltelor.lazymediadeluxe.ui.tv.classes.TorrentOrder;
import com.seltelor.lazymediadeluxe.ui.tv.classes.TorrentSource;
import com.seltelor.mediaservices.ServerIds.ServerId;
import com.seltelor.mediaservices.Services;
import com.seltelor.mediaservices.content.TREETV_ExtendedSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The settings screens (ActivityTvSettings), reached from the main screen's setting cards. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = BaseApplication.getAppContext();
    /**
     * The main activity that is current now: card() sets it and backToMain() replaces it with the
     * restarted one.
     */
    private ActivityMain main;

    @Before
    public void freshDatabase() {
        Screens.fresh();
    }

    /** Clicks the card of this title under the main screen's header and starts the settings screen it asks for. */
    private ActivityTvSettings card(String header, String title) throws Exception {
        // The header page is cast to RowsFragment, so card() works only for headers whose page is
        // a rows page.
        RowsFragment page = (RowsFragment) BrowseTest.openHeader(header);
        main = (ActivityMain) page.getActivity();
        // The setting cards are at the foot of the page, where the remote's keys would scroll.
        page.setSelectedPosition(page.getAdapter().size() - 1);
        Screens.idle();
        Screens.click(page.getView(), title);
        // The settings screen is started from the intent the card click requested.
        return Screens.start(ActivityTvSettings.class, Screens.nextStarted());
    }

    /**
     * Shortcut for cards under the Settings header, given a string resource id.
     */
    private ActivityTvSettings card(int title) throws Exception {
        return card(context.getString(R.string.settings), context.getString(title));
    }

    /** Clicks these texts in turn, each on the step that the one before opened, moving down to them first. */
    private static void click(Activity screen, String... texts) throws Exception {
        for (String text : texts) {
            // The current step is looked up again for each text because the previous click may
            // have opened a new one.
            GuidedStepFragment step = GuidedStepFragment.getCurrentGuidedStepFragment(screen.getFragmentManager());
            for (int i = 0; step != null && i < step.getActions().size(); i++) {
                // contentEquals compares the String with the action title, which is a
                // CharSequence.
                if (text.contentEquals(step.getActions().get(i).getTitle())) {
                    // Selecting the matching action scrolls it into view so the click below can
                    // find its view.
                    step.setSelectedActionPosition(i);
                    Screens.idle();
                    break;
                }
            }
            // The click runs even when no action matched, so texts outside the step's action list
            // are still clicked.
            Screens.click(screen.getWindow().getDecorView(), text);
        }
    }

    /** The titles of the rows or headers, shown or scrolled away. */
    private static List<String> names(ObjectAdapter rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            // Rows without a header item are skipped rather than named.
            if (((Row) rows.get(i)).getHeaderItem() != null) names.add(((Row) rows.get(i)).getHeaderItem().getName());
        }
        return names;
    }

    private static List<String> rows(Fragment page) {
        return names(((RowsFragment) page).getAdapter());
    }

    private static List<String> shown(Activity screen) {
        return Screens.texts(screen.getWindow().getDecorView());
    }

    private static String toast() {
        // Joins the texts of the latest toast into one string, used both for contains checks and
        // as the failure message.
        return Screens.texts(ShadowToast.getLatestToast().getView()).toString();
    }

    /** Comes back to the main screen, which starts itself anew when a setting changed it, and returns the new one. */
    private ActivityMain backToMain() throws Exception {
        // Going back must request a fresh ActivityMain; the assertion fails when the main screen
        // did not restart itself.
        Screens.back(main);
        Intent restart = Screens.nextStarted();
        assertEquals(ActivityMain.class.getName(), restart.getComponent().getClassName());
        main = Screens.start(ActivityMain.class, restart);
        return main;
    }

    private static MainBrowseFragment browse(ActivityMain main) {
        // The browse fragment sits in the R.id.container slot of the main activity.
        return (MainBrowseFragment) main.getFragmentManager().findFragmentById(R.id.container);
    }

    /** The page that the main screen opens on, the dashboard. */
    private static Fragment home(ActivityMain main) {
        return browse(main).getMainFragment();
    }

    private static List<String> headers(ActivityMain main) {
        return names(browse(main).getAdapter());
    }

    @Test
    public void settingsHeaderAndAllSettingsCardShowTheSameCards() throws Exception {
        // The cards under the Settings header are read first, and then the settings_all card on
        // the dashboard opens the screen compared with them.
        List<String> cards = Screens.texts(BrowseTest.openHeader(context.getString(R.string.settings)).getView());
        ActivityTvSettings all = card(context.getString(R.string.dashboard), context.getString(R.string.settings_all));
        List<String> expected = new ArrayList<>();
        for (int title : new int[]{R.string.settings_interface, R.string.settings_services, R.string.settings_dashboard,
                R.string.settings_custompages, R.string.settings_tools, R.string.settings_player, R.string.settings_torrent, R.string.settings_type_bookmarks}) {
            expected.add(context.getString(title));
        }
        // containsAll allows either screen to hold cards beyond the eight listed.
        assertTrue(cards.toString(), cards.containsAll(expected));
        assertTrue(shown(all).toString(), shown(all).containsAll(expected));
    }

    @Test
    public void interfaceThemeLanguageAndVoiceSearch() throws Exception {
        ActivityTvSettings settings = card(R.string.settings_interface);
        // Theme, language and voice search are each opened and set in one walk through the steps.
        click(settings, context.getString(R.string.settings_interface_theme), context.getString(R.string.theme_tv_teal),
                context.getString(R.string.settings_interface_language), "Russian",
                context.getString(R.string.settings_interface_voicesearch), context.getString(R.string.on));
        // The step summaries must show the chosen values.
        assertTrue(shown(settings).toString(), shown(settings).containsAll(Arrays.asList("Teal", "ru", "On")));
        assertEquals("ru", AppPreferences.getLocale(context));
        assertTrue(AppPreferences.isVoiceSearchEnabled(context));

        // The restarted main screen's brand color must equal the teal color resource.
        assertEquals(ContextCompat.getColor(context, R.color.teal_brand), browse(backToMain()).getBrandColor());
        // The restarted screen speaks the chosen language.
        assertTrue(headers(main).toString(), headers(main).contains("Главная"));
    }

    @Test
    public void serviceSwitchedOffLeavesTheMainScreen() throws Exception {
        // The service's direct settings card is reached under its own header, titled with the
        // service name.
        ActivityTvSettings settings = card("Filmix", String.format(context.getString(R.string.settings_service_direct), "Filmix"));
        String off = context.getString(R.string.off);
        // Service activity, search and global search are each switched off in turn.
        click(settings, context.getString(R.string.settings_service_activity), off,
                context.getString(R.string.settings_service_activity_search), off,
                context.getString(R.string.settings_service_activity_search_global), off);
        int filmix = ServerId.filmix.ordinal();
        assertFalse(AppPreferences.isServiceEnabled(context, filmix));
        assertFalse(AppPreferences.isServiceSearchEnabled(context, filmix));
        assertFalse(AppPreferences.isGlobalServiceSearchEnabled(context, filmix));

        // After the restart the service's header is gone while another service's header remains.
        List<String> headers = headers(backToMain());
        assertTrue(headers.toString(), headers.contains("Tree.tv") && !headers.contains("Filmix"));
    }

    @Test
    public void dashboardEditorSetsTheViewModeAndHidesASection() throws Exception {
        ActivityTvSettings settings = card(R.string.settings_services);
        // Sets the Tree.tv dashboard view to text only and switches off its Films section; the
        // active label is matched in upper case as the step shows it.
        click(settings, "Tree.tv", context.getString(R.string.settings_service_dashboard),
                context.getString(R.string.settings_section_view), context.getString(R.string.mode_preview_text),
                "Films", context.getString(R.string.settings_section_active).toUpperCase(), context.getString(R.string.off));
        // Pops back to the previous step so its summaries show the new values.
        settings.getFragmentManager().popBackStackImmediate();
        Screens.idle();
        Server tree = Services.getServer(ServerId.treetv);
        // The view mode is read back with the server's source type ordinal and the server's view
        // mode, and must be the ordinal of ONLYTEXT.
        assertEquals(ViewMode.ONLYTEXT.ordinal(), AppPreferences.getSectionViewMode(context, tree.getSourceTypeOrdinal(), tree.getViewMode()));
        assertTrue(shown(settings).toString(), shown(settings).containsAll(Arrays.asList("Text only", "Films", "Off")));

        List<String> names = rows(BrowseTest.openHeader("Tree.tv"));
        // The series section remains on the service page while the films section is gone.
        assertTrue(names.toString(), names.contains("Video/Series") && !names.contains("Video/Films"));
    }

    @Test
    public void treeTvKeyIsFetchedStoredAndCleared() throws Exception {
        ActivityTvSettings settings = card(R.string.settings_services);
        click(settings, "Tree.tv", context.getString(R.string.settings_server_extended),
                context.getString(R.string.settings_service_treetv_method1), context.getString(R.string.apply));
        assertTrue(toast(), toast().contains(context.getString(R.string.settings_service_treetv_method1_empty)));
        // Fills the field showing the first text with the second text.
        Screens.type(settings.getWindow().getDecorView(), "", "key-1");
        click(settings, context.getString(R.string.apply));
        assertTrue(toast(), toast().contains(context.getString(R.string.settings_service_treetv_method1_done)));
        // A successful apply stores a non-empty hash and the step then shows the ready text.
        assertFalse(TREETV_ExtendedSettings.getHash(context).isEmpty());
        assertTrue(shown(settings).contains(context.getString(R.string.settings_service_treetv_ready)));

        // Clearing the fingerprint must both reset the stored state and remove the ready text.
        click(settings, context.getString(R.string.settings_service_treetv_fingerprint_clear), context.getString(R.string.clear));
        assertFalse(TREETV_ExtendedSettings.isReadyFingerprint(context));
        assertFalse(shown(settings).contains(context.getString(R.string.settings_service_treetv_ready)));
    }

    @Test
    public void playerCardChoosesTheDefaultPlayer() throws Exception {
        // Installs a player package with this label so the player list has an entry for it.
        ArticleTest.installPlayer("org.videolan.vlc", "VLC");
        ActivityTvSettings settings = card(R.string.settings_player);
        click(settings, context.getString(R.string.settings_player_default));
        // VLC both claims video/* and is a known player: it is listed once.
        assertEquals(1, Collections.frequency(shown(settings), "VLC"));
        // Choosing the listed player stores its package name as the video player.
        click(settings, "VLC");
        assertEquals("org.videolan.vlc", AppPreferences.getVideoPlayer(context));
        assertTrue(shown(settings).toString(), shown(settings).containsAll(Arrays.asList(context.getString(R.string.settings_player_default), "VLC")));
    }

    @Test
    public void okOnAHeaderLeavesItsListOpenForARealChoice() throws Exception {
        // The filter and order choices are made on a section screen before the settings cards, so
        // the same test covers header rows in both kinds of list.
        ActivityTvSection section = BrowseTest.open(BrowseTest.openHeader("Tree.tv"), "Films", ActivityTvSection.class);
        BrowseTest.clickOrb(section, 2);
        BrowseTest.pick(section, ActivityTvOrderSection.class, context.getString(R.string.order).toUpperCase(), "By date");
        BrowseTest.clickOrb(section, 3);
        BrowseTest.pick(section, ActivityTvFilterSection.class, context.getString(R.string.filter_parameter).toUpperCase(),
                context.getString(R.string.definition_quality), "SD", context.getString(R.string.set_filter));
        // The stand-in's tree.tv has no SD copy of Лисёнок и луна.
        assertEquals(Arrays.asList("Последний рейс", "Северный ветер"), BrowseTest.titles(BrowseTest.grid(section)));

        ArticleTest.installPlayer("org.videolan.vlc", "VLC");
        // The uppercased texts are group headers; clicking one leaves its list open, and the
        // following click makes the real choice.
        click(card(R.string.settings_player), context.getString(R.string.settings_player_default),
                context.getString(R.string.player_external).toUpperCase(), "VLC");
        assertEquals("org.videolan.vlc", AppPreferences.getVideoPlayer(context));
        click(card(R.string.settings_torrent), context.getString(R.string.settings_torrent_openingaction),
                context.getString(R.string.settings_torrent_openingaction_group).toUpperCase(), context.getString(R.string.settings_torrent_openingaction_default));
        // The default torrent opening action is stored as "default".
        assertEquals("default", AppPreferences.getTorrentPlayer(context));
    }

    @Test
    public void torrentOpeningSourcesCountOrderAndRecommendedClients() throws Exception {
        ActivityTvSettings settings = card(R.string.settings_torrent);
        // Chooses the default opening action and toggles the Torrentino source off.
        click(settings, context.getString(R.string.settings_torrent_openingaction), context.getString(R.string.settings_torrent_openingaction_default),
                context.getString(R.string.settings_torrent_sources), "Torrentino");
        // Pops back to the torrent step so the count field and the remaining actions are on
        // screen.
        settings.getFragmentManager().popBackStackImmediate();
        Screens.idle();
        // Replaces the result count 15 with 30.
        Screens.type(settings.getWindow().getDecorView(), "15", "30");
        click(settings, context.getString(R.string.settings_torrent_order), context.getString(R.string.torrent_order_seeder),
                context.getString(R.string.settings_torrent_recommended), "Ace Stream Media");
        assertEquals("default", AppPreferences.getTorrentPlayer(context));
        assertFalse(AppPreferences.isSectionEnabled(context, TorrentSource.Torrentino));
        assertEquals(30, AppPreferences.getTorrentResultCount(context));
        assertEquals(TorrentOrder.seeder, AppPreferences.getTorrentOrder(context));
        // The recommended client action requests a market URI for that client's package.
        assertTrue(Screens.nextStarted().getDataString().startsWith("market://details?id=org.acestream.media"));
    }

    @Test
    public void dashboardRowsAndAppListsCreatedEditedAndDeleted() throws Exception {
        ActivityTvSettings settings = card(R.string.settings_dashboard);
        // Save with the name field still empty must only warn through the empty-name toast.
        click(settings, context.getString(R.string.bookmarks), context.getString(R.string.settings_dashboard_section_app),
                context.getString(R.string.settings_dashboard_section_app_sections_add), context.getString(R.string.save));
        assertTrue(toast(), toast().contains(context.getString(R.string.settings_server_dashboard_empty_name)));
        Screens.type(settings.getWindow().getDecorView(), "", "Mine");
        // Picks an app source and saves, then opens the new list "Mine" again to rename it.
        click(settings, "Media TV", context.getString(R.string.save), "Mine");
        Screens.type(settings.getWindow().getDecorView(), "Mine", "Ours");
        click(settings, context.getString(R.string.save));
        // The list summary shows its single item as "1 " plus the items string.
        assertTrue(shown(settings).toString(), shown(settings).containsAll(Arrays.asList("Ours", "1 " + context.getString(R.string.items))));
        // The dashboard bookmark row is switched off when the test ends.
        assertFalse(AppPreferences.isDashboardBookmarkShown(context));
        // On the restarted dashboard the new list's row header shows in upper case.
        assertTrue(rows(home(backToMain())).toString(), rows(home(main)).contains("OURS"));

        // The custom page card on the dashboard opens the same app lists, where the list is
        // deleted.
        settings = card(context.getString(R.string.dashboard), context.getString(R.string.settings_custompage));
        click(settings, context.getString(R.string.settings_dashboard_section_app), "Ours", context.getString(R.string.delete));
        assertFalse(shown(settings).contains("Ours"));
        assertFalse(rows(home(backToMain())).toString(), rows(home(main)).contains("OURS"));
    }

    @Test
    public void customPageAddedShowsAsHeaderAndItsOwnCardDeletesIt() throws Exception {
        ActivityTvSettings settings = card(R.string.settings_custompages);
        click(settings, context.getString(R.string.settings_custompage_add), context.getString(R.string.save));
        // As with dashboard lists, saving with an empty name only warns.
        assertTrue(toast(), toast().contains(context.getString(R.string.settings_custompage_empty_name)));
        Screens.type(settings.getWindow().getDecorView(), "", "Mine");
        click(settings, "Films", context.getString(R.string.save), "Mine");
        Screens.type(settings.getWindow().getDecorView(), "Mine", "Ours");
        click(settings, context.getString(R.string.save));
        assertTrue(shown(settings).toString(), shown(settings).containsAll(Arrays.asList("Ours", "1 " + context.getString(R.string.items))));
        List<String> headers = headers(backToMain());
        // The new page's header must come right after the SERIALS header.
        assertEquals(headers.toString(), headers.indexOf("SERIALS") + 1, headers.indexOf("OURS"));

        settings = card("OURS", context.getString(R.string.settings_custompage));
        assertTrue(shown(settings).contains("Ours"));
        click(settings, context.getString(R.string.delete));
        // Deleting the page from its own card closes the settings screen, since the page it edits
        // is gone.
        assertTrue(settings.isFinishing());
        assertFalse(headers(backToMain()).contains("OURS"));
    }

    @Test
    public void bookmarkNamesAreAddedAndDeleted() throws Exception {
        ActivityTvSettings settings = card(R.string.settings_type_bookmarks);
        click(settings, context.getString(R.string.settings_type_bookmarks_add), context.getString(R.string.save));
        assertTrue(toast(), toast().contains(context.getString(R.string.settings_type_bookmarks_empty_name)));
        Screens.type(settings.getWindow().getDecorView(), "", "Cartoons");
        click(settings, context.getString(R.string.save));
        // Reads the names table directly; a bookmark name is stored with typefield "B".
        Cursor names = DatabaseHelper.getInstance(context).getReadableDatabase().rawQuery("SELECT typefield FROM names WHERE name=?", new String[]{"Cartoons"});
        assertTrue(names.moveToFirst());
        assertEquals("B", names.getString(0));
        names.close();
        // Deleting the name through its own entry must remove it from the screen.
        click(settings, "Cartoons", context.getString(R.string.delete));
        assertFalse(shown(settings).contains("Cartoons"));
    }
}
