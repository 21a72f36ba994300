/*
 * A Leanback card for a set item: its title, description and extra info line sit over a thumbnail.
 * The constructor inflates the layout once through initView. bind then fills the text and starts
 * an asynchronous thumbnail load, which may finish after the card has been reused. A focus
 * listener switches the title between a scrolling marquee and end truncation.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.leanback.widget.BaseCardView;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.util.ImageLoaderHelper;
import com.seltelor.lazymediadeluxe.util.TypefaceCache;

public class SetCardView extends BaseCardView {

    private TextView titleView;
    private TextView reviewView;
    private TextView extraView;
    private ImageView thumbView;

    public ImageView getThumbView() {
        return thumbView;
    }

    public SetCardView(Context context, ViewMode viewMode) {
        super(context);
        setFocusable(true);
        initView(viewMode);
    }

    public void initView(ViewMode viewMode) {
        // Info is drawn over the image and shown even when the card is not focused.
        setCardType(androidx.leanback.widget.BaseCardView.CARD_TYPE_INFO_OVER);
        setInfoVisibility(androidx.leanback.widget.BaseCardView.CARD_REGION_VISIBLE_ALWAYS);

        // The layout is inflated straight into this card, so the view lookups below find its
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.tv_card_set, this);
        titleView = findViewById(R.id.title);
        reviewView = findViewById(R.id.review);
        thumbView = findViewById(R.id.thumb);
        extraView = findViewById(R.id.extra);

        setOnFocusChangeListener(focusListener);
        TypefaceCache.applyFontStyle(this, 1);
    }

    /**
     * A marquee only scrolls while its TextView is selected, so focus sets both the ellipsize mode
     * and the selection; losing focus returns to a trailing ellipsis.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean onFocus) {
            if (onFocus) {
                titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                titleView.setSelected(true);
            } else {
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                titleView.setSelected(false);
            }
        }
    };

    public void bind(final SetItem item) {
        if (thumbView != null) {
            // The placeholder is shown centered until the real thumbnail arrives; the start and
            // failure callbacks do nothing, so a failed load leaves the placeholder in place.
            thumbView.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_background_movie));
            thumbView.setScaleType(ImageView.ScaleType.CENTER);
            // The tag names the image this bind waits for, so an earlier item's late image is
            // dropped.
            thumbView.setTag(item.getThumbUrl());
            titleView.setText(item.getTitle());

            ImageLoaderHelper.getInstance().loadImage(item.getThumbUrl(), new ImageLoaderHelper.ImageLoadingCallback() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view) {
                }

                @Override
                public void onLoadingComplete(final String url, View view, final Bitmap bitmap) {
                    if (!TextUtils.equals(url, (String) thumbView.getTag())) return;
                    thumbView.setImageBitmap(bitmap);
                    // The loaded image is cropped to fill the view, unlike the centered
                    // placeholder.
                    thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            });
        }
        String extra = item.getInfoLine();
        if (titleView != null) titleView.setText(item.getTitle());
        if (reviewView != null) {
            reviewView.setText(item.getDescription());
            // The description gets one line fewer when an info line exists: an empty info line
            // gives 8 lines, a non-empty one gives 7, leaving room for the extra row.
            reviewView.setMaxLines(TextUtils.isEmpty(extra) ? 8 : 7);
        }
        if (extraView != null) {
            extraView.setText(extra);
        }
    }
}
