/*
 * Chooses one of two Leanback action presenters according to whether an Action has a second label:
 * an empty label2 gets the one-line layout, anything else the two-line layout. Both presenters
 * bind into a shared ActionViewHolder. The holder keeps the button, the bound action and the
 * layout direction captured when it was created. On each bind, both presenters pick padding
 * depending on whether an icon is present and place the icon at the start or the end of the button
 * according to that direction.
 */
package com.seltelor.lazymediadeluxe.ui.tv.presenters;

import android.graphics.drawable.Drawable;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.util.TypefaceCache;

public class ActionPresenterSelector extends PresenterSelector {
    private final Presenter oneLinePresenter;
    private final Presenter twoLinePresenter;
    /**
     * The array initializer also assigns the two final fields, so getPresenter and getPresenters
     * return the same instances.
     */
    private final Presenter[] presenters = {
            oneLinePresenter = new OneLineActionPresenter(),
            twoLinePresenter = new TwoLineActionPresenter(),
    };

    @Override
    public Presenter getPresenter(Object item) {
        final Action action = (Action) item;
        // Only label2 decides the presenter. An action with label2 but no label1 still uses the
        // two-line presenter, which then shows label2 alone.
        if (TextUtils.isEmpty(action.getLabel2())) {
            return oneLinePresenter;
        } else {
            return twoLinePresenter;
        }
    }

    @Override
    public Presenter[] getPresenters() {
        return presenters;
    }

    /**
     * Presenter that displays a single line (label1) with an optional icon.
     */
    class OneLineActionPresenter extends Presenter {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lb_action_1_line, parent, false);
            // The parent's layout direction is captured once here and reused on every later bind
            // of this holder.
            return new ActionViewHolder(view,parent.getLayoutDirection());
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            Action action = (Action) item;
            ActionViewHolder vh = (ActionViewHolder) viewHolder;

            vh.action = action;
            vh.button.setText(action.getLabel1());
            TypefaceCache.applyFontStyle(vh.button,4);

            Drawable icon = action.getIcon();
            // The icon and no-icon cases use different horizontal padding dimens. Both branches
            // set padding, so a recycled holder never keeps padding from its previous action.
            if (icon != null) {
                int padding_start;
                int padding_end;
                padding_start = vh.view.getResources().getDimensionPixelSize(
                        R.dimen.lb_action_with_icon_padding_start);
                padding_end = vh.view.getResources().getDimensionPixelSize(
                        R.dimen.lb_action_with_icon_padding_end);
                vh.view.setPaddingRelative(padding_start, 0, padding_end, 0);
            } else {
                int padding;
                padding = vh.view.getResources().getDimensionPixelSize(
                        R.dimen.lb_action_padding_horizontal);
                vh.view.setPaddingRelative(padding, 0, padding, 0);
            }
            // In right-to-left layouts the icon goes in the end drawable slot, otherwise in the
            // start slot. A null icon clears the slot.
            if (vh.layoutType == View.LAYOUT_DIRECTION_RTL) {
                vh.button.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            } else {
                vh.button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            }

            TypefaceCache.applyFontStyle(vh.button,1);
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            ActionViewHolder vh = (ActionViewHolder) viewHolder;
            // Only the action reference is dropped; the next bind overwrites the drawables and
            // padding.
            vh.action = null;
        }
    }

    /**
     * Presenter that displays two labels (label1 and label2). If an icon is
     * present then it is displayed before the labels.
     */
    class TwoLineActionPresenter extends Presenter {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lb_action_2_lines, parent, false);
            return new ActionViewHolder(view,parent.getLayoutDirection());
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            Action action = (Action) item;
            ActionViewHolder vh = (ActionViewHolder) viewHolder;
            Drawable icon = action.getIcon();
            vh.action = action;
            if (icon != null) {
                int padding_start;
                int padding_end;
                padding_start = vh.view.getResources().getDimensionPixelSize(
                        R.dimen.lb_action_with_icon_padding_start);
                padding_end = vh.view.getResources().getDimensionPixelSize(
                        R.dimen.lb_action_with_icon_padding_end);
                vh.view.setPaddingRelative(padding_start, 0, padding_end, 0);
            } else {
                int padding;
                padding = vh.view.getResources().getDimensionPixelSize(
                        R.dimen.lb_action_padding_horizontal);
                vh.view.setPaddingRelative(padding, 0, padding, 0);
            }
            if (vh.layoutType == View.LAYOUT_DIRECTION_RTL) {
                vh.button.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            } else {
                vh.button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            }

            final CharSequence label1 = action.getLabel1();
            final CharSequence label2 = action.getLabel2();
            // When one label is empty only the other is shown. When both are set they are joined
            // with a newline, so "Play" and "HD" give "Play\nHD".
            if (TextUtils.isEmpty(label1)) {
                vh.button.setText(label2);
            } else if (TextUtils.isEmpty(label2)) {
                vh.button.setText(label1);
            } else {
                vh.button.setText(label1 + "\n" + label2);
            }
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            ActionViewHolder vh = (ActionViewHolder) viewHolder;
            // Unlike the one-line presenter, unbinding here also clears the icon and all padding.
            vh.button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            vh.view.setPadding(0, 0, 0, 0);
            vh.action = null;
        }
    }

    // Holder for Action instances for both presenters.
    static class ActionViewHolder extends Presenter.ViewHolder {
        /**
         * Holds a View layout-direction value, compared against LAYOUT_DIRECTION_RTL when binding.
         */
        int layoutType;
        Action action;
        Button button;
        public ActionViewHolder(View view, int layoutType) {
            super(view);
            // Both layouts must contain a view with id lb_action_button.
            button = view.findViewById(R.id.lb_action_button);
            this.layoutType = layoutType;
        }
    }
}
