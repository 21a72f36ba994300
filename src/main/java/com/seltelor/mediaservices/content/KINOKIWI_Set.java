/*
 * Downloads a JSON text through the Rx HTTP client and converts each element of its recs array
 * into a CoverArticle. parseList fetches the text, moves to the Android main thread and passes the
 * result of processingList to the callback. A request error is logged and reported as -1. Each
 * entry takes its link, small still and title from its nested film object, and its description is
 * set to an empty string. Search requests are ignored.
 */
package com.seltelor.mediaservices.content;

import android.util.Log;

import com.seltelor.lazymediadeluxe.model.base.BaseParser;
import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.content.CoverArticle;
import com.seltelor.lazymediadeluxe.util.RxHttpClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class KINOKIWI_Set extends BaseParser {

    public KINOKIWI_Set(RxHttpClient client) {
        super(client);
    }

    @Override
    public void parseList(String urlPath, ParseCallback callback) {
        mRxOkHttp.fetchText(urlPath)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String json) {
                        Log.w("subscribe", "onNext: Ok");
                        callback.onResult(processingList(json));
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
     * The result is null rather than partial when the JSON is malformed, an element of recs is not
     * an object, or a key is missing. The keys are recs, film, canonical_url, stills, small and
     * title, and org.json throws when any of them is absent. An empty recs array gives an empty
     * list.
     */
    public ArrayList<Article> processingList(String json) {
        ArrayList<Article> articles = new ArrayList<>();
        try {
            JSONObject sets = new JSONObject(json);
            if (sets != null) {
                articles = new ArrayList<>();
                // Список элементов
                JSONArray jsonArray = sets.getJSONArray("recs");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    Article article = new CoverArticle();
                    JSONObject filmObject = jsonObject.getJSONObject("film");
                    article.setArticleUrl(filmObject.getString("canonical_url"));
                    // The thumbnail is the small entry inside the film's stills object, so
                    // {"stills":{"small":"s.jpg"}} gives s.jpg.
                    article.setThumbUrl(filmObject.getJSONObject("stills").getString("small"));
                    article.setTitle(filmObject.getString("title"));
                    article.setDescription("");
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
