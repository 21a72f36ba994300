/*
 * Searches the film site for a query and scrapes the returned HTML page for results. It returns an
 * optional highlighted best match plus a list of further matches. The query is trimmed,
 * percent-encoded in the Cp1251 charset and sent on the thread pool. Each result block is parsed
 * by parseResult, which drops entries without an id or title. The callback's onStart runs before
 * the search, and onResults runs afterwards with either value possibly null.
 */
package com.seltelor.lazymediadeluxe.kinopoisk;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.seltelor.lazymediadeluxe.util.HtmlUtils;
import com.seltelor.lazymediadeluxe.util.HttpUtils;
import com.seltelor.lazymediadeluxe.util.StringUtils;

import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SearchTask extends AsyncTask<String, Void, SearchTask.SearchResult> {

    /**
     * Prefix added to result links that come back as relative paths.
     */
    private static String baseUrl = "http://www.kinopoisk.ru";
    private static String searchUrl = "http://www.kinopoisk.ru/s/type/film/find/";

    String query;
    SearchCallback callback;

    public static void search(String query, SearchCallback callback) {
        // The trimmed query is passed as the task argument. The query field also stores it but is
        // not read.
        new SearchTask(query.trim(), callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query.trim());
    }

    public SearchTask(String query, SearchCallback callback) {
        this.query = query;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.onStart();
    }

    @Override
    protected SearchResult doInBackground(String... strings) {
        return fetchResults(strings);
    }

    @Override
    protected void onPostExecute(SearchResult searchResult) {
        deliver(searchResult);
    }

    protected SearchResult fetchResults(String... strings) {
        // Always returned non-null. Its fields remain null when nothing is found or an error
        // occurs.
        SearchResult res = new SearchResult();
        try {
            // The site expects the query in Cp1251 percent-encoding, appended directly to the
            // search path.
            Document doc = HttpUtils.getDocument(searchUrl.concat(StringUtils.encodeCp1251Percent(strings[0])));
            if (doc != null) {
                // The highlighted best match. parseResult returns null when the block is missing.
                Element most = doc.select("div.most_wanted").first();
                res.mostWanted = parseResult(most);
                Elements elements = doc.select("div.search_results div.element");
                // Requires at least two elements because the first is skipped. With exactly one
                // element, results stays null rather than empty, and with three elements, at most
                // two items are added.
                if (elements != null && elements.size() > 1) {
                    res.results = new ArrayList<>();
                    // the first element is skipped
                    for(int i=1; i<elements.size(); i++) {
                        SearchItem item = parseResult(elements.get(i));
                        if (item != null) {
                            res.results.add(item);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    protected void deliver(SearchResult searchResult) {
        super.onPostExecute(searchResult);
        // Either argument may be null, so callbacks must check both.
        callback.onResults(searchResult.mostWanted, searchResult.results);
    }

    /**
     * Reads the title and id from the name link, and the year and rating from their own blocks. An
     * entry is kept only if both the id and the title are non-empty. Otherwise the method returns
     * null.
     */
    private SearchItem parseResult(Element elem) {
        SearchItem item = null;
        if (elem != null) {
            Element link = elem.select("p.name a").first();
            String title = HtmlUtils.getText(link);
            String year = HtmlUtils.getText(elem.select("span.year").first());
            String url = HtmlUtils.getAttribute(link, "href");

            // Turns a relative href into a full address on the base site.
            url = StringUtils.appendPathIfRelative(baseUrl, url);
            String filmId = HtmlUtils.getAttribute(link, "data-id");
            String rating = HtmlUtils.getText(elem.select("div.rating").first());

            if (!TextUtils.isEmpty(filmId) && !TextUtils.isEmpty(title)) {
                item = new SearchItem(filmId, rating, title, year, url);
            }
        }
        return item;

    }

    /**
     * Carries both parts of the result from the background step to deliver.
     */
    public class SearchResult {

        public SearchItem mostWanted;

        public ArrayList<SearchItem> results;

    }

    public interface SearchCallback {

        public void onStart();

        public void onResults(SearchItem most, ArrayList<SearchItem> items);

    }



}
