/*
 * Sort orders for torrent rows, each with a display title and a comparator. titleIds is read by
 * ordinal, so its entries must follow the order of the constants. fromOrdinal turns a stored
 * number back into a constant and falls back to base when the number is out of range.
 * getComparator returns null for base.
 */
package com.seltelor.lazymediadeluxe.ui.tv.classes;

import android.content.Context;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.ui.tv.cards.TorrentRow;

import java.util.Comparator;

public enum TorrentOrder {
    base,
    size_decrement,
    size_increment,
    seeder;

    /**
     * Example: seeder has ordinal 3 and uses the fourth entry, so a new constant needs a title id
     * at the same position.
     */
    public static final int[] titleIds = {
            R.string.torrent_order_base,
            R.string.torrent_order_size_dec,
            R.string.torrent_order_size_inc,
            R.string.torrent_order_seeder
    };

    public String getTitle(Context context) {
        return context.getString(titleIds[this.ordinal()]);
    }

    /**
     * An invalid index such as -1 or 4 throws ArrayIndexOutOfBoundsException, which is caught and
     * mapped to base.
     */
    public static TorrentOrder fromOrdinal(int ordinal) {
        TorrentOrder result;
        try  {
            result = TorrentOrder.values()[ordinal];
        }
        catch(Exception e) {
            e.printStackTrace();
            result = TorrentOrder.base;
        }
        return result;
    }

    /**
     * The comparators are raw and cast each argument to TorrentRow, so other element types throw
     * ClassCastException. A null row compares equal to anything.
     */
    public Comparator getComparator() {
        Comparator comparator = null;
        switch (this) {
            case size_decrement:
                // Largest first: comparing that against thiz reverses the natural order of the
                // size values.
                comparator = new Comparator() {
                    @Override
                    public int compare(Object thiz, Object that) {
                        return compareTorrents((TorrentRow)thiz, (TorrentRow)that);
                    }

                    public int compareTorrents(TorrentRow thiz, TorrentRow that) {
                        if (thiz == null || that == null)
                            return 0;
                        else
                            return that.getSizeBytes().compareTo(thiz.getSizeBytes());
                    }
                };
                break;
            case size_increment:
                // Smallest first, in the natural order of getSizeBytes.
                comparator = new Comparator() {
                    @Override
                    public int compare(Object thiz, Object that) {
                        return compareTorrents((TorrentRow)thiz, (TorrentRow)that);
                    }

                    public int compareTorrents(TorrentRow thiz, TorrentRow that) {
                        if (thiz == null || that == null)
                            return 0;
                        else
                            return thiz.getSizeBytes().compareTo(that.getSizeBytes());
                    }
                };
                break;
            case seeder:
                // Most seeders first, comparing the seeders field in reverse order.
                comparator = new Comparator() {
                    @Override
                    public int compare(Object thiz, Object that) {
                        return compareTorrents((TorrentRow)thiz, (TorrentRow)that);
                    }

                    public int compareTorrents(TorrentRow thiz, TorrentRow that) {
                        if (thiz == null || that == null)
                            return 0;
                        else
                            return that.seeders.compareTo(thiz.seeders);
                    }
                };
                break;
            default:
                break;
        }
        return comparator;
    }
}
