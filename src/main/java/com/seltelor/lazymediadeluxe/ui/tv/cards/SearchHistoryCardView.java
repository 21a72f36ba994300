/*
 * Renders a search-history entry as a TV card: a clear action, an order action or a past query.
 * bindItem picks the text and icon by mode and stores a Boolean accent flag as the view tag. The
 * focus listener reads that tag to choose between accent and normal colors, so bindItem must run
 * before the card can gain focus.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards;

import android.content.Context;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.util.TypefaceCache;

public class SearchHistoryCardView extends BaseColorCardView {

    private TextView titleView;
    private ImageView iconView;

    OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (hasFocus) {
                titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                titleView.setSelected(true);
                // The tag must be the Boolean set by bindItem; a missing tag fails on unboxing.
                setBackgroundColor((Boolean)(getTag()) ?
                        BaseColorCardView.accentBackgroundColorSelected :
                        BaseColorCardView.backgroundColorSelected);
            } else {
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                titleView.setSelected(false);
                setBackgroundColor((Boolean)(getTag()) ?
                        BaseColorCardView.accentBackgroundColor :
                        BaseColorCardView.backgroundColor);
            }
        }
    };

    public SearchHistoryCardView(Context context) {
        super(context);
        inflateLayout();
    }

    /**
     * The card itself carries the background color, so focus handling and bindItem both recolor
     * this view.
     */
    public void inflateLayout() {
        setCardType(CARD_TYPE_MAIN_ONLY);
        LayoutInflater.from(getContext()).inflate(R.layout.tv_card_searchhistory, this);
        titleView = findViewById(R.id.title);
        iconView = findViewById(R.id.icon);
        TypefaceCache.applyFontStyle(this, 1);
        setOnFocusChangeListener(focusListener);
        setBackgroundColor(backgroundColor);
    }

    public void bindItem(final SearchHistoryItem item) {
        // Action entries (clear and order) are accented; a query entry is not.
        boolean accented = true;
        switch (item.getMode()) {
            case ModeClear:
                titleView.setText(getResources().getString(R.string.clear));
                iconView.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_searchhistory_clear));
                break;
            case ModeOrder:
                titleView.setText(getResources().getString(R.string.order));
                iconView.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_searchhistory_order));
                break;
            case ModeQuery:
                // A query entry shows its stored text; the action entries show string resources.
                titleView.setText(item.getQuery());
                iconView.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_searchhistory_query));
                accented = false;
                break;
            default:
                accented = false;
                break;
        }
        // The tag keeps the accent choice for the focus listener. The color is also set here
        // because the listener runs only on focus changes.
        setTag(accented);
        setBackgroundColor(accented? accentBackgroundColor : backgroundColor);
    }
}
