/*
 * Renders a MovieItem as a TV card in one of three layouts chosen by ViewMode. setStyle inflates
 * the layout and looks up its child views; a view absent from that layout stays null, and bindItem
 * skips it. bindItem shows a placeholder, starts an asynchronous thumbnail load and fills the text
 * fields. The focus listener scrolls the title and recolors its parent when the card gains or
 * loses focus.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.util.ImageLoaderHelper;
import com.seltelor.lazymediadeluxe.util.TypefaceCache;

public class MovieItemCardView extends BaseColorCardView {

    private TextView titleView;
    private TextView reviewView;
    private ImageView thumbView;
    private TextView extraView;
    private TextView serverView;
    private Drawable backgroundDrawable;

    public ImageView getThumbView() {
        return thumbView;
    }

    /**
     * Setting selected is what lets a MARQUEE title scroll. Losing focus restores end ellipsis and
     * the normal color.
     */
    View.OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            ViewGroup vg = (ViewGroup) titleView.getParent();
            if (hasFocus) {
                titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                titleView.setSelected(true);
                vg.setBackgroundColor(BaseColorCardView.backgroundColorSelected);
            } else {
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                titleView.setSelected(false);
                vg.setBackgroundColor(BaseColorCardView.backgroundColor);
            }
        }
    };

    public MovieItemCardView(Context context, ViewMode mode) {
        super(context);
        setStyle(mode);
    }

    /**
     * Each call inflates another layout into this card, so it runs once, from the constructor.
     * DEFAULT keeps the info region over the main area at all times; EXTENDED and ONLYTEXT use
     * main-only cards.
     */
    public void setStyle(ViewMode mode) {
        switch (mode) {
            case DEFAULT:
                setCardType(CARD_TYPE_INFO_OVER);
                setInfoVisibility(CARD_REGION_VISIBLE_ALWAYS);
                LayoutInflater.from(getContext()).inflate(R.layout.tv_card_movie_default, this);
                break;
            case EXTENDED:
                setCardType(CARD_TYPE_MAIN_ONLY);
                LayoutInflater.from(getContext()).inflate(R.layout.tv_card_movie_extended, this);
                break;
            case ONLYTEXT:
                setCardType(CARD_TYPE_MAIN_ONLY);
                LayoutInflater.from(getContext()).inflate(R.layout.tv_card_movie_onlytext, this);
                break;
        }
        setOnFocusChangeListener(focusListener);
        titleView = findViewById(R.id.title);
        reviewView = findViewById(R.id.review);
        thumbView = findViewById(R.id.thumb);
        extraView = findViewById(R.id.extra);
        serverView = findViewById(R.id.server);
        TypefaceCache.applyFontStyle(this, 1);
        ((ViewGroup) titleView.getParent()).setBackgroundColor(backgroundColor);
        // Loaded once per card and reused as the thumbnail placeholder on every bind.
        backgroundDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.ic_background_movie);
    }

    public void bindItem(final MovieItem item) {
        if (thumbView != null) {
            // Reset before loading, so a reused card never keeps the previous item's image while
            // the new one loads.
            thumbView.setImageDrawable(backgroundDrawable);
            thumbView.setScaleType(ImageView.ScaleType.CENTER);
            // The tag names the image this bind waits for, so an earlier item's late image is
            // dropped.
            thumbView.setTag(item.getThumbUrl());
            // A null or empty URL skips the load and leaves the placeholder.
            if (!TextUtils.isEmpty(item.getThumbUrl())) {
                ImageLoaderHelper.ImageLoadingCallback ilc = new ImageLoaderHelper.ImageLoadingCallback() {
                    @Override
                    public void onLoadingStarted(String imageUrl, View view) {

                    }

                    // A failed load keeps the placeholder set at bind time.
                    @Override
                    public void onLoadingFailed(String imageUrl, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUrl, View view, Bitmap loadedImage) {
                        if (!TextUtils.equals(imageUrl, (String) thumbView.getTag())) return;
                        // CENTER_CROP fills the frame with the photo, replacing the placeholder's
                        // CENTER scaling.
                        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        thumbView.setImageBitmap(loadedImage);
                    }
                };
                ImageLoaderHelper.getInstance().loadImage(item.getThumbUrl(), ilc);
            }
        }
        String info = item.getInfoLine();
        if (titleView != null) {
            titleView.setText(item.getTitle());
        }
        if (reviewView != null) {
            reviewView.setText(item.getDescription());
            // The description gets one line fewer when an info line exists: empty info gives 8
            // lines, "HD" gives 7.
            reviewView.setMaxLines(TextUtils.isEmpty(info) ? 8 : 7);
        }
        if (extraView != null) {
            extraView.setText(info);
        }
        if (serverView != null) {
            // The domain is shown upper-cased only when the item asks for it; otherwise GONE frees
            // its space.
            if (item.isShowServer()) {
                serverView.setVisibility(View.VISIBLE);
                serverView.setText(item.getSourceName().toUpperCase());
            } else serverView.setVisibility(View.GONE);
        }
    }
}
