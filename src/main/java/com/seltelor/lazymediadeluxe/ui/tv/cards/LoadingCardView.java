/*
 * Shows a placeholder card that either spins while content loads or shows a reload title and icon
 * after an error. bind first inflates the layout and sets the card size for the item's kind. It
 * then switches on the state to choose the text, icon, progress bar and focusability.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import androidx.appcompat.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.util.TypefaceCache;

public class LoadingCardView extends BaseColorCardView {

    /**
     * title, icon and progress are null until layoutFor has inflated a layout.
     */
    TextView title;
    ImageView icon;
    ProgressBar progress;

    public LoadingCardView(Context context) {
        super(context);
    }

    public void layoutFor(LoadingItem item) {
        int cardWidth;
        int cardHeight;
        // FILE uses the file-sized loading layout with media-item dimensions. Every other kind,
        // MOVIE included, falls to default and gets the base card size.
        switch (item.getLoadingKind()) {
            case FILE:
                LayoutInflater.from(getContext()).inflate(R.layout.tv_file_loading, this);
                cardWidth = getResources().getDimensionPixelSize(R.dimen.base_card_mediaitem_width);
                cardHeight = getResources().getDimensionPixelSize(R.dimen.base_card_mediaitem_height);
                break;
            default:
                LayoutInflater.from(getContext()).inflate(R.layout.tv_card_loading, this);
                cardWidth = getResources().getDimensionPixelSize(R.dimen.base_card_width);
                cardHeight = getResources().getDimensionPixelSize(R.dimen.base_card_height);
        }
        getRootView().setLayoutParams(new LinearLayout.LayoutParams(cardWidth, cardHeight));
        this.title = findViewById(R.id.title);
        this.icon = findViewById(R.id.icon);
        this.progress = findViewById(R.id.progress);
        setBackgroundColor(backgroundColor);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void bind(LoadingItem item) {
        layoutFor(item);
        switch (item.getState()) {
            case LOADING:
                // A loading card cannot take focus. Only an error card, titled with
                // R.string.reload, can be focused and selected.
                setFocusable(false);
                this.title.setText(getResources().getString(R.string.loading));
                this.icon.setVisibility(View.GONE);
                this.progress.setVisibility(View.VISIBLE);
                break;
            case ERROR:
                setFocusable(true);
                this.title.setText(getResources().getString(R.string.reload));
                this.icon.setVisibility(View.VISIBLE);
                this.progress.setVisibility(View.GONE);
                this.icon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.orb_refresh));
                break;
        }
        // Bold is applied after the text is set, and only to the title.
        TypefaceCache.applyFontStyle(this.title, Typeface.BOLD);
    }
}
