/*
 * Assembles a TV home-screen recommendation as an Android Notification. Callers chain the setters
 * to fill in fields and then call build. build turns the card id into a group and a sort key, adds
 * a background URI extra when a background bitmap is present, and wraps a NotificationCompat
 * builder in a big-picture style. The context and theme colour come from the constructor, and any
 * field left unset keeps its Java default of 0 or null.
 */
package com.seltelor.lazymediadeluxe.ui.tv.recommendations;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;

import java.io.File;

public class RecommendationBuilder {
    /**
     * Log tag.
     */
    private static final String TAG = RecommendationBuilder.class.getSimpleName();

    /**
     * Accent colour stored by setColor; the constructor seeds it with the theme colour.
     */
    private int color;
    /**
     * build derives the group, the sort key, the background URI path and the temp file name from
     * this id, so set it before calling build.
     */
    private int cardId;
    private int priority;
    private int smallIcon;
    private String title;
    private String description;
    private Bitmap cardImage;
    private String backgroundUri;
    private Bitmap backgroundBitmap;
    private PendingIntent intent;
    private String category;
    private String weight;

    private Context context;

    /**
     * Colour given to the constructor; build reads the notification's accent colour from this
     * field.
     */
    int themeColor;

    /**
     * Creates a RecommendationBuilder.
     */
    public RecommendationBuilder(Context context, int themeColor) {
        this.context = context;
        this.themeColor = themeColor;
        // Seeds color so it holds the theme colour even if setColor is never called.
        setColor(themeColor);
    }

    public RecommendationBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public RecommendationBuilder setCardId(int id) {
        this.cardId = id;
        return this;
    }

    public RecommendationBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * @param title the title to set
     */
    public RecommendationBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * @param description the description to set
     */
    public RecommendationBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Sets the Bitmap object to be loaded as the card image.
     *
     * @param bitmap the Bitmap object to be set
     */
    public RecommendationBuilder setCardImage(Bitmap bitmap) {
        this.cardImage = bitmap;
        return this;
    }

    /**
     * @param intent the intent to set
     */
    public RecommendationBuilder setIntent(PendingIntent intent) {
        this.intent = intent;
        return this;
    }

    /**
     * @param smallIcon the smallIcon to set
     */
    public RecommendationBuilder setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    /**
     * Creates the notification.
     */
    public Notification build() {
        Bundle extras = new Bundle();
        // Only forms a path in the cache directory for this card id; nothing here creates or
        // writes the file.
        File file = getTempImageFile(context, cardId);
        if (backgroundBitmap != null) {
            // The URI path ends in the card id, so card 3 gives a path ending in "/3".
            extras.putString(Notification.EXTRA_BACKGROUND_IMAGE_URI, Uri.parse("content://com.seltelor.lazymediadeluxe/" + Integer.toString(cardId)).toString());
        }

        // The ids fall into three bands: 1 or 2 give "New" with sort key "1.0", 3 or 4 give "Best"
        // with "0.7", and 5 and above give "Trand" with "0.3". For example, card 4 fails the first
        // test (4 < 3) and passes the second (4 < 5), so it goes to "Best" with "0.7". Ids of 0 or
        // below fall in the first band.
        category = cardId < 3 ? "New" : cardId < 5 ? "Best" : "Trand";
        weight = cardId < 3 ? "1.0" : cardId < 5 ? "0.7" : "0.3";

        // The card image becomes the large icon and the extras bundle carries the optional
        // background URI; the style's build returns the finished notification.
        return new NotificationCompat.BigPictureStyle(new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(description)
                .setPriority(priority)
                .setLocalOnly(true)
                .setOngoing(true)
                .setGroup(category)
                .setSortKey(weight)
                .setColor(themeColor)
                .setCategory(Notification.CATEGORY_RECOMMENDATION)
                .setLargeIcon(cardImage)
                .setSmallIcon(smallIcon)
                .setContentIntent(intent)
                .setExtras(extras)
        ).build();
    }

    @Override
    public String toString() {
        // Debug text of the card fields; color, category and weight are not included.
        return "RecommendationBuilder{" +
                "sId=" + cardId +
                ", mPriority=" + priority +
                ", mSmallIcon=" + smallIcon +
                ", mTitle='" + title + '\'' +
                ", mDescription='" + description + '\'' +
                ", mCardImageBitmap='" + cardImage + '\'' +
                ", mBackgroundUri='" + backgroundUri + '\'' +
                ", mBackgroundBitmap='" + backgroundBitmap + '\'' +
                ", mIntent=" + intent +
                '}';
    }

    /**
     * Forms the path cacheDir/tmp<id>.png, so id 7 gives tmp7.png; the file is neither created nor
     * checked.
     */
    private static File getTempImageFile(Context context, int id) {
        File cacheDir = context.getCacheDir();
        return new File(cacheDir, "tmp" + Integer.toString(id) + ".png");
    }
}
