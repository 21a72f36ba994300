/*
 * A card for one setting, showing its icon and name. A selection overlay fades in when the card
 * gains focus and fades out when it loses it. initView inflates the layout and sets up the focus
 * behaviour. bind copies the item's name and icon into the views.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.BaseCardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.util.TypefaceCache;

public class SettingCardView extends BaseCardView {

    private TextView titleView;
    private ImageView selectionView;
    private ImageView iconView;

    public SettingCardView(Context context, ViewMode viewMode) {
        super(context);
        setFocusable(true);
        initView(viewMode);
    }

    public void initView(ViewMode viewMode) {
        LayoutInflater.from(getContext()).inflate(R.layout.tv_card_setting, this);
        selectionView = findViewById(R.id.selection);
        iconView = findViewById(R.id.icon);
        titleView = findViewById(R.id.title);

        // The overlay starts fully transparent, so only a focused card shows it.
        selectionView.setAlpha(0);
        setBackgroundColor(Color.TRANSPARENT);

        setOnFocusChangeListener(focusListener);
        TypefaceCache.applyFontStyle(this, 1);
        // Removing the default foreground leaves the fading overlay as the only focus highlight.
        setForeground(null);

    }

    View.OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean onFocus) {
            if (onFocus) {
                // With a single target value the animator starts from the current alpha, so a
                // quick focus change reverses a fade part-way instead of jumping.
                ObjectAnimator.ofFloat(selectionView, "alpha", 1).setDuration(200).start();
            } else {
                ObjectAnimator.ofFloat(selectionView, "alpha", 0).setDuration(200).start();
            }
        }
    };

    public void bind(SettingItem item) {
        String title = item.getName();
        Drawable icon = item.getIcon();

        titleView.setText(title);
        // Whatever drawable the item holds is shown as it is, including none.
        iconView.setImageDrawable(icon);
    }
}
