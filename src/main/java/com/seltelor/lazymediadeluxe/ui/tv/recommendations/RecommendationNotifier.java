/*
 * Posts recommendation cards for MovieItems. showRecommendation takes a fresh notification id from
 * a static counter. Then, on a background thread, it loads the thumbnail, builds a content intent
 * that opens the article screen, builds the notification through RecommendationBuilder and posts
 * it under that id. The notification manager and the theme colour are resolved once in the
 * constructor and shared by every card this notifier posts.
 */
package com.seltelor.lazymediadeluxe.ui.tv.recommendations;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvArticle;
import com.seltelor.lazymediadeluxe.ui.tv.cards.MovieItem;
import com.seltelor.lazymediadeluxe.util.ImageLoaderHelper;
import com.seltelor.lazymediadeluxe.util.StringUtils;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;

public class RecommendationNotifier {
    /**
     * Log tag.
     */
    private static final String TAG = RecommendationNotifier.class.getSimpleName();

    private NotificationManager notificationManager;
    /**
     * Next notification id, shared by all instances. It starts at 1 and only grows, so within one
     * process the first two cards fall in the builder's "New" band, the next two in "Best", and
     * every later card in "Trand".
     */
    static int notificationId = 1;
    private Context context;
    int themeColor;

    public RecommendationNotifier(Context context) {
        this.context = context;
        if (notificationManager == null) {
            notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Resolves the colorMenuBackground attribute from the context's theme, with green_brand
        // given as the fallback colour.
        themeColor = ThemeHelper.resolveColor(context, R.attr.colorMenuBackground, R.color.green_brand);
    }

    public void showRecommendation(final MovieItem item, final int priority) {
        // Each card gets its own thread because the image load below blocks. As a result, cards
        // can be posted in any order. The id is taken here, so cards that load at the same time
        // do not share one.
        final int cardId = notificationId++;
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Blocks this worker thread until the thumbnail has loaded.
                    Bitmap bitmap = ImageLoaderHelper.getInstance().loadImageSync(item.getThumbUrl());

                    PendingIntent intent = buildContentIntent(item);

                    Notification notification = new RecommendationBuilder(context, themeColor)
                            .setSmallIcon(R.drawable.ic_recomendation)
                            .setCardId(cardId)
                            .setPriority(priority)
                            .setTitle(item.getTitle())
                            .setDescription(StringUtils.joinNonEmpty(" \u2022 ", new String[]{item.getMedia().getInfo(), item.getMedia().getInfoShort()}))
                            .setIntent(intent)
                            .setCardImage(bitmap)
                            .setColor(themeColor)
                            .build();

                    // Posting under the id reserved before the thread started keeps each card as
                    // its own notification.
                    notificationManager.notify(cardId, notification);
                } catch (Exception e) {
                    // Any failure, including a failed image load, drops only this card; cards
                    // running on other threads go on.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private PendingIntent buildContentIntent(MovieItem item) {
        Intent contentIntent = new Intent(context, ActivityTvArticle.class);
        // The item is passed to the article screen as an extra under the key "movie_card".
        contentIntent.putExtra("movie_card", item);
        final TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        // Adds the declared parents of the article screen, so Back from it walks up through them.
        taskStackBuilder.addParentStack(ActivityTvArticle.class);
        taskStackBuilder.addNextIntent(contentIntent);
        // This still applies after addNextIntent, because the builder holds this same Intent
        // object. Using the article URL as the action makes each article's intent differ. With
        // request code 0 and FLAG_UPDATE_CURRENT, equal intents would share one PendingIntent and
        // have their extras overwritten.
        contentIntent.setAction(item.getMedia().getArticleUrl());
        return taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
