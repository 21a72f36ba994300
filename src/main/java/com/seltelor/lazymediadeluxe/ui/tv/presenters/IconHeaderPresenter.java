/*
 * Builds and binds navigation header views for three kinds of rows. Page rows show an icon and a
 * label, plain divider rows show only the delimiter, and header divider rows show the delimiter
 * plus a label in the delimiter color. Dimming follows focus: each created view gets a listener
 * that switches its alpha between the two stored values. Text colors are resolved once in the
 * constructor and reused on every bind, and every bind ends by applying a bold font to the whole
 * header view.
 */
package com.seltelor.lazymediadeluxe.ui.tv.presenters;

import android.content.Context;
import android.graphics.Typeface;
import androidx.leanback.widget.DividerRow;
import androidx.leanback.widget.PageRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowHeaderPresenter;
import androidx.appcompat.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;
import com.seltelor.lazymediadeluxe.util.TypefaceCache;

/**
 * Row header presenter that shows an icon and a label for each header,
 * dimming headers that do not have focus.
 */
public class IconHeaderPresenter extends RowHeaderPresenter {

    /**
     * Alpha of a header without focus; a focused header uses mSelectedAlpha.
     */
    private float mUnselectedAlpha = 0.4f;
    private float mSelectedAlpha = 1f;
    int textColor;
    int delimenterColor;

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
       // Holder creation goes through createHeaderViewHolder so that every header gets the focus
       // listener.
       return createHeaderViewHolder(viewGroup);
    }

    public IconHeaderPresenter(Context context) {
        super();
        textColor = ThemeHelper.resolveColor(context, R.attr.colorMenuText, R.color.white_soft);
        delimenterColor = ThemeHelper.resolveColor(context, R.attr.colorMenuDelimeter, R.color.white_soft);
    }

    public RowHeaderPresenter.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.tv_icon_header_item, null);
        final View headerView = view;
        // Starts dimmed, since a freshly created view has no focus yet.
        headerView.setAlpha(mUnselectedAlpha);
        headerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus)
                    headerView.setAlpha(mSelectedAlpha);
                else
                    headerView.setAlpha(mUnselectedAlpha);
            }
        });

        return new RowHeaderPresenter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        View rootView = viewHolder.view;

        View headerView = rootView.findViewById(R.id.header_container);
        View divView = rootView.findViewById(R.id.delimeter);

        // Each branch sets both header and delimiter visibility, because a recycled holder may
        // last have shown a different kind of row.
        if (item instanceof HeaderDividerRow) {
            headerView.setVisibility(View.VISIBLE);
            divView.setVisibility(View.VISIBLE);
            CategoryHeaderItem header = (CategoryHeaderItem) ((HeaderDividerRow) item).getHeaderItem();

            // Header's icon
            ImageView headerIcon = rootView.findViewById(R.id.header_icon);
            // An iconId of -1 or lower hides the icon, leaving a label-only header divider.
            if (header.iconId > -1) {
                headerIcon.setVisibility(View.VISIBLE);
                headerIcon.setImageDrawable(AppCompatResources.getDrawable(rootView.getContext(), header.getIconId()));
            } else {
                headerIcon.setVisibility(View.GONE);
            }

            // Header's Text
            TextView headerText = rootView.findViewById(R.id.header_label);
            headerText.setText(header.getName());
            headerText.setTextColor(delimenterColor);

        } else if (item instanceof DividerRow) {
            headerView.setVisibility(View.GONE);
            divView.setVisibility(View.VISIBLE);
        } else {
            // Any item that is neither kind is cast to PageRow with a CategoryHeaderItem header;
            // any other item type fails with ClassCastException.
            headerView.setVisibility(View.VISIBLE);
            divView.setVisibility(View.GONE);

            // Category header
            CategoryHeaderItem header = (CategoryHeaderItem) ((PageRow) item).getHeaderItem();

            // Make views focusable
            rootView.setFocusable(true);

            // Header's icon
            ImageView headerIcon = rootView.findViewById(R.id.header_icon);
            // Made visible unconditionally to undo a GONE left by a label-only header divider
            // bound earlier to this view; the icon id is used here without the -1 check.
            headerIcon.setVisibility(View.VISIBLE);
            headerIcon.setImageDrawable(AppCompatResources.getDrawable(rootView.getContext(), header.getIconId()));

            // Header's Text
            TextView headerText = rootView.findViewById(R.id.header_label);
            headerText.setText(header.getName());
            headerText.setTextColor(textColor);
        }

        TypefaceCache.applyFontStyle(rootView, Typeface.BOLD);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    /**
     * Left empty, so the header's alpha is changed only by the focus listener.
     */
    @Override
    protected void onSelectLevelChanged(RowHeaderPresenter.ViewHolder holder) {
    }
}
