/*
 * Base for parsers that keep a shared RxHttpClient and fill lists of Article from a URL.
 * Subclasses must implement parseList and parseSearchList and report through ParseCallback, giving
 * either the result list or an error code. parseBaseSearchList returns null unless a subclass
 * overrides it.
 */
package com.seltelor.lazymediadeluxe.model.base;

import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.util.RxHttpClient;

import java.util.ArrayList;

public abstract class BaseParser {

    public interface ParseCallback {
        void onResult(ArrayList<Article> result);

        void onError(int errorCode);
    }

    public RxHttpClient mRxOkHttp;

    public BaseParser(RxHttpClient rxHttpClient) {
        this.mRxOkHttp = rxHttpClient;
    }

    public abstract void parseList(String url, ParseCallback callback);

    public abstract void parseSearchList(String url, ParseCallback callback);

    public ArrayList<Article> parseBaseSearchList(String query) {
        return null;
    }
}
