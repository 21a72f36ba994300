/*
 * Checks the Kinopoisk rating on a details page and the film page that opens from it. hasRating
 * scans the window texts for one that starts with the kinopoisk string. The film test goes through
 * the choice step, then reads the BrowseFragment rows into a map from header to names or file
 * sources. Finally it binds a KinopoiskCardView to two films to check that rating views follow the
 * bound film.
 */
package com.seltelor.lazymediadeluxe;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvArticle;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvKinopoisk;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvKinopoiskChioce;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvOptionsFile;
import com.seltelor.lazymediadeluxe.kinopoisk.MovieInfo;
import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.ui.tv.cards.FileCardItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.KinopoiskCardView;
import com.seltelor.lazymediadeluxe.ui.tv.cards.KinopoiskItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.MovieItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.PersonItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Kinopoisk rating on a details page and the film's Kinopoisk page (stubs/sites: www.kinopoisk.ru, getmovie.cc). */
@RunWith(RobolectricTestRunner.class)
public class KinopoiskTest {

    static boolean hasRating(Activity article) {
        for (String text : BookmarksTest.shown(article)) {
            // A rating line starts with the kinopoisk string followed by the value, as in
            // "Kinopoisk 7.0", so a prefix match finds it whatever the number.
            if (text.startsWith(article.getString(R.string.kinopoisk))) return true;
        }
        return false;
    }

    @Test
    public void detailsPageShowsTheKinopoiskRatingOnlyWhenKinopoiskFindsThatTitle() throws Exception {
        ActivityTvArticle article = ArticleTest.openArticle("Torrentino", "Тихая гавань");
        assertTrue(BookmarksTest.shown(article).contains("Kinopoisk 7.0"));

        // The same page listed under another title: Kinopoisk's best match for it is "Тихая гавань".
        MovieItem card = (MovieItem) article.getIntent().getSerializableExtra("movie_card");
        card.getMedia().setTitle("Гавань");
        // The new details activity gets a copy of the intent with the retitled card. The first
        // activity's intent stays as it was.
        ActivityTvArticle other = Screens.start(ActivityTvArticle.class, new Intent(article.getIntent()).putExtra("movie_card", card));
        Screens.idle();
        // The page still loads its title and torrents action, but it shows no rating line for this
        // title.
        assertTrue(BookmarksTest.shown(other).containsAll(Arrays.asList("Гавань", other.getString(R.string.torrents))));
        assertFalse(hasRating(other));
    }

    @Test
    public void kinopoiskActionOpensTheChoiceThenTheFilmsPage() throws Exception {
        ActivityTvArticle article = ArticleTest.openArticle("Torrentino", "Тихая гавань");
        // Clicking the rating line starts the choice step.
        Screens.click(article.getWindow().getDecorView(), "Kinopoisk 7.0");
        Activity choice = BookmarksTest.open(ActivityTvKinopoiskChioce.class);
        assertTrue(BookmarksTest.shown(choice).containsAll(Arrays.asList(choice.getString(R.string.most_wanted), "Тихая гавань", "2012")));
        // The header only closes the step.
        Screens.click(choice.getWindow().getDecorView(), choice.getString(R.string.most_wanted));
        assertTrue(choice.isFinishing());
        // Clicking the header finishes the step without starting anything, so nothing is waiting
        // to be started.
        assertNull(Screens.nextStarted());

        // The finished choice is reopened from its own intent before a film is picked.
        choice = Screens.start(ActivityTvKinopoiskChioce.class, choice.getIntent());
        Screens.click(choice.getWindow().getDecorView(), "Тихая гавань");
        Activity film = BookmarksTest.open(ActivityTvKinopoisk.class);
        // Left before the film's information arrives, the page drops it.
        Screens.startAndLeave(ActivityTvKinopoisk.class, film.getIntent());
        assertTrue(BookmarksTest.shown(film).containsAll(Arrays.asList("Тихая гавань", "Франция • 2012 • мелодрама, комедия",
                "7.0", "6.5", "12+", "Владелица маленького кафе в портовом городке пытается спасти его от закрытия.")));

        Map<String, List<String>> rows = new LinkedHashMap<>();
        ObjectAdapter adapter = ((BrowseFragment) film.getFragmentManager().findFragmentById(android.R.id.content)).getAdapter();
        // Row 0 holds the film's own card, so only rows from index 1 on are read.
        for (int i = 1; i < adapter.size(); i++) {
            ListRow row = (ListRow) adapter.get(i);
            List<String> items = new ArrayList<>();
            for (int j = 0; j < row.getAdapter().size(); j++) {
                Object item = row.getAdapter().get(j);
                // Person cards give their name. Every other card is read as a FileCardItem and
                // gives its file source.
                items.add(item instanceof PersonItem ? ((PersonItem) item).getTitle() : ((FileCardItem) item).getFile().getSource());
            }
            rows.put(row.getHeaderItem().getName(), items);
        }
        // LinkedHashMap keeps the rows in display order.
        assertEquals(Arrays.asList("Trailer", "Crew", "Cast", "Photos"), new ArrayList<>(rows.keySet()));
        assertTrue(rows.get("Trailer").get(0), rows.get("Trailer").get(0).startsWith("https://getmovie.cc/"));
        assertEquals(Arrays.asList("Жан Моро", "Клод Бернар", "Люк Фабр", "Жюли Ренар"), rows.get("Crew"));
        assertEquals(Arrays.asList("Софи Лоран", "Пьер Дюбуа"), rows.get("Cast"));
        assertEquals(Arrays.asList("https://getmovie.cc/img/frames/103-1.png", "https://getmovie.cc/img/frames/103-2.png",
                "https://getmovie.cc/img/frames/103-3.png"), rows.get("Photos"));

        ((BrowseFragment) film.getFragmentManager().findFragmentById(android.R.id.content)).setSelectedPosition(1);
        Screens.idle();
        // Selecting row 1, the trailer, gets its card laid out. Clicking its duration label then
        // starts the file options screen.
        Screens.click(film.getWindow().getDecorView(), "1:45");
        assertEquals(ActivityTvOptionsFile.class.getName(), Screens.nextStarted().getComponent().getClassName());

        // Its card bound again to a film without ratings shows none of this film's.
        KinopoiskCardView card = new KinopoiskCardView(film, ViewMode.DEFAULT);
        // Binding the film's own card from row 0 shows the rating view.
        card.bind((KinopoiskItem) ((ListRow) adapter.get(0)).getAdapter().get(0));
        assertEquals(View.VISIBLE, card.findViewById(R.id.imdb_rating).getVisibility());
        MovieInfo other = new MovieInfo();
        other.nameRu = "Гавань";
        card.bind(new KinopoiskItem(other));
        // Binding a film without ratings afterwards hides that view again, so nothing of the
        // earlier film stays visible.
        assertEquals(View.GONE, card.findViewById(R.id.imdb_rating).getVisibility());
    }
}
