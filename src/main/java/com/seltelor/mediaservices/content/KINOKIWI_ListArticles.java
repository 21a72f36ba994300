/*
 * Turns Kinokiwi JSON responses into CoverArticles for catalogue listing and search. parseList and
 * parseSearchList fetch text through RxHttpClient, deliver on the main thread and pass it to
 * processingList or processingListSearch. parseBaseSearchList does the same search parse with a
 * blocking HttpUtils fetch. Both parsers read the "recs" array and build each article URL by
 * appending the record's id to URL_ARTICLE_PREFIX. They differ in field names: the listing uses
 * stills.small, title and rating, while search uses poster and value and sets no short info.
 */
package com.seltelor.mediaservices.content;

import com.seltelor.lazymediadeluxe.model.base.BaseParser;
import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.content.CoverArticle;
import com.seltelor.lazymediadeluxe.util.HttpUtils;
import com.seltelor.lazymediadeluxe.util.RxHttpClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class KINOKIWI_ListArticles extends BaseParser {

    static final String URL_ARTICLE_PREFIX = "http://www.kinokiwi.com/movies/";

    public KINOKIWI_ListArticles(RxHttpClient rxHttpClient) {
        super(rxHttpClient);
    }

    @Override
    public void parseList(final String strUrl,
                          final ParseCallback contentParseInterface) {
        // A network failure reports onError(-1). A fetched reply always reaches onResult, even
        // when parsing returns null.
        mRxOkHttp.fetchText(strUrl).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<String>() {
                            @Override
                            public void call(String json) {
                                contentParseInterface.onResult(processingList(json));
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
     * Every field is read with a getter that throws when the key is missing. One bad record
     * therefore makes the whole result null, not just that article.
     */
    public ArrayList<Article> processingList(String json) {
        ArrayList<Article> list = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(json);
            if (obj != null) {
                list = new ArrayList<>();
                JSONArray pages = obj.getJSONArray("recs");
                for (int i=0;i<pages.length();i++) {
                    JSONObject page = (JSONObject) pages.get(i);
                    Article article = new CoverArticle();
                    article.setArticleUrl(URL_ARTICLE_PREFIX.concat(page.getString("id")));
                    article.setThumbUrl(page.getJSONObject("stills").getString("small"));
                    article.setTitle(page.getString("title"));
                    article.setDescription(page.getString("descr"));
                    article.setInfo(page.getString("year"));
                    // A rating of "7.5" shows as "IMDb: 7.5" in the short info.
                    article.setInfoShort("IMDb: " + page.getString("rating"));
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
        // Same flow as parseList, but the reply goes to processingListSearch.
        mRxOkHttp.fetchText(strUrl).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<String>() {
                            @Override
                            public void call(String json) {
                                contentParseInterface.onResult(processingListSearch(json));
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
     * Same null-on-any-missing-field rule as processingList. A reply whose "recs" array is empty
     * gives an empty list.
     */
    public ArrayList<Article> processingListSearch(String json) {
        ArrayList<Article> list = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(json);
            if (obj != null) {
                list = new ArrayList<>();
                JSONArray pages = obj.getJSONArray("recs");
                for (int i=0;i<pages.length();i++) {
                    JSONObject page = (JSONObject) pages.get(i);
                    Article article = new CoverArticle();
                    article.setArticleUrl(URL_ARTICLE_PREFIX.concat(page.getString("id")));
                    article.setThumbUrl(page.getString("poster"));
                    article.setTitle(page.getString("value"));
                    article.setDescription(page.getString("descr"));
                    article.setInfo(page.getString("year"));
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
    public ArrayList<Article> parseBaseSearchList(String strUrl) {
        ArrayList<Article> result = null;
        String json = HttpUtils.fetchText(strUrl);
        if (json != null) {
            result = processingListSearch(json);
        }
        return result;
    }
}
