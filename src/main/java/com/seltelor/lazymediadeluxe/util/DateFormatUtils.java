/*
 * Formats epoch milliseconds with a SimpleDateFormat pattern, using a day-month-year-hour-minute
 * pattern when none is given.
 */
package com.seltelor.lazymediadeluxe.util;

import java.text.SimpleDateFormat;

public class DateFormatUtils {
    final static int[] hoursShort = {12, 13, 14};
    final static int[] hoursLong = {11, 10, 9, 12, 13, 14};

    public static String formatDate(long ms, String mask) {
        try {
            // A new formatter is made for each call, so no formatter state is shared between
            // callers; an invalid mask throws here and is caught below.
            SimpleDateFormat sdf = new SimpleDateFormat(mask);
            return sdf.format(ms);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A bad pattern gives this fixed text instead of an exception, so callers always get a
        // string back.
        return "Unknow";
    }

    public static String formatDate(long ms) {
        return formatDate(ms, "dd.MM.yyyy HH:mm");
    }
}
