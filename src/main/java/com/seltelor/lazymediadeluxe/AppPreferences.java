/*
 * Typed application settings kept as rows in the settings table of the shared DatabaseHelper, plus
 * a dirty flag held only in memory. Each setting has a string key, often a fixed prefix followed
 * by a service or section number. Reads go through getBoolean, getInt, getLong and getString,
 * which return the caller's default when no row exists. Writes go through the matching put
 * methods, which all end in setSetting: flags and numbers go in the long column and text goes in
 * the string column. Some setters also call markChanged, so a caller can poll isChanged and then
 * clearChanged once it has reacted.
 */
package com.seltelor.lazymediadeluxe;

import android.content.Context;
import androidx.leanback.widget.Action;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.Pair;

import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.ui.tv.classes.ToggleableSection;
import com.seltelor.lazymediadeluxe.ui.tv.classes.TorrentOrder;
import com.seltelor.lazymediadeluxe.util.AppUtils;
import com.seltelor.lazymediadeluxe.util.SystemUtils;

public class AppPreferences {

    /**
     * Shared by every caller in the process and never stored, so each new process starts with
     * false.
     */
    private static boolean changed = false;

    public static boolean isChanged() {
        return changed;
    }

    public static void markChanged() {
        changed = true;
    }

    public static void clearChanged() {
        changed = false;
    }


    /**
     * The key is the prefix plus the decimal text of the number, e.g. service 3 gives "service3".
     * With no stored row the service counts as enabled.
     */
    public static boolean isServiceEnabled(Context context, Integer service) {
        return getBoolean(context, "service" + service.toString(), true);
    }
    /**
     * Unlike the two search setters below, this one raises the dirty flag.
     */
    public static void setServiceEnabled(Context context, Integer service, boolean value) {
        putBoolean(context,"service" + service.toString(), value);
        markChanged();
    }

    /**
     * "service_search3" and "service3" are different keys, so each service keeps three independent
     * flags under the three prefixes.
     */
    public static boolean isServiceSearchEnabled(Context context, Integer service) {
        return getBoolean(context, "service_search" + service.toString(), true);
    }
    public static void setServiceSearchEnabled(Context context, Integer service, boolean value) {
        putBoolean(context,"service_search" + service.toString(), value);
    }

    public static boolean isGlobalServiceSearchEnabled(Context context, Integer service) {
        return getBoolean(context, "service_search_global" + service.toString(), true);
    }
    public static void setGlobalServiceSearchEnabled(Context context, Integer service, boolean value) {
        putBoolean(context,"service_search_global" + service.toString(), value);
    }

    /**
     * The caller gives the default, so each section can start on or off until the user changes it.
     */
    public static boolean isDashboardSectionEnabled(Context context, Integer section, boolean defaultValue) {
        return getBoolean(context, "dashboardsection" + section.toString(), defaultValue);
    }
    public static void setDashboardSectionEnabled(Context context, Integer section, boolean value) {
        putBoolean(context,"dashboardsection" + section.toString(), value);
        markChanged();
    }

    /**
     * The result is an ordinal, not a ViewMode. The caller's default applies only when hasKey
     * finds no row; otherwise the stored int is returned.
     */
    public static int getSectionViewMode(Context context, Integer section, ViewMode defaultView) {
        String key = "sectionview_" + section.toString();
        if (hasKey(context, key)) {
            return getInt(context,key, ViewMode.getExtended().ordinal());
        } else {
            return defaultView.ordinal();
        }
    }
    public static void setSectionViewMode(Context context, Integer section, int mode) {
        putInt(context,"sectionview_" + section.toString(), mode);
        markChanged();
    }

    /**
     * With no stored value, the default is whatever SystemUtils.isLeanbackDevice reports for this
     * device.
     */
    public static boolean isVoiceSearchEnabled(Context context) {
        return getBoolean(context, "voice_search", SystemUtils.isLeanbackDevice(context));
    }
    public static void setVoiceSearchEnabled(Context context, boolean value) {
        putBoolean(context, "voice_search", value);
    }

    public static boolean isBookmarkMode(Context context) {
        return getBoolean(context, "mode_bookmarks", false);
    }
    public static void setBookmarkMode(Context context, boolean value) {
        putBoolean(context, "mode_bookmarks",value);
    }

    /**
     * 0 is the folder id that DatabaseHelper's folder methods treat as the root, so an unset value
     * points at the root.
     */
    public static long getBookmarkFolderArticle(Context context) {
        return getLong(context, "bookmark_folder_article", 0L);
    }
    public static void setBookmarkFolderArticle(Context context, long value) {
        putLong(context, "bookmark_folder_article",value);
    }

