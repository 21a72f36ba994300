/*
 * Robolectric tests cover the torrent search screen, its order picker, the client chooser, the
 * torrent options and bookmark screens, and an article's torrent list, and check the rows,
 * intents, toasts and database records these produce. Static helpers find the search's
 * RowsFragment, look up a TorrentRow by its subtitle, select that row so it has a bound view
 * holder, and then click the row or one of its action buttons. Helpers that click call
 * Screens.idle afterwards, so queued work and started activities settle before the asserts.
 * Expected subtitle lists are built from MATCHING, so the tracker order there must match the order
 * in which rows are appended.
 */
package com.seltelor.lazymediadeluxe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.widget.ImageView;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.app.DetailsFragment;
import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.AbstractMediaItemPresenter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvArticle;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvArticleTorrentList;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvListArticles;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvListPlayersTorrent;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvOptionsBookmark;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvOptionsSearchCard;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvOptionsTorrent;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvOrderTorrent;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvSearchTorrent;
import com.seltelor.lazymediadeluxe.ui.tv.browse.TorrentSearchFragment;
import com.seltelor.lazymediadeluxe.ui.tv.cards.SearchHistoryItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.TorrentRow;
import com.seltelor.lazymediadeluxe.ui.tv.classes.TorrentOrder;
import com.seltelor.lazymediadeluxe.ui.tv.classes.TorrentSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Torrent search, its order, opening a torrent in a client, its options and bookmark, and an
 * article's torrent list (stubs/sites: rutor.is, js*.tparser.org and the trackers, torrentino.top).
 */
@RunWith(RobolectricTestRunner.class)
public class TorrentTest {

    /**
     * Used to write preferences in tests that set them before any activity exists.
     */
    private final Context context = BaseApplication.getAppContext();

    /** The trackers whose rows count as matches for "город теней", in the order they are asked. */
    private static final String[] MATCHING = {"RutorIs", "Rutor", "Maintracker", "KinozalTV", "Underverse", "ThePiratBay"};

    /** Opens the torrent search on this query, with the intent that ActivityTvSearchTorrent.start builds. */
    static ActivityTvSearchTorrent search(String query) throws Exception {
        // start needs an activity to launch from, and a bare Activity built by Robolectric is
        // enough; the intent it fires is recorded rather than run, so Screens.nextStarted picks it
        // up and Screens.start runs the real screen with it.
        ActivityTvSearchTorrent.start(Robolectric.buildActivity(Activity.class).get(), query);
        return Screens.start(ActivityTvSearchTorrent.class, Screens.nextStarted());
    }

