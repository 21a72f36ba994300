/*
 * Shows one ActionItem as a focusable TV card: a bold label, an icon and a pair of background
 * colours, each picked by a switch over the item's action type. The constructor inflates
 * tv_card_category into the card and caches the title and icon views, so bind can run any number
 * of times on a reused card. bind fills in the text and icon, stores the normal and selected
 * colours in fields, then repaints. The two getter overrides hand those stored colours to
 * BaseColorCardView.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import androidx.appcompat.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;
import com.seltelor.lazymediadeluxe.util.TypefaceCache;

public class ActionCardView extends BaseColorCardView {

    TextView title;
    ImageView icon;
    /**
     * Both colours stay 0 (fully transparent) until the first bind, because they are plain int
     * fields.
     */
    int itemBackgroundColor;
    int selectedColor;

    public ActionCardView(Context context) {
        super(context);
        setFocusable(true);
        initViews();
    }

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.tv_card_category, this);
        this.title = findViewById(R.id.title);
        this.icon = findViewById(R.id.icon);
        // This runs after inflate, so the inflated children exist when the bold style is applied.
        TypefaceCache.applyFontStyle(this, Typeface.BOLD);
        attachFocusListener();
    }

    /**
     * The accent colour set first is replaced at the end. The per-type colours must be stored
     * before the last call, because getBackgroundColor returns itemBackgroundColor.
     */
    public void bind(ActionItem item) {
        setBackgroundColor(accentBackgroundColor);
        this.title.setText(labelFor(item));
        this.icon.setImageDrawable(iconFor(item));
        this.itemBackgroundColor = colorFor(item);
        this.selectedColor = selectedColorFor(item);
        setBackgroundColor(getBackgroundColor());
    }

    private String labelFor(ActionItem item) {
        String label = "";
        // A null type makes each of these switches throw NullPointerException, because Java
        // switches on the enum value. Each of the three constants has a case, so the fallbacks (""
        // label, null icon, 0 colour) are reached only if the enum gains another value.
        switch (item.getType()) {
            case historyview:
                label = getContext().getString(R.string.history);
                break;
            case bookmarks:
                label = getContext().getString(R.string.bookmarks);
                break;
            case searchmore:
                label = getContext().getString(R.string.search_more);
                break;
        }
        return label;
    }

    private Drawable iconFor(ActionItem item) {
        Drawable icon = null;
        switch (item.getType()) {
            case historyview:
                icon = AppCompatResources.getDrawable(getContext(), R.drawable.ic_all_history);
                break;
            case bookmarks:
                icon = AppCompatResources.getDrawable(getContext(), R.drawable.ic_all_bookmarks);
                break;
            case searchmore:
                icon = AppCompatResources.getDrawable(getContext(), R.drawable.ic_searchmore);
                break;
        }
        return icon;
    }


    private int colorFor(ActionItem item) {
        // Each type reads its own theme attribute through ThemeHelper, with R.color.green_brand
        // passed alongside it. selectedColorFor follows the same pattern with the Selected
        // attributes.
        int color = 0x00000000;
        switch (item.getType()) {
            case bookmarks:
                color = ThemeHelper.resolveColor(getContext(), R.attr.colorCardBookmarksBackground, R.color.green_brand);
                break;
            case historyview:
                color = ThemeHelper.resolveColor(getContext(), R.attr.colorCardHistoryBackground, R.color.green_brand);
                break;
            case searchmore:
                color = ThemeHelper.resolveColor(getContext(), R.attr.colorCardSearchMoreBackground, R.color.green_brand);
                break;
        }
        return color;
    }

    private int selectedColorFor(ActionItem item) {
        int color = 0x00000000;
        switch (item.getType()) {
            case bookmarks:
                color = ThemeHelper.resolveColor(getContext(), R.attr.colorCardBookmarksBackgroundSelected, R.color.green_brand);
                break;
            case historyview:
                color = ThemeHelper.resolveColor(getContext(), R.attr.colorCardHistoryBackgroundSelected, R.color.green_brand);
                break;
            case searchmore:
                color = ThemeHelper.resolveColor(getContext(), R.attr.colorCardSearchMoreBackgroundSelected, R.color.green_brand);
                break;
        }
        return color;
    }

    @Override
    protected int getBackgroundColor() {
        return itemBackgroundColor;
    }

    @Override
    protected int getBackgroundColorSelected() {
        return selectedColor;
    }
}
