/*
 * Shows one torrent search result as a card with title, subtitle, tracker name and size. The
 * layout and view lookups happen once in the constructor, and bind fills the texts from the item's
 * TorrentRow. Focus starts a marquee on the title and switches the background of the title's
 * parent between the theme's plain and selected colors; the rest of the card keeps its own
 * background.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.util.TypefaceCache;

public class TorrentCardView extends BaseColorCardView {

    private TextView titleView;
    private TextView reviewView;
    private TextView serverView;
    private TextView sizeView;
    private Drawable backgroundDrawable;

    public TorrentCardView(Context context, ViewMode mode) {
        super(context);
        setup(mode);
    }

    /**
     * Every mode gets the same info-over layout with the info always visible. The title's parent
     * starts with the plain color, and the focus listener switches it from then on.
     */
    public void setup(ViewMode mode) {
        setCardType(CARD_TYPE_INFO_OVER);
        setInfoVisibility(CARD_REGION_VISIBLE_ALWAYS);
        LayoutInflater.from(getContext()).inflate(R.layout.tv_card_torrent, this);
        setOnFocusChangeListener(focusListener);
        titleView = findViewById(R.id.title);
        reviewView = findViewById(R.id.review);
        serverView = findViewById(R.id.server);
        sizeView = findViewById(R.id.size);
        TypefaceCache.applyFontStyle(this, Typeface.BOLD);
        ((ViewGroup) titleView.getParent()).setBackgroundColor(backgroundColor);
        backgroundDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.ic_background_movie);
    }

    public void bind(TorrentCardItem item) {
        TorrentRow torrent = item.getTorrent();
        if (titleView != null) {
            titleView.setText(torrent.title);
        }
        if (reviewView != null) {
            reviewView.setText(torrent.subtitle);
            // Caps the subtitle at seven lines.
            reviewView.setMaxLines(7);
        }
        // The tracker name is upper-cased. Size and unit are joined with no space, so "1.4" and
        // "GB" show as "1.4GB", unlike getSizeLabel, which adds one.
        serverView.setText(torrent.tracker.toString().toUpperCase());
        sizeView.setText(torrent.size + torrent.sizeUnit);
    }

    View.OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            ViewGroup parent = (ViewGroup) titleView.getParent();
            if (hasFocus) {
                // A marquee scrolls only while the TextView is selected, hence setSelected(true);
                // losing focus restores the end ellipsis.
                titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                titleView.setSelected(true);
                parent.setBackgroundColor(backgroundColorSelected);
            } else {
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                titleView.setSelected(false);
                parent.setBackgroundColor(backgroundColor);
            }
        }
    };
}