    /** How many receivers listen for changes of the search history. */
    static int historyListeners() {
        // Counts registered receivers whose filter holds the history-changed action. Comparing the
        // count before and after a screen is left shows whether that screen unregistered its
        // receiver.
        int count = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(BaseApplication.getInstance()).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction("com.seltelor.lazymediadeluxe.searchhistory_changed")) count++;
        }
        return count;
    }

    static RowsFragment rows(Activity search) {
        // The search activity hosts TorrentSearchFragment in android.R.id.content, and the tests
        // read that fragment's inner RowsFragment.
        return ((TorrentSearchFragment) search.getFragmentManager().findFragmentById(android.R.id.content)).getRowsFragment();
    }

    static List<String> subtitles(ObjectAdapter rows) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            // Entries that are not TorrentRow, such as the history ListRow at index 0, are
            // skipped, so the list holds only torrent subtitles in adapter order.
            if (rows.get(i) instanceof TorrentRow) result.add(((TorrentRow) rows.get(i)).subtitle);
        }
        return result;
    }

    static TorrentRow torrent(RowsFragment rows, String subtitle) {
        for (int i = 0; i < rows.getAdapter().size(); i++) {
            Object row = rows.getAdapter().get(i);
            // This is a linear scan in which the first equal subtitle wins, so the tests rely on
            // subtitles being unique within one result list.
            if (row instanceof TorrentRow && ((TorrentRow) row).subtitle.equals(subtitle)) return (TorrentRow) row;
        }
        // The failure message lists every subtitle found, so a wrong expectation shows what the
        // screen actually held.
        throw new AssertionError("no torrent " + subtitle + " in " + subtitles(rows.getAdapter()));
    }

    /** Brings the torrent row of this subtitle into view. */
    static AbstractMediaItemPresenter.ViewHolder row(RowsFragment rows, String subtitle) throws Exception {
        // The loop below compares by identity with the row that torrent() returns. torrent()
        // throws when the subtitle is absent, so the loop never runs past the end of the adapter.
        int position = 0;
        while (rows.getAdapter().get(position) != torrent(rows, subtitle)) position++;
        // Selecting the position scrolls the row into view, and idling lets the layout bind it;
        // before that, getRowViewHolder can give no holder for an off-screen row.
        rows.setSelectedPosition(position);
        Screens.idle();
        return (AbstractMediaItemPresenter.ViewHolder) rows.getRowViewHolder(position);
    }

    /** Clicks the row itself. */
    static void open(RowsFragment rows, String subtitle) throws Exception {
        Screens.click(row(rows, subtitle).view, subtitle);
    }

    /** Clicks one of the row's buttons: 0 bookmark, 1 options. */
    static void action(RowsFragment rows, String subtitle, int button) throws Exception {
        // The actions container holds one child view per row action in order, so the index picks
        // the button. Idling lets the activity that the button starts get recorded.
        row(rows, subtitle).getMediaItemActionsContainer().getChildAt(button).performClick();
        Screens.idle();
    }

    /** Whether the row's bookmark button shows its "on" state. */
    static boolean bookmarked(RowsFragment rows, String subtitle) throws Exception {
        AbstractMediaItemPresenter.ViewHolder row = row(rows, subtitle);
        ImageView button = (ImageView) row.getMediaItemActionsContainer().getChildAt(0);
        // The "on" look is detected by identity: the button's current drawable is compared with
        // drawable 1 of the first row action.
        return button.getDrawable() == row.getMediaItemRowActions()[0].getDrawables()[1];
    }

    static void installClient() throws Exception {
        // An implicit VIEW intent only resolves to activities whose filter includes
        // CATEGORY_DEFAULT, so the filter needs that category and the magnet scheme for the app to
        // list "Client" as a torrent client.
        IntentFilter magnet = new IntentFilter(Intent.ACTION_VIEW);
        magnet.addCategory(Intent.CATEGORY_DEFAULT);
        magnet.addDataScheme("magnet");
        Screens.installApp("com.example.client", "Client", magnet);
    }

    static void assertToast(int message) {
        // Checks that the message is among the texts of the latest toast's view, whatever layout
        // that view uses.
        assertTrue(Screens.texts(ShadowToast.getLatestToast().getView()).contains(BaseApplication.getAppContext().getString(message)));
    }

    @Test
    public void mainOrbSearchesEveryTrackerWithTheMatchesFirst() throws Exception {
        ActivityMain main = Screens.start(ActivityMain.class, null);
        // Orb index 2 on the main screen opens the torrent search, whose intent is then started
        // for real.
        BrowseTest.clickOrb(main, 2);
        ActivityTvSearchTorrent search = Screens.start(ActivityTvSearchTorrent.class, Screens.nextStarted());
        SearchTest.type(search, "город теней");

        // rutor.is takes every row as a match, the tparser trackers the title up to its '/' in any
        // case, torrentino.top the title with the case as typed: "Город теней / City of Shadows" is not one.
        List<String> expected = new ArrayList<>();
        // For each tracker the 720p row comes before the 1080p one: 6 trackers × 2 rows plus 2
        // Torrentino rows gives 14 subtitles.
        for (String tracker : MATCHING) {
            for (String quality : new String[]{"720p", "1080p"}) expected.add("(2014) " + quality + " (" + tracker + ")");
        }
        expected.addAll(Arrays.asList("(2014) 720p (Torrentino)", "(2014) 1080p (Torrentino)"));
        ObjectAdapter rows = rows(search).getAdapter();
        assertEquals(expected, subtitles(rows));
        // Starts at 1 because index 0 is the history ListRow, which would fail the cast. The flag
        // must be set on every matching row and clear on the Torrentino ones.
        for (int i = 1; i < rows.size(); i++) {
            TorrentRow row = (TorrentRow) rows.get(i);
            assertEquals(row.subtitle, !row.subtitle.contains("Torrentino"), row.viewed);
        }
        List<String> history = new ArrayList<>();
        // Row 0's adapter holds SearchHistoryItem cards, and the typed query must already be among
        // them.
        ObjectAdapter cards = ((ListRow) rows.get(0)).getAdapter();
        for (int i = 0; i < cards.size(); i++) history.add(((SearchHistoryItem) cards.get(i)).getQuery());
        assertTrue(history.toString(), history.contains("город теней"));

        // A torrent search that is left stops listening for history changes.
        int listening = historyListeners();
        // startAndLeave starts a second search on the same intent and then leaves it; an unchanged
        // count means that screen removed the receiver it added.
        Screens.startAndLeave(ActivityTvSearchTorrent.class, search.getIntent());
        assertEquals(listening, historyListeners());
    }

    @Test
    public void detailsPageAndSearchCardSearchTorrentsOfTheirTitle() throws Exception {
        ActivityTvArticle article = ArticleTest.openArticle("Torrentino", "Тихая гавань");
        // The article's torrents button is found by its label text and opens a search on the
        // article's title.
        Screens.click(article.getWindow().getDecorView(), article.getString(R.string.torrents));
        ActivityTvSearchTorrent search = (ActivityTvSearchTorrent) BookmarksTest.open(ActivityTvSearchTorrent.class);
        assertEquals("Тихая гавань", search.getIntent().getStringExtra("query"));
        assertTrue(subtitles(rows(search).getAdapter()).contains("(2012) 480p (Torrentino)"));

        // The query went into the history, whose card offers the torrent search again.
        BookmarksTest.longPress(search, "Тихая гавань");
        Activity options = BookmarksTest.open(ActivityTvOptionsSearchCard.class);
        Screens.click(options.getWindow().getDecorView(), options.getString(R.string.torrent_search));
        Intent again = Screens.nextStarted();
        assertEquals(ActivityTvSearchTorrent.class.getName(), again.getComponent().getClassName());
        assertEquals("Тихая гавань", again.getStringExtra("query"));
    }

    @Test
    public void resultCountCapsEachListOfATrackerAndASwitchedOffTrackerIsNotAsked() throws Exception {
        Screens.fresh();
        // With a count of 1 each list gives one row. Rutor is switched off, so 5 matches plus 1
        // Torrentino row give 6 subtitles.
        AppPreferences.setTorrentResultCount(context, 1);
        AppPreferences.setSectionEnabled(context, TorrentSource.Rutor, false);
        ActivityTvSearchTorrent search = search("город теней");
        // One match each, then torrentino.top's one other row.
        List<String> expected = new ArrayList<>();
        for (String tracker : MATCHING) {
            if (!tracker.equals("Rutor")) expected.add("(2014) 720p (" + tracker + ")");
        }
        expected.add("(2014) 720p (Torrentino)");
        assertEquals(expected, subtitles(rows(search).getAdapter()));
    }

    @Test
    public void orderOrbSortsTheMatchesAndTheOtherRowsEachBySize() throws Exception {
        ActivityTvSearchTorrent search = search("город теней");
        BrowseTest.clickOrb(search, 1);
        // Picking descending size also saves the order in preferences, which the next line checks.
        BrowseTest.pick(search, ActivityTvOrderTorrent.class, search.getString(R.string.torrent_order_size_dec));
        assertEquals(TorrentOrder.size_decrement, AppPreferences.getTorrentOrder(search));
        List<String> expected = new ArrayList<>();
        // All 1080p matches come before all 720p ones, and rows of equal size keep the tracker
        // order of MATCHING; the Torrentino rows are sorted apart after them.
        for (String quality : new String[]{"1080p", "720p"}) {
            for (String tracker : MATCHING) expected.add("(2014) " + quality + " (" + tracker + ")");
        }
        expected.addAll(Arrays.asList("(2014) 1080p (Torrentino)", "(2014) 720p (Torrentino)"));
        assertEquals(expected, subtitles(rows(search).getAdapter()));
    }

    @Test
    public void torrentWithoutMagnetIsResolvedOnItsTrackerThenOpensInTheChosenClient() throws Exception {
        installClient();
        ActivityTvSearchTorrent search = search("Тихая гавань");
        RowsFragment rows = rows(search);
        TorrentRow maintracker = torrent(rows, "(2012) 480p (Maintracker)");
        // This row carries no magnet from the search, so opening it has to fetch the tracker page
        // first.
        assertNull(maintracker.magnetLink);

        open(rows, "(2012) 480p (Maintracker)");
        Activity players = BookmarksTest.open(ActivityTvListPlayersTorrent.class);
        // The header above the clients does nothing.
        Screens.click(players.getWindow().getDecorView(), players.getString(R.string.settings_torrent_openingaction_listplayers).toUpperCase());
        // Clicking the header label must start nothing, so no intent is recorded.
        assertNull(Screens.nextStarted());
        Screens.click(players.getWindow().getDecorView(), "Client");
        Intent view = Screens.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.example.client", view.getPackage());
        // The magnet that rutor.is shows for the same torrent.
        assertEquals(torrent(rows, "(2012) 480p (RutorIs)").magnetLink, view.getDataString());
        assertTrue(players.isFinishing());
        // Opening the torrent also records its page in the watch history.
        assertTrue(DatabaseHelper.getInstance(search).hasVideo(maintracker.pageUrl));

        // A client chosen in the torrent settings gets the magnet at once.
        AppPreferences.setTorrentPlayer(search, "com.example.client");
        open(rows, "(2012) 480p (Torrentino)");
        view = Screens.nextStarted();
        assertEquals("com.example.client", view.getPackage());
        assertEquals(torrent(rows, "(2012) 480p (Torrentino)").magnetLink, view.getDataString());
    }

    @Test
    public void torrentAboveTheSizeLimitOrWithoutMagnetOnItsPageOpensNothing() throws Exception {
        ActivityTvSearchTorrent search = search("Тихая гавань");
        RowsFragment rows = rows(search);
        // 1.89 GB while the app is not activated.
        open(rows, "(2012) 720p (Maintracker)");
        assertNull(Screens.nextStarted());
        assertToast(R.string.toast_torrent_limit_size);
        // The size check refuses the row before any lookup, so its magnet stays unresolved.
        assertNull(torrent(rows, "(2012) 720p (Maintracker)").magnetLink);

        // A tracker page that no longer holds the torrent.
        TorrentRow gone = new TorrentRow(search, "Тихая гавань", "", "700", "http://maintracker.org/forum/viewtopic.php?t=1", TorrentSource.Maintracker);
        gone.sizeUnit = "MB";
        gone.open(search);
        Screens.idle();
        assertNull(Screens.nextStarted());
        assertToast(R.string.toast_torrent_geturl_error);
    }

    @Test
    public void everyTrackerPageGivesTheMagnetOfItsTorrent() throws Exception {
        RowsFragment rows = rows(search("Тихая гавань"));
        // rutor.is shows the magnet in its search results.
        String magnet = torrent(rows, "(2012) 480p (RutorIs)").magnetLink;
        assertTrue(magnet, magnet.startsWith("magnet:?xt=urn:btih:"));
        for (String tracker : new String[]{"Rutor", "Maintracker", "KinozalTV", "Underverse", "ThePiratBay"}) {
            TorrentRow row = torrent(rows, "(2012) 480p (" + tracker + ")");
            // resolveMagnetLink is called directly and its result is read at once, so each tracker
            // page's magnet is compared with the one the search gave for the RutorIs row.
            row.resolveMagnetLink();
            assertEquals(tracker, magnet, row.magnetLink);
        }
        // The Rutor row also keeps a download address for the .torrent file besides the magnet.
        assertTrue(torrent(rows, "(2012) 480p (Rutor)").torrentUrl.startsWith("http://rutor.is/download/"));
    }

    @Test
    public void optionsOpenRemoveBookmarkAndHistoryEntryAndShareTheMagnet() throws Exception {
        ActivityTvSearchTorrent search = search("Тихая гавань");
        RowsFragment rows = rows(search);
        String subtitle = "(2012) 480p (RutorIs)";
        TorrentRow torrent = torrent(rows, subtitle);
        DatabaseHelper db = DatabaseHelper.getInstance(search);
        // The bookmark and history records are written straight to the database so that the
        // options screen offers both delete entries.
        db.addTorrentToFolder(torrent, BookmarksTest.folder(search, "Torrents"));
        db.addVideoItem(torrent);

        // Button 1 is the options action; its screen shows the title in upper case among its
        // entries.
        action(rows, subtitle, 1);
        Activity options = BookmarksTest.open(ActivityTvOptionsTorrent.class);
        assertTrue(BookmarksTest.shown(options).containsAll(Arrays.asList("ТИХАЯ ГАВАНЬ / QUIET HARBOUR", search.getString(R.string.open),
                search.getString(R.string.bookmark_delete), search.getString(R.string.history_delete), search.getString(R.string.share))));
        Screens.click(options.getWindow().getDecorView(), search.getString(R.string.bookmark_delete));
        // done waits for the options screen to finish and the search to refresh; after that the
        // bookmark button must show its "off" state.
        BookmarksTest.done(search, options);
        assertFalse(db.hasBookmark(torrent.pageUrl));
        assertFalse(bookmarked(rows, subtitle));

        // Its card in the watch history opens the same options on a long press.
        ActivityTvListArticles.launch(search, "V", null);
        Activity history = BookmarksTest.open(ActivityTvListArticles.class);
        BookmarksTest.longPress(history, subtitle);
        options = BookmarksTest.open(ActivityTvOptionsTorrent.class);
        // The bookmark was removed above, so options opened from the history no longer offer to
        // delete it.
        assertFalse(BookmarksTest.shown(options).contains(search.getString(R.string.bookmark_delete)));
        Screens.click(options.getWindow().getDecorView(), search.getString(R.string.history_delete));
        BookmarksTest.done(history, options);
        assertFalse(db.hasVideo(torrent.pageUrl));
        assertFalse(BookmarksTest.shown(history).contains(subtitle));

        action(rows, subtitle, 1);
        options = BookmarksTest.open(ActivityTvOptionsTorrent.class);
        Screens.click(options.getWindow().getDecorView(), search.getString(R.string.share));
        // The share entry starts a chooser, whose EXTRA_INTENT wraps the intent carrying the
        // magnet as EXTRA_TEXT.
        Intent share = Screens.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(torrent.magnetLink, share.getStringExtra(Intent.EXTRA_TEXT));

        action(rows, subtitle, 1);
        options = BookmarksTest.open(ActivityTvOptionsTorrent.class);
        Screens.click(options.getWindow().getDecorView(), search.getString(R.string.open));
        // No client is saved in preferences in this test, so Open leads to the client list.
        assertEquals(ActivityTvListPlayersTorrent.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void bookmarkButtonResolvesTheMagnetAndSavesTheTorrentIntoTheChosenFolder() throws Exception {
        ActivityTvSearchTorrent search = search("Тихая гавань");
        RowsFragment rows = rows(search);
        String subtitle = "(2012) 480p (Maintracker)";
        // Button 0 opens the folder chooser; step picks the "Torrents" folder and applies.
        action(rows, subtitle, 0);
        BookmarksTest.step(search, ActivityTvOptionsBookmark.class, "Torrents", search.getString(R.string.apply));

        TorrentRow torrent = torrent(rows, subtitle);
        DatabaseHelper db = DatabaseHelper.getInstance(search);
        // Bookmarked torrents are stored in articles with typearticle 'B' and typefield 'T' and
        // are keyed by page url; url_content holds the magnet and folder_parent the folder id.
        Cursor saved = db.getReadableDatabase().rawQuery(
                "SELECT url_content, folder_parent FROM articles WHERE typearticle='B' AND typefield='T' AND url=?", new String[]{torrent.pageUrl});
        assertTrue(saved.moveToFirst());
        assertEquals(torrent(rows, "(2012) 480p (RutorIs)").magnetLink, saved.getString(0));
        long folder = BookmarksTest.folder(search, "Torrents");
        assertEquals(folder, saved.getLong(1));
        saved.close();
        // The chosen folder is remembered as the torrent bookmark folder.
        assertEquals(folder, AppPreferences.getBookmarkFolderTorrent(search));
        assertTrue(bookmarked(rows, subtitle));

        // Pressed again, it removes the bookmark.
        action(rows, subtitle, 0);
        assertFalse(db.hasBookmark(torrent.pageUrl));
        assertFalse(bookmarked(rows, subtitle));
    }

    @Test
    public void torrentinoArticleListsItsTorrentsWhichTheOrbSortsAndAClickOpens() throws Exception {
        ActivityTvArticle article = ArticleTest.openArticle("Torrentino", "Тихая гавань");
        // The site's own card, first in the video row, bears the title like the page's heading.
        DetailsFragment details = ArticleTest.details(article);
        int video = 0;
        while (details.getAdapter().get(video) != ArticleTest.row(article, 0)) video++;
        details.setSelectedPosition(video);
        Screens.idle();
        Screens.click(details.getRowsFragment().getRowViewHolder(video).view, "Тихая гавань");
        Activity list = BookmarksTest.open(ActivityTvArticleTorrentList.class);
        // The torrent list activity hosts a BrowseFragment whose main fragment is the RowsFragment
        // with the torrent rows.
        RowsFragment rows = (RowsFragment) ((BrowseFragment) list.getFragmentManager().findFragmentById(android.R.id.content)).getMainFragment();
        // An article torrent's subtitle joins quality, audio, languages, subtitles and date with
        // '/'; sd is 776 MB and hd 1.89 GB.
        String sd = "480p/AC3 51/Русский, English/Русские/01.04.2013", hd = "720p/AC3 51/Русский, English/Русские/01.01.2013";
        assertEquals(Arrays.asList(sd, hd), subtitles(rows.getAdapter()));
        assertTrue(BookmarksTest.shown(list).containsAll(Arrays.asList("Тихая гавань", "776 MB", "1.89 GB")));

        BrowseTest.clickOrb(list, 1);
        BrowseTest.pick(list, ActivityTvOrderTorrent.class, list.getString(R.string.torrent_order_size_dec));
        // Descending size puts the 1.89 GB hd row before the 776 MB sd row.
        assertEquals(Arrays.asList(hd, sd), subtitles(rows.getAdapter()));

        open(rows, sd);
        Intent players = Screens.nextStarted();
        assertEquals(ActivityTvListPlayersTorrent.class.getName(), players.getComponent().getClassName());
        // The client list gets the TorrentRow itself as a serializable extra, carrying the magnet
        // of the row that was clicked.
        assertEquals(torrent(rows, sd).magnetLink, ((TorrentRow) players.getSerializableExtra("torrent")).magnetLink);
    }
}
