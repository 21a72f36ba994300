/*
 * Holds, for one source, the settings a list screen reads back: which item class each list type
 * uses, view modes and sort filters, list, detail and search templates, paging numbers and pagers.
 * All values are fixed at construction and exposed through getters. The only computed output is
 * buildUrl, which fills the search template from root parameters plus the current page and a base
 * URL.
 */
package com.seltelor.lazymediadeluxe.content;

import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.ui.tv.classes.ListController;

import java.io.Serializable;
import java.util.HashMap;

/**
 * List settings for one source: item classes per list type, view modes, templates, paging values and
 * pagers.
 */
public class ListConfig implements Serializable {
    /**
     * Item class used for both base and search lists; see getClass.
     */
    private Class baseClass;
    private Class setClass;
    private Class articleClass;
    private Class extraClass;
    private ViewMode[] viewModes;
    private ViewMode[] sortFilters;
    private Template listTemplate;
    private Template detailTemplate;
    private Template searchTemplate;
    private FilterOption pager;
    private FilterOption[] pagers;
    /**
     * Paging numbers keep package access, unlike the other fields; buildUrl reads page directly.
     */
    int page;
    int pageSize;
    int limit;

    /**
     * pagers is a varargs tail, so a call with nothing after pager gives an empty array rather
     * than null; hasPagers treats both the same.
     */
    public ListConfig(Class baseClass,
                      Class setClass,
                      Class articleClass,
                      Class extraClass,
                      ViewMode[] viewModes,
                      ViewMode[] sortFilters,
                      int page,
                      int pageSize,
                      int limit,
                      Template listTemplate,
                      Template detailTemplate,
                      Template searchTemplate,
                      FilterOption pager,
                      FilterOption... pagers) {
        this.baseClass = baseClass;
        this.setClass = setClass;
        this.articleClass = articleClass;
        this.extraClass = extraClass;
        this.viewModes = viewModes;
        this.sortFilters = sortFilters;
        this.page = page;
        this.pageSize = pageSize;
        this.limit = limit;
        this.listTemplate = listTemplate;
        this.detailTemplate = detailTemplate;
        this.searchTemplate = searchTemplate;
        this.pager = pager;
        this.pagers = pagers;
    }

    public Template getListTemplate() {
        return listTemplate;
    }

    public Template getDetailTemplate() {
        return detailTemplate;
    }

    public Template getSearchTemplate() {
        return searchTemplate;
    }

    public FilterOption[] getPagers(){
        return pagers;
    }

    public FilterOption getPager(){
        return pager;
    }

    public int getPage(){
        return page;
    }

    public int getPageSize(){
        return pageSize;
    }

    public int getLimit(){
        return limit;
    }

    public ViewMode[] getViewModes() {
        return viewModes;
    }

    /**
     * Search and base lists share baseClass. articleClass is only reachable through getArticleClass,
     * and any other type gives null.
     */
    public Class getClass(ListController.ListType type) {
        Class result;
        switch (type) {
            case search:
            case base:
                result = baseClass;
                break;
            case set:
                result = setClass;
                break;
            default:
                result = null;
        }
        return result;
    }

    public Class getArticleClass(){
        return articleClass;
    }

    public Class getExtraClass(){
        return extraClass;
    }

    /**
     * False for null and for an empty array, so callers can test this before iterating getPagers.
     */
    public boolean hasPagers(){
        return (pagers != null) && (pagers.length > 0);
    }

    public boolean hasMultipleViewModes() {
        // True only with two or more view modes.
        return viewModes.length > 1;
    }

    public boolean hasPager() { return pager != null; }

    /**
     * Fills the search template, not the list template. rootParams go in first and P and S are put
     * afterwards, so they win over root keys of the same name. Example: page 3, baseUrl "top" and
     * a template "q=[S]&p=[P]" with no placeholders give "q=top&p=3".
     */
    public String buildUrl(String baseUrl, HashMap<String, String> rootParams){
        Template template = getSearchTemplate();
        ParamMap paramMap = new ParamMap();
        paramMap.putAll(rootParams);
        paramMap.put("P", String.valueOf(page));
        paramMap.put("S", baseUrl);
        return template.fill(paramMap);
    }

}
