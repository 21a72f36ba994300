/*
 * Renders a ReviewItem's Review as a TV card with author, text, date and a rounded avatar icon.
 * The constructor inflates the layout, attaches focus handling and reads the icon size. bindItem
 * then fills the text and loads the avatar asynchronously. The icon stays hidden until an image
 * for the current avatar arrives, so a missing URL or a failed load leaves no icon.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.content.Review;
import com.seltelor.lazymediadeluxe.util.ImageLoaderHelper;
import com.seltelor.lazymediadeluxe.util.ThumbnailHelper;
import com.seltelor.lazymediadeluxe.util.TypefaceCache;

public class ReviewCardView extends BaseColorCardView {

    private View cardView;
    private TextView titleView;
    private TextView reviewView;
    private ImageView iconView;
    private TextView extraView;
    int iconSize;

    public ReviewCardView(Context context) {
        super(context);
        inflateLayout();
        attachFocusListener();
        // Pixel size passed to createRoundedThumbnail; getDimensionPixelOffset truncates the
        // dimension to whole pixels.
        iconSize = context.getResources().getDimensionPixelOffset(R.dimen.card_review_icon_size);
    }

    public void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.tv_card_review, this);
        cardView = findViewById(R.id.root);
        iconView = findViewById(R.id.icon);
        titleView = findViewById(R.id.title);
        reviewView = findViewById(R.id.review);
        extraView = findViewById(R.id.extra);
        TypefaceCache.applyFontStyle(this, 1);
        // Colors the whole card, not the title's parent as the movie and person cards do.
        setBackgroundColor(backgroundColor);
    }

    public void bindItem(final ReviewItem item) {
        Review review = item.getReview();
        // Fields map across: author goes to the title, text to the review text, date to the extra
        // line.
        titleView.setText(review.getAuthor());
        reviewView.setText(review.getText());
        extraView.setText(review.getDate());
        // Hidden first, so a reused card does not show the previous review's icon.
        iconView.setVisibility(View.GONE);
        // The tag names the icon this bind waits for, so an earlier entry's late icon is dropped.
        iconView.setTag(review.getAvatar());
        // getAvatar() holds the icon image URL.
        if (!TextUtils.isEmpty(review.getAvatar())) {

            ImageLoaderHelper.ImageLoadingCallback ilc = new ImageLoaderHelper.ImageLoadingCallback() {
                @Override
                public void onLoadingStarted(String imageUrl, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUrl, View view) {

                }

                @Override
                public void onLoadingComplete(String imageUrl, View view, Bitmap loadedImage) {
                    if (!TextUtils.equals(imageUrl, (String) iconView.getTag())) return;
                    iconView.setVisibility(View.VISIBLE);
                    // The bitmap is turned into a rounded drawable of iconSize before it is shown.
                    iconView.setImageDrawable(ThumbnailHelper.createRoundedThumbnail(getContext(), loadedImage, iconSize));
                }
            };
            ImageLoaderHelper.getInstance().loadImage(review.getAvatar(), ilc);
        }
    }

    /**
     * These getters expose the inflated views so they can be adjusted after construction.
     */
    public View getCardView() {
        return cardView;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getReviewView() {
        return reviewView;
    }

    public TextView getExtraView() {
        return extraView;
    }
}
