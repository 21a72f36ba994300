/*
 * Describes one filter: a title resource, a string-array resource whose items have the form
 * label|value, and the query parameter that the chosen value feeds. Each lookup reads the array
 * from resources again and splits its items with labelOf and extractValue.
 */
package com.seltelor.lazymediadeluxe.content;

import android.content.Context;

import java.io.Serializable;

public class FilterOption implements Serializable {

    /**
     * Null when built with the two-argument constructor; getTitle then cannot unbox it and throws.
     */
    private Integer titleRes;
    private int valuesRes;
    private QueryParam param;

    public FilterOption(Integer titleRes, int valuesRes, QueryParam param) {
        setValues(titleRes, valuesRes, param);
    }

    public FilterOption(int valuesRes, QueryParam param) {
        setValues(null, valuesRes, param);
    }

    private void setValues(Integer titleRes, int valuesRes, QueryParam param) {
        this.titleRes = titleRes;
        this.valuesRes = valuesRes;
        this.param = param;
    }

    public String getTitle(Context context) {
        return context.getResources().getString(titleRes);
    }

    public QueryParam getParam() {
        return param;
    }

    /**
     * Returns only the label of item i; an index outside the array throws.
     */
    public String getValueAt(Context context, int i) {
        String[] items = context.getResources().getStringArray(valuesRes);
        return labelOf(items[i]);
    }

    /**
     * Returns the value of the first item whose label matches exactly, or "" when none does.
     */
    public String getValueByLabel(Context context, String label) {
        String[] items = context.getResources().getStringArray(valuesRes);

        for (String item : items) {
            if (labelOf(item).equals(label))
                return extractValue(item);
        }

        return "";
    }

    public String[] getValues(Context context) {
        String[] items = context.getResources().getStringArray(valuesRes);
        String[] result = new String[items.length];

        int index = 0;
        for (String item : items) {
            result[index] = extractValue(items[index]);
            index++;
        }

        return result;
    }

    /**
     * Gives -1 when no label matches; a found index can be passed to getValueAt.
     */
    public int indexOfLabel(Context context, String label) {
        String[] items = context.getResources().getStringArray(valuesRes);

        for (int i = 0; i < items.length; i++) {
            if (labelOf(items[i]).equals(label))
                return i;
        }

        return -1;
    }

    /**
     * Splits at the first "|": "Drama|8" gives label "Drama" and value "8", "a|b|c" gives "a" and
     * "b|c", and an item without "|" serves as both label and value.
     */
    public static String labelOf(String item) {
        int pos = item.indexOf("|");
        return pos > -1 ? item.substring(0, pos) : item;
    }

    public static String extractValue(String item) {
        int pos = item.indexOf("|");
        return pos > -1 ? item.substring(pos + 1, item.length()) : item;
    }

}
