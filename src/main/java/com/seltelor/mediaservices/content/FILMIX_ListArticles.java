/*
 * Loads Filmix catalogue and search result pages and turns each article element into a
 * CoverArticle. parseList fetches through RxHttpClient and delivers the result on the main thread.
 * parseSearchList and parseBaseSearchList instead POST through the shared HttpSession with the
 * headers from getSearchHeaders, the first on the AsyncTask thread pool and the second blocking
 * the caller. The search Cookie header holds the FILMIXNET value from app preferences, which
 * FILMIX_Article.parseBase fills. When preferences hold none, it is fetched from the site home
 * page and stored. All three paths finish in processingList.
 */
package com.seltelor.mediaservices.content;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.BaseApplication;
import com.seltelor.lazymediadeluxe.model.base.BaseParser;
import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.content.CoverArticle;
import com.seltelor.lazymediadeluxe.util.HtmlUtils;
import com.seltelor.lazymediadeluxe.util.HttpSession;
import com.seltelor.lazymediadeluxe.util.HttpUtils;
import com.seltelor.lazymediadeluxe.util.RxHttpClient;
import com.seltelor.lazymediadeluxe.util.StringUtils;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class FILMIX_ListArticles extends BaseParser {

    /**
     * This cookie name is shared with FILMIX_Article, which reads it from article pages, and with
     * getSearchHeaders, which sends it back.
     */
    public static String COOKIE_FILMIXNET = "FILMIXNET";

    public FILMIX_ListArticles(RxHttpClient rxHttpClient) {
        super(rxHttpClient);
    }

    @Override
    public void parseList(final String strUrl,
                          final ParseCallback contentParseInterface) {
        // A network failure reports onError(-1). A fetched page always goes to onResult, even when
        // processingList returns null.
        mRxOkHttp.getDocument(strUrl).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<Document>() {
                            @Override
                            public void call(Document doc) {
                                contentParseInterface.onResult(processingList(doc));
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                contentParseInterface.onError(-1);
                            }
                        }
                );

    }

    /**
     * Returns an empty list when the page has no article elements, and null if parsing throws;
     * articles built before the exception are then lost.
     */
    public ArrayList<Article> processingList(Document doc) {
        ArrayList<Article> list = new ArrayList<>();
        try {
            Elements listArticles = doc.select("article");
            if (!listArticles.isEmpty()) {
                list = new ArrayList<>();
                for (Element el : listArticles) {
                    Article article = new CoverArticle();
                    article.setArticleUrl(StringUtils.appendPathIfRelative(
                            "http://filmix.cc",
                            HtmlUtils.getAttribute(el.select("a.watch").first(), "href"))
                    );
                    article.setThumbUrl(StringUtils.appendPathIfRelative(
                            "http://filmix.cc",
                            HtmlUtils.getAttribute(el.select("img").first(), "src"))
                    );
                    // The title prefers the content attribute of the h2 and falls back to the
                    // first image's title attribute.
                    article.setTitle(StringUtils.firstNonEmpty(new String[]{
                            HtmlUtils.getAttribute(el.select("h2").first(), "content"),
                            HtmlUtils.getAttribute(el.select("img").first(), "title")
                    }));
                    article.setDescription(HtmlUtils.getText(el.select("p[itemprop=description]").first()));
                    article.setInfo(HtmlUtils.getText(el.select("a[itemprop=genre]").first()));
                    article.setInfoShort(HtmlUtils.getText(el.select("a[itemprop=copyrightYear]").first()));

                    if (article.isValid())
                        list.add(article);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    @Override
    public void parseSearchList(final String strUrl,
                                final ParseCallback contentParseInterface) {
        // Both the POST and the header building run in doInBackground, because getSearchHeaders
        // may itself make a request to the home page.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return mOkHttpCookie.postWithQuery(strUrl, getSearchHeaders());
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // A null or empty response body reports onError(-1); otherwise the parsed list
                // goes to onResult on the main thread.
                if (!TextUtils.isEmpty(s)) {
                    Document doc = Jsoup.parse(s);
                    contentParseInterface.onResult(processingList(doc));
                } else {
                    contentParseInterface.onError(-1);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * One session serves both the search POSTs and the home page GET in getFilmixnetCookie, so
     * getCookie can read the cookie that the GET received.
     */
    HttpSession mOkHttpCookie = new HttpSession();

    @Override
    public ArrayList<Article> parseBaseSearchList(String url) {
        // A blocking version of the search: any exception, including one from parsing a missing
        // response, returns null.
        ArrayList<Article> result;
        try {
            Document doc = Jsoup.parse(mOkHttpCookie.postWithQuery(url, getSearchHeaders()));
            result = processingList(doc);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public ArrayList<Pair<String, String>> getSearchHeaders() {
        ArrayList<Pair<String, String>> headers = HttpUtils.defaultHeaders();
        // For a stored cookie value v the header reads "FILMIXNET=v;". The X-Requested-With header
        // is added after the defaults.
        headers.add(Pair.create("Cookie", COOKIE_FILMIXNET.concat("=").concat(getFilmixnetCookie()).concat(";")));
        headers.add(Pair.create("X-Requested-With", "XMLHttpRequest"));
        return headers;
    }

    // Получаем cookies сайта
    public String getFilmixnetCookie() {
        // Preferences are checked first. The home page is requested only when they hold nothing,
        // and only a non-empty fetched cookie is saved and returned; otherwise the empty stored
        // value comes back.
        String cookie =  AppPreferences.getCookie(BaseApplication.getAppContext());
        if (TextUtils.isEmpty(cookie)) {
            mOkHttpCookie.get("http://filmix.cc", null);
            String fetched = mOkHttpCookie.getCookie(COOKIE_FILMIXNET);
            if (!TextUtils.isEmpty(fetched)) {
                AppPreferences.setCookie(BaseApplication.getAppContext(), fetched);
                return fetched;
            }
        }
        return cookie;
    }

}
