/*
 * Turns a catalogue or search-results HTML page into CoverArticle entries, one per div.item, each
 * with a link, poster, title, description and season info. parseList loads the page through the Rx
 * client, builds the list on the Android main thread and reports any request error to the callback
 * as -1. Search takes the same asynchronous route. parseBaseSearchList instead loads the page with
 * a blocking call and returns the list directly, or null when no document comes back. Relative
 * links and images are resolved against the site root.
 */
package com.seltelor.mediaservices.content;

import com.seltelor.lazymediadeluxe.model.base.BaseParser;
import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.content.CoverArticle;
import com.seltelor.lazymediadeluxe.util.HtmlUtils;
import com.seltelor.lazymediadeluxe.util.HttpUtils;
import com.seltelor.lazymediadeluxe.util.RxHttpClient;
import com.seltelor.lazymediadeluxe.util.StringUtils;

import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class KINOKONG_ListArticles extends BaseParser {


    public KINOKONG_ListArticles(RxHttpClient client) {
        super(client);
    }

    @Override
    public void parseList(String urlPath, final ParseCallback callback) {
        mRxOkHttp.getDocument(urlPath)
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
     * Returns an empty list when no div.item exists and null if reading any item throws. Items
     * failing isValid are skipped.
     */
    public ArrayList<Article> processingList(Document doc) {
        ArrayList<Article> articles = new ArrayList<>();
        try {

            // Список элементов
            Elements articleElements = doc.select("div.item");
            if (!articleElements.isEmpty()) {
                articles = new ArrayList<Article>();
                for (Element element : articleElements) {
                    Article article = new CoverArticle();
                    article.setArticleUrl(
                            StringUtils.appendPathIfRelative("http://kongkino.cc",
                            HtmlUtils.getAttribute(element.select("div.main-sliders-title a").first(), "href")));
                    // The last img inside the item is taken as the poster, so a block with several
                    // images uses the final one.
                    article.setThumbUrl(
                            StringUtils.appendPathIfRelative("http://kongkino.cc",
                                    HtmlUtils.getAttribute(element.select("img").last(), "src")));
                    article.setTitle(
                            HtmlUtils.getText(element.select("div.main-sliders-title a").first()));
                    // The description is the text of the first noindex element in the item, and
                    // the info line is the season text.
                    article.setDescription(
                            HtmlUtils.getText(element.select("noindex").first()));
                    article.setInfo(
                            HtmlUtils.getText(element.select("div.main-sliders-season").first()));
                    if (article.isValid()) articles.add(article);
                }
            }
        } catch (Exception e) {
            articles = null;
            e.printStackTrace();
        }
        return articles;
    }

    @Override
    public void parseSearchList(String url, ParseCallback callback) {
        parseList(url, callback);
    }

    @Override
    public ArrayList<Article> parseBaseSearchList(String url) {
        // HttpUtils.getDocument returns the Document directly, so this call blocks the calling
        // thread, unlike parseList.
        Document document = HttpUtils.getDocument(url);
        if (document != null) return processingList(document);
        return null;
    }
}
