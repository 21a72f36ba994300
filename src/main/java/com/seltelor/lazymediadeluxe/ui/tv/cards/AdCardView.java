/*
 * Shows an advertisement card in one of three layouts chosen by ViewMode and fills it from an
 * AdItem. The constructor runs setup once, which inflates the layout, looks up whichever views
 * that layout contains and picks a focus listener. bind then sets the thumbnail and texts of the
 * views that exist and reports an impression to the item. A thumbnail comes either from a drawable
 * resource or from an asynchronous image load checked against the view's tag, so a reused card
 * shows only its latest ad's image. Plain and selected background colors come from the shared
 * theme colors of BaseColorCardView.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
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

public class AdCardView extends BaseColorCardView {

    /**
     * Each of these view fields stays null when the layout inflated for the mode has no view with
     * the matching ID, and bind skips the null ones.
     */
    private ImageView thumbView;
    private TextView adNameView;
    private TextView titleView;
    private TextView categoryView;
    private TextView descriptionView;

    public AdCardView(Context context, ViewMode mode) {
        // super(context) loads the theme colors first, and the listener fields are initialized
        // right after it returns, so setup can use both when it runs next.
        super(context);
        /// SETUP CARDVIEW PARAMS
        setup(mode);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getDescriptionView() {
        return descriptionView;
    }

    public ImageView getThumbView() {
        return thumbView;
    }
    /**
     * Creates the viewT contents from the XML
     */
    public void setup(ViewMode mode) {
        // DEFAULT lays the info region over the main one and keeps it visible, while EXTENDED and
        // ONLYTEXT show only the main region and use the listener that leaves the category alone.
        // A mode outside these three inflates nothing, so every view field stays null and no
        // listener is set.
        switch (mode) {
            case DEFAULT:
                setCardType(CARD_TYPE_INFO_OVER);
                setInfoVisibility(CARD_REGION_VISIBLE_ALWAYS);
                LayoutInflater.from(getContext()).inflate(R.layout.tv_card_ad_default, this);
                setOnFocusChangeListener(focusListener);
                break;
            case EXTENDED:
                setCardType(CARD_TYPE_MAIN_ONLY);
                LayoutInflater.from(getContext()).inflate(R.layout.tv_card_ad_extended, this);
                setOnFocusChangeListener(secondaryFocusListener);
                break;
            case ONLYTEXT:
                setCardType(CARD_TYPE_MAIN_ONLY);
                LayoutInflater.from(getContext()).inflate(R.layout.tv_card_ad_onlytext, this);
                setOnFocusChangeListener(secondaryFocusListener);
                break;
        }
        adNameView = findViewById(R.id.adname);
        titleView = findViewById(R.id.title);
        categoryView = findViewById(R.id.category);
        descriptionView = findViewById(R.id.review);
        thumbView = findViewById(R.id.thumb);
        TypefaceCache.applyFontStyle(this, Typeface.BOLD);
        // Sets the unfocused color; the focus listeners switch between this and the selected color
        // later.
        setBackgroundColor(backgroundColor);
    }

    public void bind(AdItem adItem) {
        if (thumbView != null) {
            thumbView.setScaleType(ImageView.ScaleType.CENTER);
            // The tag names the image this bind waits for, so an earlier ad's late image is dropped.
            thumbView.setTag(adItem.getImageUrl());
            // A non-null getIconRes is used as a drawable resource ID and shown as is. Otherwise a
            // placeholder shows until the getImageUrl image loads.
            if (adItem.getIconRes() != null) {
                thumbView.setImageDrawable(AppCompatResources.getDrawable(getContext(), adItem.getIconRes()));
            } else {
                thumbView.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_background_ad));
                ImageLoaderHelper.getInstance().loadImage(
                        adItem.getImageUrl(),
                        new ImageLoaderHelper.ImageLoadingCallback() {
                            @Override
                            public void onLoadingStarted(String url, View view) {}
                            @Override
                            public void onLoadingComplete(String url, View view, Bitmap res) {
                                if (!TextUtils.equals(url, (String) thumbView.getTag())) return;
                                thumbView.setImageBitmap(res);
                                // The placeholder was shown centered and unscaled; a loaded bitmap
                                // is cropped to fill the view instead.
                                thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            }
                            // On a failed load the placeholder drawable stays in place.
                            @Override
                            public void onLoadingFailed(String url, View view) {}
                        });
            }
        }
        if (adNameView != null) {
            adNameView.setText(adItem.getName());
        }
        if (titleView != null) {
            titleView.setText(adItem.getTitle());
        }
        if (categoryView != null) {
            categoryView.setText(adItem.getCategory());
        }
        if (descriptionView != null) {
            descriptionView.setText(adItem.getDescription());
        }
        // Runs on every bind, including a rebind of the same item.
        adItem.onImpression(getContext(), this);
    }

    /**
     * Used only in DEFAULT mode, and needs both titleView and categoryView from the layout. On
     * focus the category line appears only if it has text, and on blur it is hidden again, so the
     * category shows only while the card is focused.
     */
    OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            ViewGroup parent = (ViewGroup) titleView.getParent();
            if (hasFocus) {
                titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                titleView.setSelected(true);
                categoryView.setVisibility(!TextUtils.isEmpty(categoryView.getText()) ? VISIBLE : GONE);
                setBackgroundColor(backgroundColorSelected);
            } else {
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                titleView.setSelected(false);
                categoryView.setVisibility(GONE);
                setBackgroundColor(backgroundColor);
            }
        }
    };

    /**
     * Used for EXTENDED and ONLYTEXT: the same title marquee and background switch as the DEFAULT
     * listener, but categoryView is never touched, so only titleView has to exist.
     */
    OnFocusChangeListener secondaryFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                titleView.setSelected(true);
                setBackgroundColor(backgroundColorSelected);
            } else {
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                titleView.setSelected(false);
                setBackgroundColor(backgroundColor);
            }
        }

    };
}
