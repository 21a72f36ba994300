/*
 * Renders a PersonItem as a TV card with a thumbnail, a title and an optional description.
 * setStyle inflates one fixed layout whatever mode is passed. bindItem then fills it and loads the
 * photo asynchronously, ignoring late results from an earlier bind. The focus listener scrolls the
 * title and recolors its parent on focus changes.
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

public class PersonCardView extends BaseColorCardView {

    private TextView titleView;
    private TextView bodyView;
    private ImageView thumbView;
    private Drawable placeholderDrawable;

    /**
     * Same as the movie card: selected lets the MARQUEE title scroll, and the title's parent
     * switches between the selected and normal colors.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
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

    public PersonCardView(Context context, ViewMode mode) {
        super(context);
        setStyle(mode);
    }

    /**
     * The mode argument is not read. Each call inflates another copy of the layout, so it runs
     * once, from the constructor.
     */
    public void setStyle(ViewMode mode) {
        setCardType(CARD_TYPE_INFO_UNDER);
        setInfoVisibility(CARD_REGION_VISIBLE_ALWAYS);
        LayoutInflater.from(getContext()).inflate(R.layout.tv_card_person, this);
        setOnFocusChangeListener(focusListener);
        titleView = findViewById(R.id.title);
        bodyView = findViewById(R.id.description);
        thumbView = findViewById(R.id.thumb);
        TypefaceCache.applyFontStyle(this, 1);
        ((ViewGroup) titleView.getParent()).setBackgroundColor(backgroundColor);
        // Placeholder shown before the photo arrives, and instead of it when there is none.
        placeholderDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.ic_background_person);
    }

    public void bindItem(final PersonItem item) {
        if (thumbView != null) {
            thumbView.setImageDrawable(placeholderDrawable);
            thumbView.setScaleType(ImageView.ScaleType.CENTER);
            // The tag names the image this bind waits for, so an earlier person's late result is
            // dropped.
            thumbView.setTag(item.getThumbUrl());
            if (!TextUtils.isEmpty(item.getThumbUrl())) {
                ImageLoaderHelper.ImageLoadingCallback ilc = new ImageLoaderHelper.ImageLoadingCallback() {
                    @Override
                    public void onLoadingStarted(String imageUrl, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUrl, View view) {
                        // Unlike the movie card, a failure puts the placeholder back, but only if
                        // this view still waits for that URL.
                        if (!TextUtils.equals(imageUrl, (String) thumbView.getTag())) return;
                        thumbView.setImageDrawable(placeholderDrawable);
                    }

                    @Override
                    public void onLoadingComplete(String imageUrl, View view, Bitmap loadedImage) {
                        if (!TextUtils.equals(imageUrl, (String) thumbView.getTag())) return;
                        // The photo is cropped to fill the frame; the placeholder stays centered
                        // at its own size.
                        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        thumbView.setImageBitmap(loadedImage);
                    }
                };
                ImageLoaderHelper.getInstance().loadImage(item.getThumbUrl(), ilc);
            }
        }
        // Title and description are used without null checks, so the layout must contain both
        // views; only the thumbnail is optional.
        titleView.setText(item.getTitle());
        // An empty or null body hides the description view entirely.
        if (!TextUtils.isEmpty(item.getBody())) {
            bodyView.setText(item.getBody());
            bodyView.setVisibility(View.VISIBLE);
        } else bodyView.setVisibility(View.GONE);
    }
}
