/*
 * Card presenter for torrents. BaseCardPresenter creates one TorrentCardView per view holder in
 * the constructor's mode and calls bind for each TorrentCardItem bound.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards2;

import android.app.Activity;
import android.content.Context;

import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.ui.tv.cards.TorrentCardItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.TorrentCardView;

/**
 * Shows a torrent (TORRENT, TorrentCardItem) on a TorrentCardView; long-click opens its options.
 */
public class TorrentCardPresenter extends BaseCardPresenter<TorrentCardView, TorrentCardItem> {
    /**
     * Read by every createCardView call, so all cards from this presenter share one layout.
     */
    private final ViewMode mode;

    public TorrentCardPresenter(Activity context, ViewMode mode, OnCardLongClickListener listener) {
        // When the listener is not null, it receives the card and the bound TorrentCardItem on
        // long-click.
        super(context, listener);
        this.mode = mode;
    }

    @Override
    protected TorrentCardView createCardView(Context context) {
        return new TorrentCardView(context, mode);
    }

    @Override
    protected void bind(TorrentCardView card, TorrentCardItem item) {
        card.bind(item);
    }
}
