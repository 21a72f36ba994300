/*
 * Binds one torrent entry into a media item row: title, optional subtitle, seeder and leecher
 * counts, a size label in the duration slot, a highlight color for viewed entries, and the first
 * row action's state from the bookmark database. Colors and the database helper are obtained once
 * in the constructor and used on every bind. Each bind sets visibility and color in both branches,
 * so a recycled row does not keep those of the previous torrent.
 */
package com.seltelor.lazymediadeluxe.ui.tv.presenters;

import android.content.Context;
import android.graphics.Typeface;
import androidx.leanback.widget.AbstractMediaItemPresenter;
import androidx.leanback.widget.MultiActionsProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltelor.lazymediadeluxe.DatabaseHelper;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.ui.tv.cards.TorrentRow;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;
import com.seltelor.lazymediadeluxe.util.TypefaceCache;

public class TorrentItemPresenter extends AbstractMediaItemPresenter {
    int titleColor;
    int defaultTextColor;

    DatabaseHelper database;

    public TorrentItemPresenter(Context ctx) {
        super();
        setHasMediaRowSeparator(true);
        titleColor = ThemeHelper.resolveColor(ctx, R.attr.colorTorrentPrimary, R.color.yellow_low);
        defaultTextColor = ThemeHelper.resolveColor(ctx, R.attr.colorTorrentSecondary, R.color.white_soft);
        database = DatabaseHelper.getInstance(ctx);
    }

    @Override
    protected void onBindMediaDetails(AbstractMediaItemPresenter.ViewHolder vh, Object item) {
        // The item must be a TorrentRow whose seeders and leechers are non-null, since both are
        // unboxed below.
        TorrentRow torrent = (TorrentRow) item;
        View panel = vh.view;
        TextView title = vh.getMediaItemNameView();
        // The description view is looked up inside the title view's parent.
        TextView description = ((ViewGroup)title.getParent()).findViewById(R.id.description);
        TextView numSeeders = panel.findViewById(R.id.seeder);
        TextView numLeechers = panel.findViewById(R.id.leecher);

        title.setText(torrent.title);

        if (TextUtils.isEmpty(torrent.subtitle)) {
            description.setVisibility(View.GONE);
        }
        else {
            description.setVisibility(View.VISIBLE);
            description.setText(torrent.subtitle);
        }

        // A count of zero or less hides the view; e.g. 12 seeders show as a marker character
        // followed by 12.
        if (torrent.seeders.intValue() > 0) {
            numSeeders.setVisibility(View.VISIBLE);
            numSeeders.setText("\u25b2 " + torrent.seeders);
        }
        else
            numSeeders.setVisibility(View.GONE);

        if (torrent.leechers.intValue() > 0) {
            numLeechers.setVisibility(View.VISIBLE);
            numLeechers.setText("\u25bc " + torrent.leechers);
        }
        else
            numLeechers.setVisibility(View.GONE);

        vh.getMediaItemDurationView().setText(torrent.getSizeLabel());

        // Viewed torrents use the primary theme color for title and description, others the
        // secondary one.
        if (torrent.viewed) {
            title.setTextColor(titleColor);
            description.setTextColor(titleColor);
        }
        else {
            title.setTextColor(defaultTextColor);
            description.setTextColor(defaultTextColor);
        }

        vh.getMediaItemDurationView().setVisibility(View.VISIBLE);

        TypefaceCache.applyFontStyle(vh.view, Typeface.BOLD);

        MultiActionsProvider.MultiAction[] mediaRowActions = vh.getMediaItemRowActions();
        // The first action must exist; its index becomes 1 when the page URL is bookmarked and 0
        // otherwise, and notifyActionChanged redraws it with that index.
        mediaRowActions[0].setIndex(database.hasBookmark(torrent.pageUrl) ? 1 : 0);
        vh.notifyActionChanged(mediaRowActions[0]);
    }

}
