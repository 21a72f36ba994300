/*
 * Builds search URLs for one source and keyword and loads results page by page through the parser
 * class that the source's config picks for search. reset sets the first page and drops cached
 * parameters. buildSearchQuery fills the search template with source params, page and keyword.
 * search hands the URL to the parser, moves on a page only when a new page arrives and tells the
 * caller whether that page was the last.
 */
package com.seltelor.lazymediadeluxe.ui.tv.classes;

import android.text.TextUtils;

import com.seltelor.lazymediadeluxe.model.base.BaseParser;
import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.content.ListConfig;
import com.seltelor.lazymediadeluxe.content.ParamMap;
import com.seltelor.lazymediadeluxe.content.Server;
import com.seltelor.lazymediadeluxe.content.Template;
import com.seltelor.lazymediadeluxe.util.RxHttpClient;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class SearchController {

    private RxHttpClient service;
    private ListConfig config;
    private Server source;
    private String keyword;
    private Integer page;

    // Кэш параметров запроса
    private ParamMap cachedParams;
    // Идентификатор элемента для сравнения
    private String lastCompareId;

    /**
     * The source's config must not be null, because reset reads its starting page right away.
     */
    public SearchController(RxHttpClient service, Server source, String keyword) {
        this.service = service;
        this.source = source;
        this.keyword = keyword;
        this.config = source.getConfig();
        reset();
    }

    public void reset() {
        lastCompareId = null;
        this.page = this.config.getPage();
        if (this.cachedParams != null) {
            this.cachedParams.clear();
            this.cachedParams = null;
        }
    }

    /**
     * Takes effect on the next buildSearchQuery; paging continues from the current page unless
     * reset is called.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Source params are added again on every call, and page "P" and keyword "S" overwrite the
     * earlier values. Without a config or a search template the result is "".
     */
    public String buildSearchQuery() {
        String result = "";
        if (this.config != null) {
            Template template = this.config.getSearchTemplate();
            if (template != null) {
                if (this.cachedParams == null)
                    this.cachedParams = new ParamMap();
                this.cachedParams.putAll(this.source.getParams());
                this.cachedParams.put("P", this.page.toString());
                if (this.keyword != null)
                    this.cachedParams.put("S", this.keyword);
                result = template.fill(this.cachedParams);
            }
        }
        return result;
    }

    public void search(final SearchCallback callback) {
        String url = buildSearchQuery();
        BaseParser.ParseCallback pc = new BaseParser.ParseCallback() {
            @Override
            public void onResult(ArrayList<Article> items) {
                if (items.size() > 0) {
                    String cid = items.get(0).getCompareID();
                    // Same repeat check as ListController.load: a first compare id that is empty,
                    // or equal to the previous one, ends the results.
                    if ((TextUtils.isEmpty(cid)) || (cid.equals(lastCompareId))) {
                        callback.onEmpty();
                    }
                    else {
                        // A page shorter than the configured limit is reported as the last, for
                        // example 7 items with a limit of 20.
                        callback.onResult(items, items.size() < config.getLimit());
                        page++;
                    }
                    lastCompareId = cid;
                } else callback.onEmpty();
            }

            @Override
            public void onError(int msgId) {
                callback.onFailure(-1);
            }
        };
        // The parser is built by reflection through its RxHttpClient constructor. Failures there,
        // or exceptions thrown synchronously from parseSearchList, give onFailure(-2), and parser
        // errors give -1.
        Class type = this.config.getClass(ListController.ListType.search);
        Class[] cArg = new Class[1];
        cArg[0] = RxHttpClient.class;
        try {
            Constructor ctor = type.getDeclaredConstructor(cArg);
            ((BaseParser) ctor.newInstance(this.service)).parseSearchList(url, pc);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(-2);
        }
    }

    public interface SearchCallback {
        void onResult(ArrayList<Article> items, boolean isLastPage);
        void onFailure(int errId);
        void onEmpty();
    }

    public Server getSource() {
        return source;
    }

}
