/*
 * Reads attributes and text from jsoup elements and returns "" instead of failing when an element
 * is null. joinElementTexts concatenates the trimmed own texts of several elements.
 */
package com.seltelor.lazymediadeluxe.util;

import android.text.TextUtils;

import org.jsoup.select.Elements;
import org.jsoup.nodes.Element;

public class HtmlUtils {

    public static String getAttribute(Element element, String attribute) {
        return element != null ? element.attr(attribute) : "";
    }

    public static String getAttribute(Elements elements, String attribute) {
        // For an empty Elements list, first() returns null, so the result is "".
        return getAttribute(elements.first(), attribute);
    }

    /**
     * With includeChildrenString, the text of all descendants is returned; otherwise only the
     * element's own direct text.
     */
    public static String getElementText(Element element, boolean includeChildrenString) {
        return element != null ?
                (includeChildrenString ? element.text().trim() : element.ownText().trim()) :
                "";
    }

    public static String getText(Element element) {
        return element != null ?
                element.ownText().trim() :
                "";
    }

    /**
     * Blank texts are skipped, and the delimiter goes only between kept values. For example, texts
     * "a", "", "b" with ", " give "a, b".
     */
    public static String joinElementTexts(Elements elements, String delimiter) {
        StringBuilder builder = new StringBuilder();
        for (Element element : elements) {
            if (element != null) {
                String value = element.ownText().trim();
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
