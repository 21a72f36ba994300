/*
 * Lists the content categories and maps each one to a title string, a colour and an icon. The
 * three arrays are indexed by ordinal(), so each must keep the constants' order and hold one entry
 * per constant, 13 in all; adding or reordering a constant means editing all three arrays.
 */
package com.seltelor.lazymediadeluxe.content;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.appcompat.content.res.AppCompatResources;

import com.seltelor.lazymediadeluxe.R;

public enum Category {
    sets,
    full_list,
    film,
    serial,
    show,
    cartoon,
    anime,
    d3,
    popular,
    top_kp,
    top_kp_serials,
    top_imdb,
    top_imdb_serials;

    /**
     * For example, top_kp has ordinal 9 and so gets R.string.top_kinopoisk, R.color.category_top
     * and R.drawable.ic_category_popular.
     */
    static int[] titleIds = new int[] {
            R.string.sets,
            R.string.video_all,
            R.string.video_films,
            R.string.video_serials,
            R.string.video_show,
            R.string.video_cartoon,
            R.string.video_anime,
            R.string.video_3d,
            R.string.video_popular,
            R.string.top_kinopoisk,
            R.string.top_kinopoisk_serial,
            R.string.top_imdb,
            R.string.top_imdb_serial
    };

    /**
     * All four top categories share one colour.
     */
    static int[] colorIds = new int[] {
            R.color.category_sets,
            R.color.category_all,
            R.color.category_film,
            R.color.category_serial,
            R.color.category_show,
            R.color.category_cartoon,
            R.color.category_anime,
            R.color.category_3d,
            R.color.category_popular,
            R.color.category_top,
            R.color.category_top,
            R.color.category_top,
            R.color.category_top
    };

    /**
     * Entries 8 to 12 share the popular icon.
     */
    static int[] iconIds = new int[] {
            R.drawable.ic_category_sets,
            R.drawable.ic_category_all,
            R.drawable.ic_category_films,
            R.drawable.ic_category_serials,
            R.drawable.ic_category_show,
            R.drawable.ic_category_cartoon,
            R.drawable.ic_category_anime,
            R.drawable.ic_category_3d,
            R.drawable.ic_category_popular,
            R.drawable.ic_category_popular,
            R.drawable.ic_category_popular,
            R.drawable.ic_category_popular,
            R.drawable.ic_category_popular
    };

    public String getTitle(Context context) {
        return context.getResources().getString(titleIds[ordinal()]);
    }

    public int getColor(Context context) {
        // Uses Resources.getColor(int), which resolves the colour without a theme.
        return context.getResources().getColor(colorIds[ordinal()]);
    }

    public Drawable getIcon(Context context) {
        return AppCompatResources.getDrawable(context, iconIds[ordinal()]);
    }
}
