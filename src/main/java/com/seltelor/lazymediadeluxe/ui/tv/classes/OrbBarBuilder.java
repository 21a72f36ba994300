/*
 * Builds a horizontal bar of SearchOrbView buttons inside a given container and reports presses by
 * id. buildOrbBar creates one orb per OrbItem in array order and stores the item's id in the orb's
 * tag. Each orb gets a click listener that reads the tag back, and a key listener that moves focus
 * to its neighbour on D-pad left and right. The method then replaces whatever orbBar held with the
 * new row and returns that row.
 */
package com.seltelor.lazymediadeluxe.ui.tv.classes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.SearchOrbView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.seltelor.lazymediadeluxe.util.DisplayUtils;

public class OrbBarBuilder {

    /**
     * Describes one orb: the id handed to OrbClickListener, the orb colour and its icon.
     */
    public static class OrbItem {
        /**
         * Stored boxed; the click handler casts the view tag back to Integer.
         */
        Integer mId;
        int mColor;
        Drawable mIcon;
        public OrbItem(int id, int color, Drawable icon) {
            this.mId = id;
            this.mColor = color;
            this.mIcon = icon;
        }
    }

    public interface OrbClickListener {
        public void onOrbClicked(int id);
    }

    /**
     * listener must be non-null, since each orb's click handler calls it without a check. An empty
     * items array gives an empty row that still replaces orbBar's content.
     */
    public static LinearLayout buildOrbBar(final Context context,
                                           ViewGroup orbBar,
                                           OrbItem[] items,
                                           final OrbClickListener listener) {

        // основной контейнер для всех табов
        LinearLayout tabs = new LinearLayout(context);

        LinearLayout.LayoutParams tabsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        tabs.setLayoutParams(tabsParams);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        // When the row is asked to take focus, an orb gets it first; the row itself takes it only
        // if no orb does.
        tabs.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // Clipping is turned off here and on orbBar, so anything an orb draws beyond its own
        // bounds stays visible.
        tabs.setClipToPadding(false);
        tabs.setClipChildren(false);
        tabs.setFocusable(true);
        tabs.setFocusableInTouchMode(true);

        // 10 dp in pixels, used as the gap after each orb and, doubled, as orbBar's bottom
        // padding.
        int gapPx = DisplayUtils.dpToPx(context, 10.0F);

        for (int i = 0; i < items.length; i++) {
            // Добавляем очередную вкладку
            SearchOrbView orbView = new SearchOrbView(context);
            // A generated view id keeps each orb distinct within the layout; the OrbItem id
            // travels in the tag instead.
            orbView.setId(View.generateViewId());
            orbView.setFocusable(true);
            orbView.setFocusableInTouchMode(true);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            orbView.setLayoutParams(layoutParams);
            // The margin is set after the params are attached. It still takes effect because the
            // orb holds this same object and reads it at layout.
            layoutParams.setMarginEnd(gapPx);
            orbView.setOrbColor(items[i].mColor);
            orbView.setOrbIcon(items[i].mIcon);
            // В теге храним идентификатор, который получит обработчик нажатия
            orbView.setTag(items[i].mId);

            tabs.addView(orbView);

            // реакция на нажатие
            orbView.setOnOrbClickedListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onOrbClicked((Integer) view.getTag());
                }
            });

            orbView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {

                        // Обработаем нажатия влево-вправо
                        ViewGroup parent = (ViewGroup) view.getParent();
                        // The index is read from the parent when the key arrives, so it follows
                        // the current order of the children, not the loop index.
                        int position = parent.indexOfChild(view);
                        int childCount = parent.getChildCount();

                        switch(keyCode){

                            // влево
                            case KeyEvent.KEYCODE_DPAD_LEFT:

                                // At either end the key is not consumed, so default focus search
                                // can move focus out of the bar. For example, with three orbs,
                                // RIGHT on index 2 returns false.
                                if (position > 0) {
                                    position--;
                                    parent.getChildAt(position).requestFocus();
                                    return true;
                                }
                                break;

                            // вправо
                            case KeyEvent.KEYCODE_DPAD_RIGHT:

                                if (position < childCount - 1) {
                                    position++;
                                    parent.getChildAt(position).requestFocus();
                                    return true;
                                }
                                break;

                            default:
                                break;
                        }

                    }

                    // Key-up events and all other keys are left to the default handling.
                    return false;
                }
            });
        }

        orbBar.setClipToPadding(false);
        orbBar.setClipChildren(false);
        // Old content is removed, so a repeated call replaces the bar instead of stacking a second
        // row.
        orbBar.removeAllViews();
        orbBar.addView(tabs);
        orbBar.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // Only the bottom padding changes, to twice the gap (20 dp); the other sides keep their
        // current values.
        orbBar.setPadding(orbBar.getPaddingLeft(), orbBar.getPaddingTop(), orbBar.getPaddingRight(), gapPx * 2);
        return tabs;
    }

}
