/*
 * Loads a listing page and turns each cover tile into a CoverArticle. parseList fetches the page
 * as a jsoup Document through the shared Rx client and switches delivery to the Android main
 * thread. It then hands processingList's result to the callback, or reports -1 on any error.
 * Search uses the same route, and parseBaseSearchList parses the same way synchronously through
 * HttpUtils.
 */
package com.seltelor.mediaservices.content;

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
import static com.seltelor.lazymediadeluxe.util.StringUtils.substringBetween;

public class TIVIO_ListArticles extends BaseParser {
    public TIVIO_ListArticles(RxHttpClient client) {
        super(client);
    }

    @Override
    public void parseList(String query, final ParseCallback contentParseInterface) {
        // observeOn moves both result and error delivery to the main thread, so the callback
        // methods run there.
        Observable<Document> docObservable = mRxOkHttp.getDocument(query);
        docObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Document>() {
                    @Override
                    public void call(Document doc) {
                        ArrayList<Article> data = processingList(doc);
                        // data is an empty list when the page has no tiles and null when parsing
                        // threw; the callback receives either as is.
                        contentParseInterface.onResult(data);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Every failure is reported as -1, and the throwable itself is not passed
                        // on.
                        contentParseInterface.onError(-1);
                    }
                });
    }

    public ArrayList<Article> processingList(Document doc) {
        ArrayList<Article> listResult = new ArrayList<>();
        try {
            org.jsoup.select.Elements элементы;
            Article Result;

            элементы = doc.select("div.custom-3");
            // No tiles gives an empty list; null is returned only when an exception is thrown.
            if (элементы.isEmpty()) return listResult;

            listResult = new ArrayList<>();
            for(Element item : элементы) {
                Result = new CoverArticle();
                Result.setArticleUrl(appendPathIfRelative("http://tivio.net", getAttribute(item.select("a").first(), "href")));
                // The thumbnail path is the text inside background:url( and ) of the first image's
                // style, made absolute against the site base.
                Result.setThumbUrl(appendPathIfRelative("http://tivio.net", substringBetween(getAttribute(item.select("img").first(), "style"), "background:url(", ")")));
                // The tile heading goes into the original-title field. The hover block becomes the
                // description, the data block the info, and the first rating span the short info.
                Result.setTitleOriginal(getText(item.select("div.shtitle").first()));
                Result.setDescription(getText(item.select("div.hover3").first()));
                Result.setInfo(getText(item.select("div.c3data").first()));
                Result.setInfoShort(getText(item.select("div.ratings span").first()));
                if (Result.isValid()) listResult.add(Result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listResult = null;
        }
        return listResult;
    }

    @Override
    public void parseSearchList(String query, ParseCallback contentParseInterface) {
        // Search pages share the listing layout, so the same fetch and parse are reused.
        parseList(query, contentParseInterface);
    }

    @Override
    public ArrayList<Article> parseBaseSearchList(String query) {
        // This is a blocking fetch. A null document yields null, so a failed fetch can be told
        // apart from an empty page, which yields an empty list.
        Document doc = HttpUtils.getDocument(query);
        if (doc != null) return processingList(doc);
        return null;
    }
}
