package com.seltelor.lazymediadeluxe.util;

import android.text.TextUtils;

import org.a.d.c;
import org.jsoup.nodes.h;

/**
 * Every helper treats a null element as empty text instead of failing.
 */
public class HtmlUtils {

    public static String getAttribute(h element, String attribute) {
        return element != null ? element.c(attribute) : "";
    }

    public static String getElementText(h element, boolean includeChildrenString) {
        return element != null ?
                (includeChildrenString ? element.y().trim() : element.z().trim()) :
                "";
    }

    public static String getText(h element) {
        return element != null ?
                element.z().trim() :
                "";
    }

    public static String joinElementTexts(c elements, String delimiter) {
        StringBuilder builder = new StringBuilder();
        // Null elements and blank texts are skipped, so the delimiter never appears doubled or at
        // either end.
        for (h element : elements) {
            if (element != null) {
                String value = element.z().trim();
                if (!TextUtils.isEmpty(value)) {
                    if (builder.length() > 0) {
                        builder.append(delimiter);
                    }
                    builder.append(value);
                }
            }
        }
        return builder.toString();
    }
}
