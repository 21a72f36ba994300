/*
 * Inflates the three title-bar layouts, main, section and article, and applies the shared font
 * styles to each. Style 1 goes to the description text and style 2 to the title. The article
 * variant has no description but can show or hide its loading indicator.
 */
package com.seltelor.lazymediadeluxe.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltelor.lazymediadeluxe.R;

public class TitleViewInflater {
    public static View inflateMainTitleView(LayoutInflater inflater, ViewGroup root) {
        // The layout is not attached to root; root only supplies layout parameters, so the caller
        // must add the returned view itself.
        View layout = inflater.inflate(R.layout.tv_titleview_main_include, root, false);
        TypefaceCache.applyFontStyle(layout.findViewById(R.id.review), 1);
        TypefaceCache.applyFontStyle(layout.findViewById(R.id.title), 2);
        return layout;
    }

    public static View inflateSectionTitleView(LayoutInflater inflater, ViewGroup root) {
        View layout = inflater.inflate(R.layout.tv_titleview_section_include, root, false);
        TypefaceCache.applyFontStyle(layout.findViewById(R.id.review), 1);
        TypefaceCache.applyFontStyle(layout.findViewById(R.id.title), 2);
        return layout;
    }

    public static View inflateArticleTitleView(LayoutInflater inflater, ViewGroup root, boolean withProgress) {
        View layout = inflater.inflate(R.layout.tv_titleview_article_include, root, false);
        // The indicator is removed from layout entirely when not wanted, rather than just hidden.
        layout.findViewById(R.id.loading).setVisibility(withProgress ? View.VISIBLE : View.GONE);
        TypefaceCache.applyFontStyle(layout.findViewById(R.id.title), 2);
        return layout;
    }
}
