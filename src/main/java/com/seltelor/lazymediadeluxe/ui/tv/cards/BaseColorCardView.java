/*
 * Serves as the base for the TV cards here: it makes the card focusable and, on each construction,
 * reads six card colors from the current theme with green fallbacks. The colors are static, so
 * every card shares the values read from the most recently constructed card's context. Subclasses
 * either install their own focus listeners or call attachFocusListener to switch between the plain
 * and selected backgrounds.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards;

import android.content.Context;
import androidx.leanback.widget.BaseCardView;
import android.view.View;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;

public class BaseColorCardView extends BaseCardView {

    /**
     * These are overwritten by every constructor call and are read by subclasses and their
     * listeners after super(context) has returned.
     */
    protected static int backgroundColor;
    protected static int backgroundColorSelected;
    protected static int extraBackgroundColor;
    protected static int extraBackgroundColorSelected;
    protected static int accentBackgroundColor;
    protected static int accentBackgroundColorSelected;

    public BaseColorCardView(Context context) {
        super(context);
        setFocusable(true);
        backgroundColor = ThemeHelper.resolveColor(context, R.attr.colorCardBackground, R.color.green_card_background);
        backgroundColorSelected = ThemeHelper.resolveColor(context, R.attr.colorCardBackgroundSelected, R.color.green_card_background_selected);
        extraBackgroundColor = ThemeHelper.resolveColor(context, R.attr.colorCardBackgroundExtra, R.color.green_card_extra);
        extraBackgroundColorSelected = ThemeHelper.resolveColor(context, R.attr.colorCardBackgroundExtraSelected, R.color.green_card_extra_selected);
        accentBackgroundColor = ThemeHelper.resolveColor(context, R.attr.colorCardBackgroundAccent, R.color.green_card_accent);
        accentBackgroundColorSelected = ThemeHelper.resolveColor(context, R.attr.colorCardBackgroundAccentSelected, R.color.green_card_accent_selected);
    }

    public void attachFocusListener() {
        setOnFocusChangeListener(focusListener);
    }

    /**
     * Reads the colors through the protected getters, so a subclass can override them to switch
     * between a different pair, such as the extra or accent colors.
     */
    private View.OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus)
                setBackgroundColor(getBackgroundColorSelected());
            else
                setBackgroundColor(getBackgroundColor());
        }
    };

    protected int getBackgroundColor() {
        return backgroundColor;
    }

    protected int getBackgroundColorSelected() {
        return backgroundColorSelected;
    }

}
