/*
 * Builds the request URL for one paged content list and loads it page by page through a parser
 * class that the list configuration picks. The constructor resolves a ListConfig from the
 * Selection and calls reset, which sets the starting page. buildQuery fills a template with cached
 * parameters plus the current page and item id. load hands that URL to the parser and moves to the
 * next page only when a new page arrives. Callers call load again for further pages and reset to
 * start over, while the config's pager options also supply default values and display labels.
 */
package com.seltelor.lazymediadeluxe.ui.tv.classes;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.seltelor.lazymediadeluxe.model.ItemType;
import com.seltelor.lazymediadeluxe.model.base.BaseParser;
import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.content.FilterOption;
import com.seltelor.lazymediadeluxe.content.ListConfig;
import com.seltelor.lazymediadeluxe.content.ParamMap;
import com.seltelor.lazymediadeluxe.content.QueryParam;
import com.seltelor.lazymediadeluxe.content.Selection;
import com.seltelor.lazymediadeluxe.content.Template;
import com.seltelor.lazymediadeluxe.ui.tv.cards.CategoryCardItem;
import com.seltelor.lazymediadeluxe.util.RxHttpClient;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class ListController {

    /**
     * Chooses the template buildQuery uses: base takes the list template and set takes the detail
     * template. search selects none here, so buildQuery returns an empty string for it.
     */
    public enum ListType {
        base,
        set,
        search
    }

    /**
     * load reports through these methods: onResult with a new page, and onEmpty when the page is
     * empty or repeats the previous one. onFailure gets -1 for a parser error, or -2 when the
     * parser cannot be created or started.
     */
    public interface ListCallback {
        void onResult(ArrayList<Article> items);
        void onFailure(int errId);
        void onEmpty();
    }

    ListType type;
    RxHttpClient service;
    ListConfig pageConfig;
    Selection selection;

    // Номер текущей страницы
    Integer page;

    // Кэш параметров запроса
    ParamMap cachedParams;

    // Идентификатор элемента для сравнения
    String lastCompareId;

    /**
     * Optional id written into the query under key "I"; it stays null unless setItemId is called.
     */
    String itemId;

    public ListController(ListType type, RxHttpClient service, Selection sourceSelection) {
        this.type = type;
        this.service = service;
        this.itemId = null;
        this.selection = sourceSelection;
        // resolveConfig must give a non-null config here, because reset reads its starting page
        // straight away.
        this.pageConfig = sourceSelection.resolveConfig();
        reset();
    }

    /**
     * Restarts paging: clears the repeat marker, goes back to the config's first page and drops
     * the cached parameters. The next buildQuery then rebuilds them from the user parameters it is
     * given.
     */
    public void reset() {
        lastCompareId = null;
        this.page = this.pageConfig.getPage();
        if (this.cachedParams != null) {
            this.cachedParams.clear();
            this.cachedParams = null;
        }
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * Returns a map that holds only the primary pager's key mapped to its first option value. The
     * map is empty when there is no config or no pager.
     */
    public ParamMap getDefaultParams(Context context) {
        ParamMap result = new ParamMap();
        if (this.pageConfig != null) {
            FilterOption fo = this.pageConfig.getPager();
            if (fo != null) {
                String key = fo.getParam().getKey();
                String value = fo.getValueAt(context, 0);
                result.put(key, value);
            }
        }
        return result;
    }

    /**
     * Adds the pair the parameter builds from the user values and skips a null pair. cachedParams
     * must already exist, which buildQuery ensures before it calls putParams.
     */
    private void putParam(QueryParam param, ParamMap userParams) {
        Pair<String, String> p = param.buildPair(userParams);
        if (p != null)
            cachedParams.put(p.first, p.second);
    }

    private void putParams(ListConfig pageConfig, ParamMap userParams) {
        if (pageConfig.getPager() != null)
            putParam(pageConfig.getPager().getParam(), userParams);
        if (pageConfig.getPagers() != null)
            for (FilterOption pager : pageConfig.getPagers())
                putParam(pager.getParam(), userParams);
    }

    /**
     * The parameter cache is built only once per reset, so user parameters passed later are
     * ignored until reset runs, while page and item id are rewritten on every call. Pager values
     * go in first, then source params, then option params, so option params win on a duplicate
     * key. The list template must exist even for the set type, otherwise the result is "".
     */
    public String buildQuery(ParamMap userParams) {
        String result = "";
        if (userParams == null)
            userParams = new ParamMap();
        if (this.pageConfig != null && this.pageConfig.getListTemplate() != null) {
            Template template = null;
            switch (this.type) {
                case base:
                    template = this.pageConfig.getListTemplate();
                    break;
                case set:
                    template = this.pageConfig.getDetailTemplate();
                    break;
                default:
                    break;
            }
            if (template != null) {
                if (this.cachedParams == null) {
                    cachedParams = new ParamMap();
                    putParams(this.pageConfig, userParams);
                    cachedParams.putAll(this.selection.getSource().getParams());
                    cachedParams.putAll(this.selection.getOption().getParams());
                }
                // Written on every call, so the URL follows the counter: if the config starts at
                // page 1, two delivered pages later "P" is "3".
                this.cachedParams.put("P", this.page.toString());
                if (this.itemId != null)
                    this.cachedParams.put("I", this.itemId);
                result = template.fill(this.cachedParams);
            }
        }
        return result;
    }

    public void load(final ListCallback callback, ParamMap userParams) {
        String url = buildQuery(userParams);
        BaseParser.ParseCallback pc = new BaseParser.ParseCallback() {
            @Override
            public void onResult(ArrayList<Article> items) {
                if (items.size() > 0) {
                    String cid = items.get(0).getCompareID();
                    // A page counts as new only when its first item's compare id is non-empty and
                    // differs from the previous response's first id. A source that returns the
                    // same page again therefore ends paging instead of being appended twice.
                    if ((TextUtils.isEmpty(cid)) || (cid.equals(lastCompareId))) {
                        callback.onEmpty();
                    } else {
                        callback.onResult(items);
                        // The page advances only after a new page is delivered, so an empty or
                        // repeated response leaves the counter where it was.
                        page++;
                    }
                    // Stored even for a repeated or empty id, so only back-to-back responses are
                    // compared.
                    lastCompareId = cid;
                } else callback.onEmpty();
            }

            @Override
            public void onError(int msgId) {
                callback.onFailure(-1);
            }
        };
        // The parser class must declare a constructor that takes exactly an RxHttpClient. Any
        // reflection failure, or an exception thrown synchronously by parseList, is reported as
        // onFailure(-2).
        Class type = this.pageConfig.getClass(this.type);
        Class[] cArg = new Class[1];
        cArg[0] = RxHttpClient.class;
        try {
            Constructor ctor = type.getDeclaredConstructor(cArg);
            ((BaseParser) ctor.newInstance(this.service)).parseList(url, pc);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(-2);
        }
    }

    public FilterOption getPrimaryParam() {
        return pageConfig.getPager();
    }

    /**
     * Maps the stored value for the primary pager's key through getValueByLabel. The result is an
     * empty string when the key is absent, and values must not be null.
     */
    public String getPrimaryValue(Context context, ParamMap values) {
        String result = new String();
        if (this.pageConfig != null) {
            if (pageConfig.getPager() != null) {
                String key = pageConfig.getPager().getParam().getKey();
                if (values.containsKey(key))
                    result = pageConfig.getPager().getValueByLabel(context, values.get(key));
            }
        }
        return result;
    }

    /**
     * Joins the values of the secondary pagers present in values with ", ": two present keys give
     * "A, B", and absent keys are skipped.
     */
    public String joinParamValues(Context context, ParamMap values) {
        StringBuilder sb = new StringBuilder();
        if (this.pageConfig != null) {
            if (this.pageConfig.getPagers() != null)
                for (FilterOption filter : this.pageConfig.getPagers()) {
                    String key = filter.getParam().getKey();
                    if (values.containsKey(key)) {
                        if (sb.length() > 0)
                            sb.append(", ");
                        String value = filter.getValueByLabel(context, values.get(key));
                        sb.append(value);
                    }
                }
        }
        return sb.toString();
    }

    /**
     * Card for the selection itself; ListRowController.createRow places it first in the row.
     */
    public ItemType createSource() {
        return new CategoryCardItem(selection);
    }

    // Getters
    public Selection getSelection() {
        return selection;
    }

    public ListConfig getConfig() {
        return pageConfig;
    }
}
