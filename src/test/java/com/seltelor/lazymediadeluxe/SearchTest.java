/*
 * Robolectric tests drive the TV search screens end to end: they start activities, submit a query
 * through key events, and read back the leanback rows of each SearchResultsFragment as a map from
 * row header to item labels. The static helpers type() and rows() are the path every screen test
 * takes, so a test first types and then reads. The tests cover per-service result rows, the paged
 * grid behind the more card, the content provider read by global search, history cards and their
 * options, history ordering and clearing, how a Cyrillic query is encoded, empty and unmatched
 * queries, and the per-service search switch.
 */
package com.seltelor.lazymediadeluxe;

import android.app.Activity;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;

import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvArticle;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvOptionsSearchCard;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvSearch;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvSearchMore;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvSettings;
import com.seltelor.lazymediadeluxe.ui.tv.browse.CardGridFragment;
import com.seltelor.lazymediadeluxe.ui.tv.browse.SearchResultsFragment;
import com.seltelor.lazymediadeluxe.ui.tv.cards.MovieItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.SearchHistoryItem;
import com.seltelor.lazymediadeluxe.ui.tv.classes.SearchController;
import com.seltelor.lazymediadeluxe.util.RxHttpClient;
import com.seltelor.mediaservices.ServerIds.ServerId;
import com.seltelor.mediaservices.Services;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search in the app, on one service, the system's global search and the search history (stubs/sites/catalogue.json). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Application context used for string resources, preferences and the database helper; the
     * tests compare against resource strings rather than literal text where they can.
     */
    private final Context context = BaseApplication.getAppContext();

    /**
     * Runs before every test, so each test starts from what Screens.fresh() sets up rather than
     * from history or settings an earlier test left behind.
     */
    @Before
    public void freshDatabase() {
        Screens.fresh();
    }

    /** Types the text into the search bar as a keyboard does, then presses Enter. */
    static void type(Activity search, String text) throws Exception {
        // Key events sent to the activity reach the focused view, so the editor must hold focus
        // before any text is sent.
        search.findViewById(R.id.lb_search_text_editor).requestFocus();
        // This KeyEvent constructor builds an ACTION_MULTIPLE event that carries the whole string
        // at once, as a soft keyboard commits text. An empty text sends nothing and goes straight
        // to Enter, which is how the empty-query test submits an empty bar.
        if (!text.isEmpty()) search.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), text, KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
        // Lets posted work finish so the editor already holds the text when Enter arrives.
        Screens.idle();
        // Enter is sent as a down and an up event so it forms one full key press.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Idles again so result rows loaded after the submit are in the adapters before rows()
        // reads them.
        Screens.idle();
    }

    /** The rows of the search screen: header → the titles, queries or card types in the row. */
    static Map<String, List<String>> rows(Activity search) {
        // Keyed by header name, so two rows with the same header collapse into the last one, and
        // HashMap order is not screen order; callers therefore compare whole maps or look rows up
        // by header.
        Map<String, List<String>> rows = new HashMap<>();
        for (Fragment fragment : search.getFragmentManager().getFragments()) {
            if (!(fragment instanceof SearchResultsFragment)) continue;
            ObjectAdapter adapter = ((SearchResultsFragment) fragment).getResultsAdapter();
            for (int i = 0; i < adapter.size(); i++) {
                // Every result row is cast to ListRow; a row of any other type would throw
                // ClassCastException here.
                ListRow row = (ListRow) adapter.get(i);
                List<String> items = new ArrayList<>();
                for (int j = 0; j < row.getAdapter().size(); j++) {
                    Object item = row.getAdapter().get(j);
                    // Movie cards are labelled by title and history cards by query; the "" + turns
                    // a null query into "null". Any other card is labelled by its simple class
                    // name, such as "FolderCardItem" or "ActionItem".
                    items.add(item instanceof MovieItem ? ((MovieItem) item).getTitle()
                            : item instanceof SearchHistoryItem ? "" + ((SearchHistoryItem) item).getQuery()
                            : item.getClass().getSimpleName());
                }
                rows.put(row.getHeaderItem().getName(), items);
            }
        }
        return rows;
    }

    private String historyHeader() {
        // Goes through formatHeader so the key matches whatever formatting the app applies to the
        // history header text.
        return BaseApplication.formatHeader(context.getString(R.string.history_search));
    }

    @Test
    public void searchScreenShowsRowPerServiceAndKeepsTheQuery() throws Exception {
        ActivityMain main = Screens.start(ActivityMain.class, null);
        // The orb at index 1 on the main screen requests the search activity, which the next line
        // starts from the requested intent.
        BrowseTest.clickOrb(main, 1);
        ActivityTvSearch search = Screens.start(ActivityTvSearch.class, Screens.nextStarted());
        type(search, "shadow");

        Map<String, List<String>> rows = rows(search);
        // remove() both checks that the history row holds the query and drops that row, so the
        // equality check below sees only result rows.
        assertTrue(rows.toString(), rows.remove(historyHeader()).contains("shadow"));
        Map<String, List<String>> expected = new HashMap<>();
        expected.put("Results for shadow in KongKino", Arrays.asList("Город теней", "Тени прошлого"));
        expected.put("Results for shadow in Zona", Arrays.asList("Город теней", "Тени прошлого"));
        expected.put("Results for shadow in Torrentino", Arrays.asList("Город теней"));
        expected.put("Results for shadow in Tivio", Arrays.asList("Тени прошлого"));
        expected.put("Results for shadow in KinoKiwi", Arrays.asList("Тени прошлого"));
        // Moonwalk and Hdgo each add a folder of videos.
        expected.put(context.getString(R.string.typecontent_video).toUpperCase(), Arrays.asList("FolderCardItem", "FolderCardItem"));
        // Exact map equality: a service row that is missing, extra or differently ordered inside
        // fails the test.
        assertEquals(expected, rows);
    }

    @Test
    public void searchMoreCardOpensOneServiceGridThatPagesWithItsOrbs() throws Exception {
        ActivityMain main = Screens.start(ActivityMain.class, null);
        ActivityTvSearch search = Screens.start(ActivityTvSearch.class, new Intent(main, ActivityTvSearch.class));
        // A one-letter query matches enough titles to fill a whole page for one service.
        type(search, "t");
        // The stand-in's zona answers ten titles a page, as many as the service asks for: the card follows them.
        List<String> row = rows(search).get("Results for t in Zona");
        // Size minus one and the item at index 10 are compared together so a single failure
        // message shows both facts: ten titles, then the action card at index 10.
        assertEquals(row.toString(), Arrays.asList(10, "ActionItem"), Arrays.asList(row.size() - 1, row.get(10)));
        // Finds the fragment and row index of that service's row and selects item 10 inside it, so
        // the click by text below lands on the more card.
        for (Fragment fragment : search.getFragmentManager().getFragments()) {
            if (!(fragment instanceof SearchResultsFragment)) continue;
            ObjectAdapter results = ((SearchResultsFragment) fragment).getResultsAdapter();
            for (int i = 0; i < results.size(); i++) {
                if (((ListRow) results.get(i)).getHeaderItem().getName().equals("Results for t in Zona")) {
                    ((SearchResultsFragment) fragment).getRowsFragment().setSelectedPosition(i, false, new ListRowPresenter.SelectItemViewHolderTask(10));
                }
            }
        }
        // Lets the selection settle before the click looks up the view.
        Screens.idle();
        Screens.click(search.getWindow().getDecorView(), context.getString(R.string.search_more));
        ActivityTvSearchMore more = Screens.start(ActivityTvSearchMore.class, Screens.nextStarted());
        CardGridFragment grid = BrowseTest.grid(more);
        // The service's enum ordinal is the key under which the grid view mode is stored.
        int zona = ServerId.zona.ordinal();
        // Its second page holds the last two.
        assertEquals(Arrays.asList("Город теней", "Северный ветер", "Далёкие берега", "Последний рейс", "Тихая гавань", "Дорога к звёздам",
                "Лисёнок и луна", "Ледяной рубеж", "Океан внутри", "Смена", "Кухня на углу", "Тени прошлого"), BrowseTest.titles(grid));

        // The style before the orb click is kept so the test can prove orb 4 changed it and stored
        // the new value's ordinal for this service.
        ViewMode before = grid.cardPresenter.getDefaultStyle();
        BrowseTest.clickOrb(more, 4);
        assertNotEquals(before, grid.cardPresenter.getDefaultStyle());
        assertEquals(grid.cardPresenter.getDefaultStyle().ordinal(), AppPreferences.getGridViewSearchMoreMode(more, zona));
        BrowseTest.clickOrb(more, 1);
        // Orb 1 on the more screen asks to open the search screen again.
        assertEquals(ActivityTvSearch.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void globalSearchProviderAnswersAndItsRowOpensTheArticle() throws Exception {
        // Reads the app's searchable XML and skips events up to the first start tag, the root
        // element, whose attributes name the provider and its selection.
        XmlResourceParser searchable = context.getResources().getXml(R.xml.searchable);
        while (searchable.getEventType() != XmlPullParser.START_TAG) searchable.next();
        // Namespace of the android: attributes that getAttributeValue needs.
        String ns = "http://schemas.android.com/apk/res/android";
        // As SearchManager asks the provider that the searchable names.
        Uri uri = Uri.parse("content://" + searchable.getAttributeValue(ns, "searchSuggestAuthority") + "/"
                + SearchManager.SUGGEST_URI_PATH_QUERY + "/shadow?limit=50");
        // The searchable's selection is passed with "shadow" as its argument, as the system passes
        // the typed query.
        Cursor cursor = context.getContentResolver().query(uri, null,
                searchable.getAttributeValue(ns, "searchSuggestSelection"), new String[]{"shadow"}, null);

        List<String> found = new ArrayList<>();
        // Each row is read as "TEXT_2: TEXT_1"; the expected list shows TEXT_2 holds the service
        // name and TEXT_1 the title.
        while (cursor.moveToNext()) {
            found.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)) + ": "
                    + cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            // Every row must carry a card image URL that starts with http.
            assertTrue(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE)).startsWith("http"));
        }
        // A List is compared, so the provider's row order is part of what is checked.
        assertEquals(Arrays.asList("KongKino: Город теней", "KongKino: Тени прошлого", "Tivio: Тени прошлого",
                "Zona: Город теней", "Zona: Тени прошлого", "KinoKiwi: Тени прошлого", "Torrentino: Город теней"), found);

        // The system opens the searchable activity on the row's data.
        cursor.moveToFirst();
        // The intent data is the first row's SUGGEST_COLUMN_INTENT_DATA; setClass sends it
        // straight to the article activity.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA))))
                .setClass(context, ActivityTvArticle.class);
        ActivityTvArticle article = Screens.start(ActivityTvArticle.class, view);
        // Closed only after the first row's data was read into the intent.
        cursor.close();
        assertTrue(Screens.texts(article.getWindow().getDecorView()).contains("Город теней"));

        // A result without a thumbnail opens as well.
        MovieItem found0 = MovieItem.deserialize(view.getDataString());
        found0.getMedia().setThumbUrl("");
        article = Screens.start(ActivityTvArticle.class, new Intent(view).setData(Uri.parse(found0.serialize())));
        assertTrue(Screens.texts(article.getWindow().getDecorView()).contains("Город теней"));
    }

    @Test
    public void historyCardsOnTheDashboardSearchAgainAndOpenTheirOptions() throws Exception {
        // History entries are written straight to the database, so the dashboard shows them
        // without any search being run.
        DatabaseHelper.getInstance(context).addSearch("wind");
        DatabaseHelper.getInstance(context).addSearch("тени");
        Fragment dashboard = BrowseTest.openHeader(context.getString(R.string.dashboard));

        // A history card click must request the search screen with the card's query in the "query"
        // extra.
        Screens.click(dashboard.getView(), "wind");
        Intent again = Screens.nextStarted();
        assertEquals(ActivityTvSearch.class.getName(), again.getComponent().getClassName());
        assertEquals("wind", again.getStringExtra("query"));

        View card = Screens.find(dashboard.getView(), "тени");
        while (!card.isLongClickable()) card = (View) card.getParent();
        card.performLongClick();
        Screens.idle();
        // The long press requests the options screen, which is then started from that intent.
        ActivityTvOptionsSearchCard options = Screens.start(ActivityTvOptionsSearchCard.class, Screens.nextStarted());
        // The options screen shows the query in upper case together with its search, torrent
        // search, remove and clear actions.
        assertTrue(Screens.texts(options.getWindow().getDecorView()).containsAll(Arrays.asList("ТЕНИ",
                context.getString(R.string.dosearch), context.getString(R.string.torrent_search),
                context.getString(R.string.search_remove), context.getString(R.string.settings_sort_clean))));
        Screens.click(options.getWindow().getDecorView(), context.getString(R.string.search_remove));
        // After removal the options screen must finish with result code 3100.
        assertEquals(3100, shadowOf(options).getResultCode());
        // Going back returns to the dashboard, which must then show the remaining query only.
        Screens.back(dashboard.getActivity());
        List<String> shown = Screens.texts(dashboard.getView());
        assertTrue(shown.toString(), shown.contains("wind") && !shown.contains("тени"));
    }

    @Test
    public void orderAndClearCardsChangeTheHistoryAndItsBroadcastRefreshesTheSearchRow() throws Exception {
        DatabaseHelper.getInstance(context).addSearch("wind");
        DatabaseHelper.getInstance(context).addSearch("alpha");
        ActivityMain main = Screens.start(ActivityMain.class, null);
        // A null query still requests the search screen, which the next line starts.
        ActivityTvSearch.start(main, null);
        ActivityTvSearch search = Screens.start(ActivityTvSearch.class, Screens.nextStarted());

        // The order card requests the settings screen with setting extra 901; the clear card below
        // uses 900.
        Screens.click(search.getWindow().getDecorView(), context.getString(R.string.order));
        Intent order = Screens.nextStarted();
        assertEquals(901, order.getIntExtra("setting", 0));
        // Choosing the by-name order is done in the settings screen alone, yet the search screen's
        // history row must already be reordered when it is read next.
        Screens.click(Screens.start(ActivityTvSettings.class, order).getWindow().getDecorView(),
                context.getString(R.string.mode_searchorder_namе));
        List<String> history = rows(search).get(historyHeader());
        // The first two entries of the history row come before the queries and are left out of the
        // order check.
        List<String> queries = history.subList(2, history.size());
        List<String> byName = new ArrayList<>(queries);
        // The by-name order checked here is descending, so ["alpha", "wind"] must show as ["wind",
        // "alpha"].
        Collections.sort(byName, Collections.reverseOrder());
        assertTrue(queries.toString(), queries.containsAll(Arrays.asList("wind", "alpha")));
        assertEquals(byName, queries);

        Screens.click(search.getWindow().getDecorView(), context.getString(R.string.clear));
        Intent clear = Screens.nextStarted();
        assertEquals(900, clear.getIntExtra("setting", 0));
        Screens.click(Screens.start(ActivityTvSettings.class, clear).getWindow().getDecorView(), context.getString(R.string.clear));
        // After clearing, the history row is still there but holds no entries at all.
        assertEquals(Collections.emptyList(), rows(search).get(historyHeader()));
    }

    @Test
    public void cyrillicQueryReachesKongkinoAndTivioInCp1251() throws Exception {
        for (ServerId service : new ServerId[]{ServerId.kinokong, ServerId.tivio}) {
            // The controller is built directly from an HTTP client and the service's server, with
            // no activity, for each of the two services in turn.
            SearchController controller = new SearchController(new RxHttpClient(), Services.getServer(service), "Тени");
            // The built query must contain the story parameter in exactly this percent-encoded
            // form; the first argument prints the whole query when it does not.
            assertTrue(controller.buildSearchQuery(), controller.buildSearchQuery().contains("&story=%D2%E5%ED%E8"));
            final List<String> found = new ArrayList<>();
            // Titles, or a "failure" or "empty" marker, go into one list, so a single equality
            // check also shows which callback ran.
            controller.search(new SearchController.SearchCallback() {
                public void onResult(ArrayList<Article> items, boolean isLastPage) {
                    for (Article item : items) found.add(item.getTitle());
                }
                public void onFailure(int errId) { found.add("failure"); }
                public void onEmpty() { found.add("empty"); }
            });
            // Lets the asynchronous search deliver its callback before the list is checked.
            Screens.idle();
            // The service name is the failure message, so it shows which of the two services
            // failed.
            assertEquals(service.name(), Arrays.asList("Тени прошлого"), found);
        }
    }

    @Test
    public void emptyQueryIsIgnoredAndUnmatchedQuerySaysNothingWasFound() throws Exception {
        ActivityMain main = Screens.start(ActivityMain.class, null);
        // An empty query must leave the "query" extra out of the requested intent.
        ActivityTvSearch.start(main, "");
        Intent intent = Screens.nextStarted();
        assertFalse(intent.hasExtra("query"));
        ActivityTvSearch search = Screens.start(ActivityTvSearch.class, intent);
        // The history row is kept before typing so the next check can prove an empty submit leaves
        // it as it was.
        List<String> history = rows(search).get(historyHeader());

        type(search, "");
        // An empty submit adds no result rows and leaves the history unchanged.
        assertEquals(Collections.singletonMap(historyHeader(), history), rows(search));

        type(search, "zzzz");
        Map<String, List<String>> rows = rows(search);
        // An unmatched query yields no result rows, only the history row, which now contains the
        // query.
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.get(historyHeader()).contains("zzzz"));
        assertTrue(Screens.texts(search.getWindow().getDecorView()).contains(search.getString(R.string.no_search_data)));
    }

    @Test
    public void serviceSearchSwitchLeavesThatServiceOut() throws Exception {
        // The switch is set before any screen starts, so the search screen reads it when it builds
        // its rows.
        AppPreferences.setServiceSearchEnabled(context, ServerId.kinokong.ordinal(), false);
        // The finally block turns search back on for this service even when an assertion fails.
        try {
            ActivityMain main = Screens.start(ActivityMain.class, null);
            ActivityTvSearch search = Screens.start(ActivityTvSearch.class, new Intent(main, ActivityTvSearch.class));
            type(search, "wind");
            Map<String, List<String>> rows = rows(search);
            // The other service's row proves a search ran; only the switched-off service must be
            // missing.
            assertTrue(rows.toString(), rows.containsKey("Results for wind in Tree.tv") && !rows.containsKey("Results for wind in KongKino"));
        } finally {
            AppPreferences.setServiceSearchEnabled(context, ServerId.kinokong.ordinal(), true);
        }
    }
}
