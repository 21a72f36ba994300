/*
 * Robolectric tests that open article pages through the browse screens and check their details
 * rows: the video, photo, review and similar rows, file options with playing and sharing through
 * an installed player, the resolution limit of the unverified app, folder navigation while loads
 * are held back, card views bound again, the search option of a movie card and the activation that
 * brings video to one service. The static helpers find a row by its header id in the
 * DetailsFragment, scroll it into view, click a card by its text and start the activity that click
 * asked for, and several other tests reuse them.
 */
package com.seltelor.lazymediadeluxe;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.leanback.app.DetailsFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvArticle;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvOptionsFile;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvOptionsMovieCard;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvPhoto;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvReview;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvSearch;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvSettings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seltelor.lazymediadeluxe.model.ItemType;
import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.ui.tv.cards.FileCardItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.FileCardView;
import com.seltelor.lazymediadeluxe.ui.tv.cards.FolderCardItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.MovieItemCardView;
import com.seltelor.lazymediadeluxe.ui.tv.cards.MovieItem;
import com.seltelor.lazymediadeluxe.ui.tv.classes.FolderListRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Article pages of the stand-in sites, their files, photos and reviews, and playing a file. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    static ActivityTvArticle openArticle(String service, String title) throws Exception {
        // Opens the service's header, then the card with this title, and expects the article
        // activity.
        return BrowseTest.open(BrowseTest.openHeader(service), title, ActivityTvArticle.class);
    }

    static DetailsFragment details(Activity article) {
        // The details screen is the fragment placed in R.id.container.
        return (DetailsFragment) article.getFragmentManager().findFragmentById(R.id.container);
    }

    /** The row of this header id: 0 video, 2 photos, -1 reviews, -3 similar titles. */
    static ListRow row(Activity article, long id) {
        // Only ListRow entries are compared by header id; null when no row has the id, which tests
        // use to assert that a row is missing.
        ObjectAdapter rows = details(article).getAdapter();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof ListRow && ((ListRow) rows.get(i)).getHeaderItem().getId() == id) return (ListRow) rows.get(i);
        }
        return null;
    }

    /** Brings this row into view. */
    static void show(Activity article, ListRow row) throws Exception {
        ObjectAdapter rows = details(article).getAdapter();
        for (int i = 0; i < rows.size(); i++) {
            // The row is matched by identity; idling afterwards lets its cards get bound before
            // anything is clicked.
            if (rows.get(i) == row) details(article).setSelectedPosition(i);
        }
        Screens.idle();
    }

    /** Brings the row of this header id into view and clicks the card that shows the text. */
    static <T extends Activity> T openCard(Activity article, long row, String card, Class<T> type) throws Exception {
        show(article, row(article, row));
        Screens.click(details(article).getView(), card);
        Intent next = Screens.nextStarted();
        // Null when the click started nothing, as with a file refused for its size; otherwise the
        // target class is checked before the activity is started.
        if (next == null) return null;
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Screens.start(type, next);
    }

    static void installPlayer(String packageName, String label) throws Exception {
        IntentFilter video = new IntentFilter(Intent.ACTION_VIEW);
        video.addCategory(Intent.CATEGORY_DEFAULT);
        video.addDataType("video/*");
        Screens.installApp(packageName, label, video);
    }

    @Test
    public void articleOfEachServiceShowsItsFilesAndTheExtraSources() throws Exception {
        String[][] services = {{"Filmix", "Последний рейс"}, {"KongKino", "Северный ветер"},
                {"Tivio", "Дорога к звёздам"}, {"Zona", "Город теней"}, {"KinoKiwi", "Ледяной рубеж"},
                {"Torrentino", "Тихая гавань"}};
        // Each pair is a service header and an article title that its pages serve.
        for (String[] service : services) {
            ActivityTvArticle article = openArticle(service[0], service[1]);
            ObjectAdapter video = row(article, 0).getAdapter();
            // The site's own files or folders come first, then one folder each from Moonwalk and Hdgo.
            assertTrue(service[0], video.size() >= 3);
            // The last two cards are the extra source folders, and each must carry the article's
            // title as its name.
            for (int i = video.size() - 2; i < video.size(); i++) {
                assertEquals(service[0], service[1], ((FolderCardItem) video.get(i)).getFile().getName());
            }
            assertTrue(service[0], row(article, -3).getAdapter().size() > 0);
        }
        // Without its activation key tree.tv gives photos only, and offers the activation.
        ActivityTvArticle tree = openArticle("Tree.tv", "Северный ветер");
        // Without activation there is no video row (id 0), yet the photo row (id 2) has cards.
        assertNull(row(tree, 0));
        assertTrue(row(tree, 2).getAdapter().size() > 0);
        assertTrue(Screens.texts(tree.getWindow().getDecorView()).contains("Activation"));
    }

    @Test
    public void playAsksForThePlayerOnceThenUsesIt() throws Exception {
        installPlayer("org.videolan.vlc", "VLC");
        ActivityTvArticle article = openArticle("Zona", "Город теней");
        // The file card text is the title joined with the quality, here 720p.
        ActivityTvOptionsFile options = openCard(article, 0, "Город теней.720p", ActivityTvOptionsFile.class);
        Screens.click(options.getWindow().getDecorView(), article.getString(R.string.player_video_play));
        // The first play asks which player to use; picking it both starts it and stores it as the
        // video player preference.
        Screens.click(options.getWindow().getDecorView(), "VLC");
        Intent play = Screens.nextStarted();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("org.videolan.vlc", play.getPackage());
        assertEquals("video/*", play.getType());
        assertTrue(play.getDataString(), play.getDataString().startsWith("http://android.mzona.net/"));
        assertEquals("org.videolan.vlc", AppPreferences.getVideoPlayer(article));

        // The first choice became the default: Play now starts it at once.
        Screens.back(article);
        // With a stored player, Play starts it at once and the options screen finishes.
        options = openCard(article, 0, "Город теней.720p", ActivityTvOptionsFile.class);
        Screens.click(options.getWindow().getDecorView(), article.getString(R.string.player_video_play));
        assertEquals("org.videolan.vlc", Screens.nextStarted().getPackage());
        assertTrue(options.isFinishing());

        Screens.back(article);
        options = openCard(article, 0, "Город теней.720p", ActivityTvOptionsFile.class);
        Screens.click(options.getWindow().getDecorView(), article.getString(R.string.share));
        // Share goes through a chooser, so the real send intent is its EXTRA_INTENT; its text must
        // be the same URL that was played.
        Intent share = Screens.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(play.getDataString(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void fileAbove720pIsRefusedWhileUnverified() throws Exception {
        ActivityTvArticle article = openArticle("Zona", "Город теней");
        // No activity is started for the 1080p file; a toast with the size limit text is shown.
        assertNull(openCard(article, 0, "Город теней.1080p", ActivityTvOptionsFile.class));
        assertTrue(Screens.texts(ShadowToast.getLatestToast().getView()).contains(article.getString(R.string.toast_video_limit_size)));
    }

    @Test
    public void photoAndReviewOpenTheirViewers() throws Exception {
        ActivityTvArticle article = openArticle("Filmix", "Последний рейс");
        ActivityTvPhoto photo = openCard(article, 2, "Кадр 2", ActivityTvPhoto.class);
        ViewPager pager = photo.findViewById(R.id.pager);
        // Clicking the second photo opens the pager on index 1 of 3 photos.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());

        Screens.back(article);
        ActivityTvReview review = openCard(article, -1, "skywatcher", ActivityTvReview.class);
        assertTrue(Screens.texts(review.getWindow().getDecorView()).contains("skywatcher"));
    }

    /** The folder card of the row shown under this name, or of this kind (up, top level). */
    static FolderCardItem folder(ObjectAdapter row, Object nameOrKind) {
        // The first folder card matching by kind (compared by identity) or by display name is
        // returned; null if none matches.
        for (int i = 0; i < row.size(); i++) {
            if (row.get(i) instanceof FolderCardItem) {
                FolderCardItem card = (FolderCardItem) row.get(i);
                if (card.getKind() == nameOrKind || card.getFile().getDisplayName().equals(nameOrKind)) return card;
            }
        }
        return null;
    }

    @Test
    public void videoFolderLeftBeforeItsLoadAddsNothingAndTheTopLevelKeepsThePathTitle() throws Exception {
        ActivityTvArticle article = openArticle("Zona", "Далёкие берега");
        FolderListRow row = (FolderListRow) row(article, 0);
        ObjectAdapter video = row.getAdapter();
        show(article, row);
        FolderCardItem moonwalk = (FolderCardItem) video.get(video.size() - 2);
        // Moonwalk's folder is left for the top level before its seasons come.
        PausedExecutorService held = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(held);
        try {
            row.onFolderClick(moonwalk);
            row.onFolderClick(folder(video, ItemType.Kind.FOLDER_UP));
        } finally {
            // Reset in finally so later tests run tasks on the default executor even if a click
            // throws.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // Running the held load only now must not add its seasons to the row that was already
        // left.
        held.runAll();
        Screens.idle();
        assertNull(folder(video, "Season1"));

        // Loads run normally again: into the folder and a season, back to the top level, then into
        // the folder again; the header must still show the path title.
        row.onFolderClick(moonwalk);
        row.onFolderClick(folder(video, "Season1"));
        Screens.idle();
        row.onFolderClick(folder(video, ItemType.Kind.FOLDER_ROOT));
        row.onFolderClick(moonwalk);
        assertEquals("Video • Далёкие берега [Дубляж, Distant Shores]", row.getHeaderItem().getName());
    }

    @Test
    public void fileCardOfAVideoDropsThePhotoItShowedBefore() throws Exception {
        ActivityTvArticle article = openArticle("Filmix", "Последний рейс");
        FileCardView card = new FileCardView(article, ViewMode.DEFAULT);
        // A photo card is bound first so the view has a background; binding a video card into the
        // same view must clear it.
        card.bind((FileCardItem) row(article, 2).getAdapter().get(0));
        Screens.idle();
        View root = card.findViewById(R.id.root);
        assertTrue(root.getBackground() != null);
        card.bind((FileCardItem) row(openArticle("Zona", "Город теней"), 0).getAdapter().get(0));
        Screens.idle();
        assertNull(root.getBackground());
    }

    @Test
    public void movieCardBoundAgainKeepsItsImageWhenTheEarlierOneComesLater() throws Exception {
        ActivityTvArticle article = openArticle("Zona", "Город теней");
        ObjectAdapter similar = row(article, -3).getAdapter();
        MovieItem first = (MovieItem) similar.get(0), second = (MovieItem) similar.get(1);
        // The page has shown both images; only the second is loaded again, so it alone comes at once from memory.
        ImageLoader.getInstance().clearMemoryCache();
        new MovieItemCardView(article, ViewMode.DEFAULT).bindItem(second);
        Screens.idle();
        MovieItemCardView card = new MovieItemCardView(article, ViewMode.DEFAULT);
        ImageView thumb = card.findViewById(R.id.thumb);
        card.bindItem(first);
        card.bindItem(second);
        // The drawable shown right after binding the second item must still be there once the
        // first item's late load finishes.
        Drawable shown = thumb.getDrawable();
        Screens.idle();
        assertSame(shown, thumb.getDrawable());
    }

    @Test
    public void movieCardOptionsSearchThisTitle() throws Exception {
        View page = BrowseTest.openHeader("Zona").getView();
        View card = Screens.find(page, "Город теней");
        while (!card.isLongClickable()) card = (View) card.getParent();
        card.performLongClick();
        Intent request = Screens.nextStarted();
        assertEquals(ActivityTvOptionsMovieCard.class.getName(), request.getComponent().getClassName());
        Activity options = Screens.start(ActivityTvOptionsMovieCard.class, request);
        Screens.click(options.getWindow().getDecorView(), options.getString(R.string.dosearch));
        Intent search = Screens.nextStarted();
        assertEquals(ActivityTvSearch.class.getName(), search.getComponent().getClassName());
        // The search activity gets the card's title in its "query" extra.
        assertEquals("Город теней", search.getStringExtra("query"));
    }

    @Test
    public void activatedTreeTvGivesVideoAndMxPlayerGetsItsHeaders() throws Exception {
        ActivityTvArticle tree = openArticle("Tree.tv", "Северный ветер");
        Screens.click(tree.getWindow().getDecorView(), "Activation");
        Intent settings = Screens.nextStarted();
        assertEquals(ActivityTvSettings.class.getName(), settings.getComponent().getClassName());
        Activity extended = Screens.start(ActivityTvSettings.class, settings);
        Screens.click(extended.getWindow().getDecorView(), extended.getString(R.string.settings_service_treetv_method1));
        // The key is typed into the field matched by the empty text, then applied; the toast
        // confirms activation.
        Screens.type(extended.getWindow().getDecorView(), "", "key-1");
        Screens.click(extended.getWindow().getDecorView(), extended.getString(R.string.apply));
        assertTrue(Screens.texts(ShadowToast.getLatestToast().getView()).contains(extended.getString(R.string.settings_service_treetv_method1_done)));

        installPlayer("com.mxtech.videoplayer.ad", "MX Player");
        tree = openArticle("Tree.tv", "Северный ветер");
        // After activation the video row has at least three cards.
        assertTrue(row(tree, 0).getAdapter().size() >= 3);
        ActivityTvOptionsFile options = openCard(tree, 0, "Северный ветер.480", ActivityTvOptionsFile.class);
        Screens.click(options.getWindow().getDecorView(), tree.getString(R.string.player_video_play_through));
        Screens.click(options.getWindow().getDecorView(), "MX Player");
        Intent play = Screens.nextStarted();
        assertEquals("com.mxtech.videoplayer.ad", play.getPackage());
        // The MX Player intent carries a "headers" string array, which must hold the player's
        // address as sent in the Origin header.
        assertTrue(Arrays.asList(play.getStringArrayExtra("headers")).contains("http://player.tree.tv"));
    }
}