    public static long getBookmarkFolderTorrent(Context context) {
        return getLong(context, "bookmark_folder_torrent", 0L);
    }
    public static void setBookmarkFolderTorrent(Context context, long value) {
        putLong(context, "bookmark_folder_torrent",value);
    }

    public static String getLocale(Context context) {
        return getString(context, "locale","");
    }
    public static void setLocale(Context context, String value) {
        putString(context, "locale",value);
    }

    /**
     * An empty string here can mean either "never set" or "set to empty", because both read the
     * same.
     */
    public static String getAuth(Context context) {
        return getString(context, "auth","");
    }
    public static void setAuth(Context context, String value) {
        putString(context, "auth",value);
    }
    /**
     * Deletes the row, so getAuth falls back to "" and hasKey("auth") turns false. setAuth("")
     * would leave the row in place.
     */
    public static void clearAuth(Context context) {
        DatabaseHelper.getInstance(context).deleteSetting("auth");
    }

    public static boolean isDashboardAppShown(Context context) {
        return getBoolean(context, "dashboard_app", true);
    }
    public static void setDashboardAppShown(Context context, boolean value) {
        putBoolean(context,"dashboard_app",value);
        markChanged();
    }

    public static boolean isDashboardBookmarkShown(Context context) {
        return getBoolean(context, "dashboard_bookmark", true);
    }
    public static void setDashboardBookmarkShown(Context context, boolean value) {
        putBoolean(context,"dashboard_bookmark",value);
        markChanged();
    }

    public static boolean isDashboardHistoryShown(Context context) {
        return getBoolean(context, "dashboard_history", true);
    }
    public static void setDashboardHistoryShown(Context context, boolean value) {
        putBoolean(context,"dashboard_history",value);
        markChanged();
    }

    public static boolean isDashboardHistorySearchShown(Context context) {
        return getBoolean(context, "dashboard_historysearch", true);
    }
    public static void setDashboardHistorySearchShown(Context context, boolean value) {
        putBoolean(context,"dashboard_historysearch",value);
        markChanged();
    }

    /**
     * Unlike getSectionViewMode there is no hasKey check: a missing row gives the ordinal of
     * ViewMode.getDefault().
     */
    public static int getGridViewMode(Context context, Integer section) {
        return getInt(context, "gridview_" + section.toString(), ViewMode.getDefault().ordinal());
    }
    public static void setGridViewMode(Context context, Integer section, int mode) {
        putInt(context,"gridview_" + section.toString(), mode);
    }

    public static int getGridViewListMode(Context context, String viewkey) {
        return getInt(context, "gridviewlist_" + viewkey, ViewMode.getDefault().ordinal());
    }
    public static void setGridViewListMode(Context context, String viewkey, int mode) {
        putInt(context,"gridviewlist_" + viewkey, mode);
    }

    public static int getGridViewSearchMoreMode(Context context, Integer section) {
        return getInt(context, "gridviewsearchmore_" + section.toString(), ViewMode.getDefault().ordinal());
    }
    public static void setGridViewSearchMoreMode(Context context, Integer section, int mode) {
        putInt(context,"gridviewsearchmore_" + section.toString(), mode);
    }

    public static String getVideoPlayer(Context context) {
        return getString(context, "videoplayer", "");
    }
    public static void setVideoPlayer(Context context, String mode) {
        putString(context, "videoplayer", mode);
    }

    /**
     * The key comes entirely from ToggleableSection.getKey, so two sections that return the same
     * key share one flag.
     */
    public static void setSectionEnabled(Context context, ToggleableSection source, boolean value) {
        putBoolean(context, source.getKey(), value);
    }

    public static boolean isSectionEnabled(Context context, ToggleableSection source) {
        return getBoolean(context, source.getKey(), true);
    }

    /**
     * "ask" is the value returned until the user picks a torrent player.
     */
    public static String getTorrentPlayer(Context context) {
        return getString(context, "torrentplayer", "ask");
    }
    public static void setTorrentPlayer(Context context, String mode) {
        putString(context, "torrentplayer", mode);
    }

    public static int getTorrentResultCount(Context context) {
        return getInt(context, "torrentresult", 15);
    }
    public static void setTorrentResultCount(Context context, int mode) {
        putInt(context, "torrentresult", mode);
    }

    /**
     * Stored as the enum's ordinal. Reordering TorrentOrder constants would change what existing
     * stored numbers map to.
     */
    public static TorrentOrder getTorrentOrder(Context context) {
        return TorrentOrder.fromOrdinal(getInt(context, "torrentorder", TorrentOrder.base.ordinal()));
    }
    public static void setTorrentOrder(Context context, TorrentOrder mode) {
        putInt(context, "torrentorder", mode.ordinal());
    }

    public static int getSearchHistoryOrder(Context context) {
        return getInt(context, "ordersearchhistory", 0);
    }
    public static void setSearchHistoryOrder(Context context, int value) {
        putInt(context, "ordersearchhistory", value);
    }

