/*
 * Shows a category card whose background color, bold title and icon all come from the Category
 * reached through the item's Selection. The layout is inflated once in the constructor, and bind
 * can refill it for another item.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.content.Category;
import com.seltelor.lazymediadeluxe.util.TypefaceCache;

public class CategoryCardView extends BaseColorCardView {

    ImageView iconView;
    TextView titleView;

    public CategoryCardView(Context context) {
        super(context);
        init();
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.tv_card_category, this);
        titleView = findViewById(R.id.title);
        iconView = findViewById(R.id.icon);
        TypefaceCache.applyFontStyle(this, Typeface.BOLD);
    }

    public void bind(CategoryCardItem cardItem) {
        Category category = cardItem.getSelection().getOption().getType();
        Context context = getContext();
        // Colors the whole card from the category instead of the shared theme colors; init
        // attaches no focus listener, so focus leaves this color as it is.
        setBackgroundColor(category.getColor(context));
        titleView.setText(category.getTitle(context));
        iconView.setImageDrawable(category.getIcon(context));
    }
}
