/*
 * Center-crops a bitmap to a size×size square and wraps it in an anti-aliased drawable rounded
 * into a circle.
 */
package com.seltelor.lazymediadeluxe.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

public class ThumbnailHelper {

    public static RoundedBitmapDrawable createRoundedThumbnail (Context context, Bitmap bitmap, int size) {
        Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, size, size);
        RoundedBitmapDrawable poster = RoundedBitmapDrawableFactory.create(context.getResources(), thumb);
        poster.setAntiAlias(true);
        // A radius of half the side turns the square into a circle. For example, size 120 gives a
        // radius of 60.
        poster.setCornerRadius(size / 2.0f);
        return poster;
    }
}