    /**
     * Empty gives the "not defined" label, and "standart" and "exoplayer" give their resource
     * labels. Any other stored value is passed as-is to AppUtils.getAppLabel.
     */
    public static String getVideoPlayerName(Context context) {
        String params = getString(context, "videoplayer", "");
        if (TextUtils.isEmpty(params)) {
            return context.getResources().getString(R.string.not_define);
        } else if (params.equals("standart")) {
            return context.getResources().getString(R.string.player_standart);
        } else if (params.equals("exoplayer")) {
            return context.getResources().getString(R.string.player_exoplayer);
        } else {
            return AppUtils.getAppLabel(context, params);
        }
    }

    /**
     * Held in one field so that get, set and clear always use the same key.
     */
    private static String cookieKey = "cookie_filmixnet";
    public static String getCookie(Context context) {
        return getString(context, cookieKey,"");
    }
    public static void setCookie(Context context, String value) {
        putString(context, cookieKey, value);
    }
    /**
     * Like clearAuth, this removes the row rather than storing an empty value.
     */
    public static void clearCookie(Context context) {
        DatabaseHelper.getInstance(context).deleteSetting(cookieKey);
    }


    // Тут собсна функции доступа к настройкам
    // Записать в настройки
    public static void putBoolean(Context context, String key, boolean value) {
        // true is stored as 1 and false as 0 in the long column. The string column is overwritten
        // with "".
        DatabaseHelper.getInstance(context).setSetting(key, "",value ? 1L:0L);
    }

    // Получить из настроек
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        boolean result = defValue;

        Pair<String,Long> d = DatabaseHelper.getInstance(context).getSetting(key);
        if (d!=null) {
            // Any stored long above zero reads as true. A key last written by putString has long
            // 0, so it reads as false rather than as the default.
            result = d.second >0L;
        }
        return result;
    }

    // Записать в настройки
    public static void putLong(Context context, String key, Long value) {
        DatabaseHelper.getInstance(context).setSetting(key, "",value);
    }

    // Получить из настроек
    public static Long getLong(Context context, String key, Long defValue) {
        // The default is used only when no row exists. A row written by putString yields 0L, not
        // defValue.
        Long result = defValue;

        Pair<String,Long> d = DatabaseHelper.getInstance(context).getSetting(key);
        if (d!=null) {
            result = d.second;
        }
        return result;
    }

    // Записать в настройки строку
    public static void putString(Context context, String key, String value) {
        // Writing a string also resets the long column to 0, because setSetting overwrites both
        // columns each time.
        DatabaseHelper.getInstance(context).setSetting(key, value,0L);
    }

    // Получить из настроек строку
    public static String getString(Context context, String key, String defValue) {
        String result = defValue;
        Pair<String,Long> d = DatabaseHelper.getInstance(context).getSetting(key);
        if (d!=null) {
            // A row last written by putBoolean, putInt or putLong holds "" in the string column,
            // so "" comes back instead of defValue.
            result = d.first;
        }
        return result;
    }

    // Записать в настройки число
    public static void putInt(Context context, String key, int value) {
        // The int is widened to a long, so getLong on the same key reads the same number.
        DatabaseHelper.getInstance(context).setSetting(key, "",Long.valueOf(value));
    }

    // Получить из настроек число
    public static int getInt(Context context, String key, int defValue) {
        int result = defValue;

        Pair<String,Long> d = DatabaseHelper.getInstance(context).getSetting(key);
        if (d!=null) {
            // intValue keeps only the low 32 bits: a value stored with putLong as 4294967297L
            // reads back as 1.
            result = d.second.intValue();
        }
        return result;
    }

    // Получить из настроек признак наличия ключа
    public static boolean hasKey(Context context, String key) {
        // Only checks that a row exists, whatever its value. This is what lets getSectionViewMode
        // tell a stored 0 from an unset key.
        return DatabaseHelper.getInstance(context).hasSetting(key);
    }

    public static String getOnOffLabel(Context context, boolean onoff) {
        return context.getResources().getString(onoff? R.string.on:R.string.off);
    }

    /**
     * Sets both the second label and the icon. setActionIcon below changes only the icon and
     * leaves the label as it was.
     */
    public static void setActionState(Context context, Action action, boolean onoff) {
        action.setLabel2(getOnOffLabel(context, onoff));
        action.setIcon(AppCompatResources.getDrawable(context,onoff?R.drawable.ic_guidestep_on:R.drawable.ic_guidestep_off));
    }

    public static void setActionIcon(Context context, Action action, boolean onoff) {
        action.setIcon(AppCompatResources.getDrawable(context,onoff?R.drawable.ic_guidestep_on:R.drawable.ic_guidestep_off));
    }

}
