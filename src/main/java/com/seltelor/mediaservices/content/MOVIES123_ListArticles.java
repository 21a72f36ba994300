/*
 * Converts a listing or search-results page into CoverArticle entries, one per div.featuredItems
 * block. parseList fetches the page with the Rx client, parses it on the Android main thread and
 * hands the callback either the list or -1 on a request error. parseSearchList reuses that path.
 * parseBaseSearchList loads the page synchronously and returns the list, or null when no document
 * arrives. Article links are resolved against the site root when they are relative.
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

public class MOVIES123_ListArticles extends BaseParser {


    public MOVIES123_ListArticles(RxHttpClient client) {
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
     * Returns an empty list when no block matches and null if any block throws. Blocks failing
     * isValid are dropped.
     */
    public ArrayList<Article> processingList(Document doc) {
        ArrayList<Article> articles = new ArrayList<>();
        try {

            // Список элементов
            Elements articleElements = doc.select("div.featuredItems");
            if (!articleElements.isEmpty()) {
                articles = new ArrayList<Article>();
                for (Element element : articleElements) {
                    Article article = new CoverArticle();
                    article.setArticleUrl(
                            StringUtils.appendPathIfRelative("https://123movies.co",
                            HtmlUtils.getAttribute(element.select("a").first(), "href")));
                    // The image address is used as found, without resolving relative paths, and
                    // every https: in it is rewritten to http:.
                    article.setThumbUrl(
                            HtmlUtils.getAttribute(element.select("img").first(), "src")
                                    .replace("https:","http:"));
                    article.setTitle(
                            HtmlUtils.getText(element.select("h2").first()));
                    // The original title comes from h4. The info field joins the text of every
                    // div.jt-info with commas, so 2016 and HD give "2016, HD".
                    article.setTitleOriginal(
                            HtmlUtils.getText(element.select("h4").first()));
                    article.setDescription(
                            HtmlUtils.getText(element.select("p.f-desc").first()));
                    article.setInfo(
                            HtmlUtils.joinElementTexts(element.select("div.jt-info"), ", "));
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
        Document document = HttpUtils.getDocument(url);
        if (document != null) return processingList(document);
        return null;
    }
}
