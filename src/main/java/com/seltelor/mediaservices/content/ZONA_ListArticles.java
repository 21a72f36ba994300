package com.seltelor.mediaservices.content;

import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.content.CoverArticle;
import com.seltelor.lazymediadeluxe.model.base.BaseParser;
import com.seltelor.lazymediadeluxe.util.HtmlUtils;
import com.seltelor.lazymediadeluxe.util.HttpUtils;
import com.seltelor.lazymediadeluxe.util.RxHttpClient;
import com.seltelor.lazymediadeluxe.util.StringUtils;

import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Zona list and search parser. List pages, search pages and the similar block of an article all
 * use the same li.results-item cards.
 */
public class ZONA_ListArticles extends BaseParser {

    static final String ZONA_URL = "http://android.mzona.net";

    public ZONA_ListArticles(RxHttpClient client) {
        super(client);
    }

    /**
     * Errors are reported as -1 on the main thread.
     */
    @Override
    public void parseList(String url, final ParseCallback callback) {
        mRxOkHttp.getDocument(url)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Document>() {
                    @Override
                    public void call(Document document) {
                        callback.onResult(processingList(document));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onError(-1);
                    }
                });
    }

    /**
     * Empty list when the page has no cards, null on any exception.
     */
    public ArrayList<Article> processingList(Document doc) {
        ArrayList<Article> articles = new ArrayList<>();
        try {
            for (Element element : doc.select("li.results-item")) {
                Article article = parseCard(element);
                if (article.isValid()) articles.add(article);
            }
        } catch (Exception e) {
            e.printStackTrace();
            articles = null;
        }
        return articles;
    }

    /**
     * One card: link, poster, title, year as info and rating as short info. Relative links are
     * resolved against the site root.
     */
    static Article parseCard(Element element) {
        Article article = new CoverArticle();
        article.setArticleUrl(StringUtils.appendPathIfRelative(ZONA_URL,
                HtmlUtils.getAttribute(element.select("a").first(), "href")));
        article.setThumbUrl(StringUtils.appendPathIfRelative(ZONA_URL,
                HtmlUtils.getAttribute(element.select("img").first(), "src")));
        article.setTitle(HtmlUtils.getText(element.select("div.results-item-title").first()));
        article.setInfo(HtmlUtils.getText(element.select("span.results-item-year").first()));
        article.setInfoShort(HtmlUtils.getText(element.select("span.results-item-rating").first()));
        return article;
    }

    @Override
    public void parseSearchList(String url, ParseCallback callback) {
        // Search pages have the list layout.
        parseList(url, callback);
    }

    /**
     * Synchronous search for the global search provider; null when nothing was fetched.
     */
    @Override
    public ArrayList<Article> parseBaseSearchList(String url) {
        Document document = HttpUtils.getDocument(url);
        return (document != null) ? processingList(document) : null;
    }
}
