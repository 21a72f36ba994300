package com.seltelor.lazymediadeluxe.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.support.v4.b.a.f;
import android.support.v4.b.a.h;

public class ThumbnailHelper {

    public static f createRoundedThumbnail (Context context, Bitmap bitmap, int size) {
        // Crops the center of the bitmap to a size-by-size square, e.g. 200 gives 200x200.
        Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, size, size);
        f poster = h.a(context.getResources(), thumb);
        poster.a(true);
        // Half the side length, e.g. 200 gives 100.0f.
        poster.a(size / 2.0f);
        return poster;
    }
}
