/*
 * Drives the TV screens under Robolectric through the Screens helper to check bookmarks, bookmark
 * folders and watch history against the database behind DatabaseHelper. The static helpers form
 * one flow. A click records a started intent. open launches the step activity that intent names
 * and keeps the intent in request. The test then clicks labels in the step, and done hands the
 * step's result back to the calling screen and resumes it. request is a single static field, so
 * each done must follow its own open before another open runs. KinopoiskTest reuses shown and
 * open.
 */
package com.seltelor.lazymediadeluxe;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import androidx.leanback.app.GuidedStepFragment;

import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvArticle;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvBookmarks;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvListArticles;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvOptionsBookmark;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvOptionsFile;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvOptionsMovieCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bookmarks with their folders, and the watch history, on the app's own database. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    /**
     * Looks up a folder row (typefield 'F' in the articles table) by its exact title. Returns the
     * first match's _id, or -1 when none matches, and closes the cursor either way.
     */
    static long folder(Activity activity, String title) {
        Cursor cursor = DatabaseHelper.getInstance(activity).getReadableDatabase().rawQuery(
                "SELECT _id FROM articles WHERE typefield='F' AND title=?", new String[]{title});
        long id = cursor.moveToFirst() ? cursor.getLong(0) : -1;
        cursor.close();
        return id;
    }

    /**
     * Gathers every text Screens.texts finds under the window's decor view, so whatever the
     * activity draws in its window is included, not just one fragment.
     */
    static List<String> shown(Activity activity) {
        return Screens.texts(activity.getWindow().getDecorView());
    }

    /**
     * The intent of the step opened last. done passes it to receiveResult so the result is paired
     * with that request. It is static and shared by all helpers, so two opens in a row would leave
     * only the second one here.
     */
    private static Intent request;

    /** Starts the step screen that the last click asked for. */
    static Activity open(Class<? extends Activity> type) throws Exception {
        request = Screens.nextStarted();
        // Fails the test if the last click started some other activity than the one expected.
        assertEquals(type.getName(), request.getComponent().getClassName());
        return Screens.start(type, request);
    }

    /** Hands the finished step's result to the screen below, which comes back. */
    static void done(Activity from, Activity step) throws Exception {
        // A step that has not finished itself has not set the result that is passed on below.
        assertTrue(step.isFinishing());
        // Delivers the step's result code and data to the caller as if the system returned them
        // for the remembered request.
        shadowOf(from).receiveResult(request, shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
        // Resuming the caller lets it act on the result it just received, such as reloading its
        // grid.
        Screens.back(from);
    }

    /**
     * Opens the step, clicks each label in the given order inside its window, then returns the
     * result to the caller. The finished step is returned for further checks.
     */
    static Activity step(Activity from, Class<? extends Activity> type, String... labels) throws Exception {
        Activity step = open(type);
        for (String label : labels) Screens.click(step.getWindow().getDecorView(), label);
        done(from, step);
        return step;
    }

    static void longPress(Activity activity, String card) throws Exception {
        // The view found by the card's text may not take long clicks itself. The loop climbs to
        // the first ancestor that does.
        View view = Screens.find(activity.getWindow().getDecorView(), card);
        while (!view.isLongClickable()) view = (View) view.getParent();
        view.performLongClick();
        // Idling runs the options screen start and any queued work before the test asserts.
        Screens.idle();
    }

    @Test
    public void bookmarkArticleIntoChosenFolderThenRemoveIt() throws Exception {
        ActivityTvArticle article = ArticleTest.openArticle("Zona", "Город теней");
        Screens.click(article.getWindow().getDecorView(), article.getString(R.string.bookmarks));
        String films = article.getString(R.string.video_films);
        // Clicking the bookmarks action starts the folder choice step. Picking the films folder
        // and Apply saves the bookmark there.
        step(article, ActivityTvOptionsBookmark.class, films, article.getString(R.string.apply));
        // The bookmark is keyed by the article URL of the card passed in the intent's movie_card
        // extra.
        String url = ((com.seltelor.lazymediadeluxe.ui.tv.cards.MovieItem) article.getIntent().getSerializableExtra("movie_card")).getArticleUrl();
        DatabaseHelper db = DatabaseHelper.getInstance(article);
        assertTrue(db.hasBookmark(url));
        // Choosing a folder also stores it as the preferred folder for articles. The stored id
        // must therefore equal that folder row's _id.
        assertEquals(folder(article, films), AppPreferences.getBookmarkFolderArticle(article));

        // Bookmarked once, its card offers removal, not a second bookmark.
        Activity zona = BrowseTest.openHeader("Zona").getActivity();
        longPress(zona, "Город теней");
        // The options screen is started straight from the recorded intent, with no result
        // handling, because only its labels are read.
        Activity options = Screens.start(ActivityTvOptionsMovieCard.class, Screens.nextStarted());
        assertTrue(shown(options).contains(options.getString(R.string.bookmark_delete)));
        assertFalse(shown(options).contains(options.getString(R.string.bookmark_add)));

        // With a bookmark present, the same action on the same details page removes it instead of
        // asking for a folder. The toast confirms the removal.
        Screens.click(article.getWindow().getDecorView(), article.getString(R.string.bookmarks));
        assertFalse(db.hasBookmark(url));
        assertTrue(Screens.texts(ShadowToast.getLatestToast().getView()).contains(article.getString(R.string.toast_bookmark_remove)));
    }

    @Test
    public void bookmarksGridShowsFoldersOrEverything() throws Exception {
        Activity home = Screens.start(ActivityMain.class, null);
        DatabaseHelper db = DatabaseHelper.getInstance(home);
        String films = home.getString(R.string.video_films), serials = home.getString(R.string.video_serials);
        // Seeds one article into each default folder through the database. The test relies on
        // folder() finding both defaults once the main screen has opened the database.
        db.addArticle(5, "", folder(home, films), new Article("http://android.mzona.net/movies/a", "Город теней", "", ""));
        db.addArticle(5, "", folder(home, serials), new Article("http://android.mzona.net/tvseries/b", "Далёкие берега", "", ""));

        Activity grid = Screens.start(ActivityTvBookmarks.class, null);
        // The grid opens on the folder level: folder titles show, and their items do not until a
        // folder is clicked.
        assertTrue(shown(grid).containsAll(Arrays.asList(films, serials)));
        assertFalse(shown(grid).contains("Город теней"));
        Screens.click(grid.getWindow().getDecorView(), films);
        assertTrue(shown(grid).contains("Город теней"));
        assertFalse(shown(grid).contains("Далёкие берега"));

        // Orb tag 4 switches the grid to every bookmark across folders. Folder cards then no
        // longer appear.
        BrowseTest.clickOrb(grid, 4);
        assertTrue(shown(grid).containsAll(Arrays.asList("Город теней", "Далёкие берега")));
        assertFalse(shown(grid).contains(films));
    }

    @Test
    public void foldersAreCreatedRenamedAndDeletedWithTheirItems() throws Exception {
        Activity grid = Screens.start(ActivityTvBookmarks.class, null);
        // On the bookmarks grid, orb tag 3 starts the folder step for a new folder.
        BrowseTest.clickOrb(grid, 3);
        Activity create = open(ActivityTvOptionsBookmark.class);
        Screens.click(create.getWindow().getDecorView(), create.getString(R.string.create));
        // An empty name is refused and the step stays.
        assertTrue(Screens.texts(ShadowToast.getLatestToast().getView()).contains(create.getString(R.string.bookmark_emptyfoldername)));
        // The first Create, with the name still empty, only raised the toast. The name is typed
        // before Create is clicked again.
        Screens.type(create.getWindow().getDecorView(), "", "Кино");
        Screens.click(create.getWindow().getDecorView(), create.getString(R.string.create));
        // Only the valid second attempt finishes the step, so done's isFinishing check passes
        // here.
        done(grid, create);
        assertTrue(shown(grid).contains("Кино"));

        longPress(grid, "Кино");
        Activity options = open(ActivityTvOptionsBookmark.class);
        Screens.click(options.getWindow().getDecorView(), options.getString(R.string.rename));
        // Rename first reveals the name field, which still holds the old name. A second Rename
        // click applies the new one.
        Screens.type(options.getWindow().getDecorView(), "Кино", "Фильмы");
        Screens.click(options.getWindow().getDecorView(), options.getString(R.string.rename));
        done(grid, options);
        assertTrue(shown(grid).contains("Фильмы"));
        assertFalse(shown(grid).contains("Кино"));

        // Create folder in a folder's options adds a new one beside it.
        longPress(grid, "Фильмы");
        // A folder's own options also offer folder creation. The new folder is added beside the
        // pressed one, not inside it.
        options = open(ActivityTvOptionsBookmark.class);
        Screens.click(options.getWindow().getDecorView(), options.getString(R.string.bookmark_createfolder));
        Screens.type(options.getWindow().getDecorView(), "", "Мультфильмы");
        Screens.click(options.getWindow().getDecorView(), options.getString(R.string.create));
        done(grid, options);
        assertTrue(shown(grid).containsAll(Arrays.asList("Фильмы", "Мультфильмы")));

        // A folder that holds items asks first, then goes with them.
        DatabaseHelper db = DatabaseHelper.getInstance(grid);
        // One article in the folder makes deletion take the path that asks for confirmation.
        db.addArticle(5, "", folder(grid, "Фильмы"), new Article("http://android.mzona.net/movies/a", "Город теней", "", ""));
        longPress(grid, "Фильмы");
        options = open(ActivityTvOptionsBookmark.class);
        Screens.click(options.getWindow().getDecorView(), options.getString(R.string.delete));
        // The question is formatted with the folder name in upper case and the item count as a
        // string, here "ФИЛЬМЫ" and "1".
        assertTrue(shown(options).contains(String.format(options.getString(R.string.bookmark_deletefolderswithitems), "ФИЛЬМЫ", "1")));
        // Delete comes focused under the question.
        GuidedStepFragment confirm = GuidedStepFragment.getCurrentGuidedStepFragment(options.getFragmentManager());
        // The guided step's selected action must be Delete, so a single confirm press removes the
        // folder.
        assertEquals(options.getString(R.string.delete), confirm.getActions().get(confirm.getSelectedActionPosition()).getTitle());
        Screens.click(options.getWindow().getDecorView(), options.getString(R.string.delete));
        done(grid, options);
        assertFalse(shown(grid).contains("Фильмы"));
        // Deleting the folder also removes its bookmark rows, so the seeded URL is no longer
        // bookmarked.
        assertFalse(db.hasBookmark("http://android.mzona.net/movies/a"));
    }

    @Test
    public void upgradeKeepsOneOfEachDefaultFolder() throws Exception {
        Activity home = Screens.start(ActivityMain.class, null);
        DatabaseHelper db = DatabaseHelper.getInstance(home);
        // Runs the upgrade from schema 2 to 3 on a database that already holds the default
        // folders. Exactly three folder rows must remain afterwards.
        db.onUpgrade(db.getWritableDatabase(), 2, 3);
        Cursor cursor = db.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM articles WHERE typefield='F'", null);
        cursor.moveToFirst();
        assertEquals(3, cursor.getInt(0));
        cursor.close();
    }

    @Test
    public void playedFileGoesIntoTheHistoryUntilRemoved() throws Exception {
        ActivityTvArticle article = ArticleTest.openArticle("Zona", "Город теней");
        // Opening the first file card of the details page, which leads to the file options screen,
        // is the only step before the history checks.
        ArticleTest.openCard(article, 0, "Город теней.720p", ActivityTvOptionsFile.class);

        Activity home = Screens.start(ActivityMain.class, null);
        // The main screen already lists the watched title before the history list is opened.
        assertTrue(shown(home).contains("Город теней"));
        Screens.click(home.getWindow().getDecorView(), home.getString(R.string.history));
        Activity history = open(ActivityTvListArticles.class);
        assertTrue(shown(history).contains("Город теней"));

        longPress(history, "Город теней");
        // The history_delete option removes the entry. When the list screen resumes through done,
        // the title is gone.
        step(history, ActivityTvOptionsMovieCard.class, history.getString(R.string.history_delete));
        assertFalse(shown(history).contains("Город теней"));
    }
}
