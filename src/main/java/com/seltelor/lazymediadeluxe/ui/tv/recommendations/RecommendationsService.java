/*
 * Fetches titles from a web page and shows some of them as recommendation cards. requestUpdate
 * starts the service. onHandleIntent runs on the IntentService worker thread, parses the page's
 * article entries into MovieItems and passes up to four of them to RecommendationNotifier, which
 * posts each card on its own thread.
 */
package com.seltelor.lazymediadeluxe.ui.tv.recommendations;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import androidx.core.app.NotificationCompat;

import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.ui.tv.cards.MovieItem;
import com.seltelor.lazymediadeluxe.util.HtmlUtils;
import com.seltelor.lazymediadeluxe.util.HttpUtils;
import com.seltelor.lazymediadeluxe.util.StringUtils;
import com.seltelor.mediaservices.ServerIds;

import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class RecommendationsService extends IntentService {

    public static void requestUpdate(Context context) {
        // Each call queues one intent; IntentService handles queued intents one at a time.
        context.startService(new Intent(context, RecommendationsService.class));
    }

    public RecommendationsService() {
        super("RecommendationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Step counter that caps how many cards are shown.
        int selectedIndex = 0;
        RecommendationNotifier notifier = new RecommendationNotifier(this);
        ArrayList<MovieItem> movies = fetchRecommendations();
        if (movies != null)
            for (MovieItem movie : movies) {
                notifier.showRecommendation(movie, NotificationCompat.PRIORITY_HIGH);
                // A card is shown before each check. The counter goes 0 → 2, then 2 → 4, then 4 →
                // 6, and at 6 the loop breaks after the fourth card. So at most four cards are
                // posted, and fewer if the list is shorter.
                if (selectedIndex >= 5) break;
                selectedIndex += 2;
            }
    }

    private ArrayList<MovieItem> fetchRecommendations() {
        // This list is returned even when the request or the parsing fails, so the caller gets an
        // empty or partial list instead of an exception.
        final ArrayList<MovieItem> movies = new ArrayList<>();
        try {
            // Grab some media elements and build their URLs
            ArrayList<Pair<String, String>> headers = HttpUtils.defaultHeaders();
            // Adds a header on top of the defaults for this one request.
            headers.add(Pair.create("X-Requested-With", "XMLHttpRequest"));
            Document docs = HttpUtils.getDocumentWithHeaders("http://m.filmix.cc/", headers);
            // A null document leaves the list empty.
            if (docs != null) {
                for (Element elem : docs.select("article")) {
                    // A relative href is resolved against the desktop host, and a mobile host in
                    // the result is rewritten to the desktop one, so card links lead to the full
                    // site.
                    String url = StringUtils.appendPathIfRelative("http://filmix.cc", HtmlUtils.getAttribute(elem.select("a").first(), "href")).replace("m.filmix", "filmix");
                    String title = HtmlUtils.getText(elem.select("h2").first());
                    // The info line is taken from the first div.item inside the entry's
                    // div.added-info.
                    String publisher = HtmlUtils.getText(elem.select("div.added-info div.item").first());

                    // The image URL from img src is resolved against the same host as the link.
                    String image = StringUtils.appendPathIfRelative("http://filmix.cc", HtmlUtils.getAttribute(elem.select("img").first(), "src"));
                    Article article = new Article(url, title, "", image);
                    article.setInfo(publisher);

                    // Entries that fail Article.isValid are skipped.
                    if (article.isValid())
                        movies.add(new MovieItem(ServerIds.ServerId.filmix, article));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return movies;
    }
	
	
}
