/*
 * Configures Universal Image Loader once and exposes display, asynchronous and blocking image
 * loads. The first getInstance call builds the singleton, whose constructor sets up the library's
 * shared loader. That setup uses caching in memory and on disk, RGB_565 bitmaps, a 400x600 size
 * limit, a 20 MB disk cache and FIFO task order. Every method after that goes through the static
 * loader.
 */
package com.seltelor.lazymediadeluxe.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.seltelor.lazymediadeluxe.BaseApplication;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderHelper {
    static ImageLoaderHelper instance;

    /**
     * Synchronized so that two threads calling at once cannot create two helpers.
     */
    public static synchronized ImageLoaderHelper getInstance() {
        if (instance == null) {
            instance = new ImageLoaderHelper();
        }
        return instance;
    }

    public ImageLoaderHelper() {
        initImageLoader();
    }

    /**
     * Static and null-checked in initImageLoader, so the library is set up once even if the public
     * constructor runs again.
     */
    private static ImageLoader imageLoader;

    public void initImageLoader() {
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();

            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            // The application instance is used as the context, so the loader is tied to the app
            // rather than to any screen.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(BaseApplication.getInstance())
                    .defaultDisplayImageOptions(displayImageOptions)
                    .memoryCacheExtraOptions(400, 600) // maxwidth, maxheight
                    .discCacheExtraOptions(400, 600, null)
                    .threadPriority(Thread.NORM_PRIORITY)
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .diskCacheSize(20 * 1024 * 1024) // 20 Mb
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .build();
            imageLoader.init(config);
        }
    }

    public void displayImage(ImageView imageView, String fileUrl) {
        imageLoader.displayImage(fileUrl, imageView);
    }

    /**
     * Converts the library's listener into the simpler callback. Failure reasons are dropped, and
     * cancellations are not passed on at all.
     */
    public void loadImage(final String fileUrl,
                          final ImageLoadingCallback callback) {
        imageLoader.loadImage(fileUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                callback.onLoadingStarted(s, view);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                callback.onLoadingFailed(s, view);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                callback.onLoadingComplete(s, view, bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    public Bitmap loadImageSync(final String fileUrl) {
        Bitmap bitmap = null;
        // A null or empty URL returns null without touching the loader; otherwise the calling
        // thread waits until the bitmap is decoded.
        if (!TextUtils.isEmpty(fileUrl)) bitmap = imageLoader.loadImageSync(fileUrl);
        return bitmap;
    }

    /**
     * The callback used by loadImage. On failure there is no reason, and it never receives
     * cancellations.
     */
    public interface ImageLoadingCallback {
        public void onLoadingStarted(String s, View view);

        public void onLoadingFailed(String s, View view);

        public void onLoadingComplete(String s, View view, Bitmap bitmap);
    }

}
