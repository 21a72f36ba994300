/*
 * Full-width details row that paints its frame and action strip with theme colors and switches the
 * shared description presenter between compact and full text layouts as the row changes state. The
 * colors are resolved once in the constructor and applied to every holder the superclass creates.
 * The description presenter is both handed to the superclass and kept here, so state changes reach
 * the text views it created.
 */
package com.seltelor.lazymediadeluxe.ui.tv.presenters;

import android.app.Activity;
import androidx.leanback.widget.DetailsOverviewLogoPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.RowPresenter;
import android.view.View;
import android.view.ViewGroup;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;

public class DetailsOverviewRowPresenter extends FullWidthDetailsOverviewRowPresenter {
    private Activity activity;
    private MovieDescriptionPresenter descriptionPresenter;
    private int backgroundColor;
    private int actionsBackgroundColor;


    public DetailsOverviewRowPresenter(Activity activity, MovieDescriptionPresenter descriptionPresenter, DetailsOverviewLogoPresenter logoPresenter) {
        super(descriptionPresenter, logoPresenter);
        this.activity = activity;
        this.descriptionPresenter = descriptionPresenter;
        backgroundColor = ThemeHelper.resolveColor(this.activity, R.attr.colorDetailsBackground, R.color.green_brand);
        actionsBackgroundColor = ThemeHelper.resolveColor(this.activity, R.attr.colorDetailsBackgroundAction, R.color.green_brand);
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        RowPresenter.ViewHolder holder = super.createRowViewHolder(parent);
        ViewGroup actionBackground = holder.view.findViewById(R.id.details_overview_actions_background);
        // Colors are set here, after the superclass has inflated the layout, because these views
        // exist only from this point.
        actionBackground.setBackgroundColor(actionsBackgroundColor);
        View frame = holder.view.findViewById(R.id.details_frame);
        frame.setBackgroundColor(backgroundColor);

        return holder;
    }

    @Override
    protected void onStateChanged(
            FullWidthDetailsOverviewRowPresenter.ViewHolder vh, int oldState) {
        super.onStateChanged(vh, oldState);
        // Only STATE_FULL selects the compact text; every other state restores the longer line
        // limits.
        if (vh.getState() == FullWidthDetailsOverviewRowPresenter.STATE_FULL)
            descriptionPresenter.setCompactLayout(true);
        else
            descriptionPresenter.setCompactLayout(false);
    }
}
