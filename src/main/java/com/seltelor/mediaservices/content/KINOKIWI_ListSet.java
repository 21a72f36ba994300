/*
 * Fetches an HTML page through the shared Rx HTTP client and turns each li.list-media entry into a
 * SetArticle with an id, a background thumbnail, a header title and an author line. parseList
 * sends the request, builds the list on the Android main thread and hands it to the callback. A
 * request error is logged and reported to the callback as code -1. processingList can also be
 * called directly on a Document that is already loaded. Search requests are ignored.
 */
package com.seltelor.mediaservices.content;

import android.util.Log;

import com.seltelor.lazymediadeluxe.model.base.BaseParser;
import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.content.SetArticle;
import com.seltelor.lazymediadeluxe.util.HtmlUtils;
import com.seltelor.lazymediadeluxe.util.RxHttpClient;
import com.seltelor.lazymediadeluxe.util.StringUtils;

import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class KINOKIWI_ListSet extends BaseParser {


    public KINOKIWI_ListSet(RxHttpClient client) {
        super(client);
    }

    @Override
    public void parseList(String urlPath, ParseCallback callback) {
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
                        Log.w("subscribe", "onError: " + throwable.toString());
                        callback.onError(-1);
                    }
                });
    }

    /**
     * Returns an empty list when the page has no li.list-media entries, and null if reading any
     * entry throws. Entries that fail isValid are dropped. Each field is read from the first
     * element that matches its selector.
     */
    public ArrayList<Article> processingList(Document doc) {
        ArrayList<Article> articles = new ArrayList<>();
        try {

            // Список элементов
            Elements lielements = doc.select("li.list-media");
            if (!lielements.isEmpty()) {
                articles = new ArrayList<Article>();
                for (Element li : lielements) {
                    Article article = new SetArticle();
                    article.setID(HtmlUtils.getAttribute(li.select("span[id]").first(), "id"));
                    // The thumbnail URL is the text between background-image:url(' and ') in the
                    // span's inline style, so style background-image:url('a.jpg') yields a.jpg.
                    article.setThumbUrl(StringUtils.substringBetween(
                            HtmlUtils.getAttribute(li.select("span.m-full-background").first(), "style"),
                            "background-image:url('",
                            "')"));
                    article.setTitle(
                            HtmlUtils.getText(li.select("span.header").first()));
                    article.setDescription(
                            HtmlUtils.getText(li.select("a.author").first()));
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
        // Не поддерживается
    }
}
