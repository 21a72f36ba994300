/*
 * Fetches catalogue listing and search pages and turns each tile into a CoverArticle. Listings
 * arrive as jsoup Documents from the Rx client. Search fetches raw text instead, and
 * processingListSearch parses it with jsoup before passing it to the same processingList. Results
 * are delivered on the Android main thread, and any error becomes onError(-1). parseBaseSearchList
 * is the synchronous counterpart and fetches text through HttpUtils.
 */
package com.seltelor.mediaservices.content;

import android.text.TextUtils;

import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.content.CoverArticle;
import com.seltelor.lazymediadeluxe.model.base.BaseParser;
import com.seltelor.lazymediadeluxe.util.HttpUtils;
import com.seltelor.lazymediadeluxe.util.RxHttpClient;

import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import static com.seltelor.lazymediadeluxe.util.HtmlUtils.getAttribute;
import static com.seltelor.lazymediadeluxe.util.HtmlUtils.getText;
import static com.seltelor.lazymediadeluxe.util.StringUtils.appendPathIfRelative;
import static com.seltelor.lazymediadeluxe.util.StringUtils.firstNonEmpty;

public class TORRENTINO_ListArticles extends BaseParser {
    public TORRENTINO_ListArticles(RxHttpClient client) {
        super(client);
    }

    @Override
    public void parseList(String query, final ParseCallback contentParseInterface) {
        // observeOn moves both result and error delivery to the main thread.
        Observable<Document> docObservable = mRxOkHttp.getDocument(query);
        docObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Document>() {
                    @Override
                    public void call(Document doc) {
                        ArrayList<Article> data = processingList(doc);
                        // data is an empty list when no tiles match and null when parsing threw.
                        contentParseInterface.onResult(data);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Every failure is reported as -1, and the throwable is not passed on.
                        contentParseInterface.onError(-1);
                    }
                });
    }

    public ArrayList<Article> processingList(Document doc) {
        ArrayList<Article> listResult = new ArrayList<>();
        try {
            org.jsoup.select.Elements элементы;
            Article Result;

            элементы = doc.select("section.m-right div.tile");
            // No tiles gives an empty list; null is returned only from the catch below.
            if (элементы.isEmpty()) return listResult;

            listResult = new ArrayList<>();
            for(Element item : элементы) {
                Result = new CoverArticle();
                // Link and image paths are made absolute against the site base when they are
                // relative.
                Result.setArticleUrl(appendPathIfRelative("https://torrentino.top", getAttribute(item.select("a").first(), "href")));
                Result.setThumbUrl(appendPathIfRelative("https://torrentino.top", getAttribute(item.select("img").first(), "src")));
                // The title prefers the name span inside the h2 and falls back to the full h2
                // text. Middle dots are removed and the ends trimmed.
                Result.setTitle(firstNonEmpty(new String[]{
                        getText(item.select("h2 span.name").first()),
                        getText(item.select("h2").first())}).replace("·", "").trim());
                // The quality badge goes to info and the year badge to short info.
                Result.setInfo(getText(item.select("span.quality").first()));
                Result.setInfoShort(getText(item.select("span.year").first()));
                // Tiles rejected by isValid are left out.
                if (Result.isValid()) listResult.add(Result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listResult = null;
        }
        return listResult;
    }

    @Override
    public void parseSearchList(String query, final ParseCallback contentParseInterface) {
        // Search results are fetched as plain text rather than a Document and parsed in
        // processingListSearch.
        Observable<String> docObservable = mRxOkHttp.fetchText(query);
        docObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String data) {
                        ArrayList<Article> listResult = processingListSearch(data);
                        // listResult is null when the fetched text was empty, so the callback can
                        // receive null here.
                        contentParseInterface.onResult(listResult);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        contentParseInterface.onError(-1);
                    }
                });
    }

    public ArrayList<Article> processingListSearch(String data) {
        // Null or empty text returns null rather than an empty list; non-empty text goes through
        // the same tile parsing as listings.
        if (!TextUtils.isEmpty(data)) {
            Document doc = org.jsoup.Jsoup.parse(data);
            return processingList(doc);
        }
        return null;
    }

    @Override
    public ArrayList<Article> parseBaseSearchList(String query) {
        String docString = HttpUtils.fetchText(query);
        // This is a blocking fetch. A null string gives null directly, and an empty string also
        // ends as null through processingListSearch.
        if (docString != null) return processingListSearch(docString);
        return null;
    }
}
