/*
 * Holds one TorrentRow as a TORRENT-kind item; TorrentCardView.bind reads the title, subtitle,
 * tracker and size from it.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards;

import com.seltelor.lazymediadeluxe.model.ItemType;

import java.io.Serializable;

public class TorrentCardItem extends ItemType implements Serializable {

    private TorrentRow torrent;

    public TorrentCardItem(TorrentRow torrent) {
        super(Kind.TORRENT);
        this.torrent = torrent;
    }

    public TorrentRow getTorrent() {
        return torrent;
    }


}
