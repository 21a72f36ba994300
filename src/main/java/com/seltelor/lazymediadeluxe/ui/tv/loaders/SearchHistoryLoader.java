/*
 * Loads the search-history row on a background thread, sorted by the order chosen in preferences.
 * loadItems reads the saved queries and, when there are any, puts clear and sort cards before
 * them; createRow wraps the list in an AdaptiveRow. Changes are signalled two ways: notifyChanged
 * sends a broadcast that makes every loader with a registered receiver reload at once, and a
 * static changed flag can be set with markChanged and read with isChanged. registerChangeReceiver
 * and unregisterChangeReceiver must be called in pairs.
 */
package com.seltelor.lazymediadeluxe.ui.tv.loaders;

import android.content.AsyncTaskLoader;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.PresenterSelector;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.BaseApplication;
import com.seltelor.lazymediadeluxe.DatabaseHelper;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.ui.tv.cards.SearchHistoryItem;
import com.seltelor.lazymediadeluxe.ui.tv.classes.AdaptiveRow;

import java.util.ArrayList;

// Ассинхронный загрузчик строки истории поиска
public class SearchHistoryLoader extends AsyncTaskLoader {

    Context context;
    /**
     * Static, so one flag covers every instance; each load clears it.
     */
    static boolean changed = false;

    // Варианты
    public static final int[] searchOrderLabels = new int[]{
            R.string.mode_searchorder_time,
            R.string.mode_searchorder_click,
            R.string.mode_searchorder_namе
    };

    /**
     * Any broadcast with the history-changed action restarts the load, so the row refreshes
     * without the screen polling.
     */
    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reload();
        }
    };

    @Override
    public Object loadInBackground() {
        return loadItems();
    }

    public SearchHistoryLoader(Context context) {
        super(context);
        this.context = context;

    }

    // Оповещение об изменении истории поиска
    public static void notifyChanged(Context context) {
        // Every loader that called registerChangeReceiver, on any screen, reloads in response.
        context.sendBroadcast(new Intent("com.seltelor.lazymediadeluxe.searchhistory_changed"));
    }

    public void registerChangeReceiver() {
        // The application context keeps the registration independent of the activity's lifetime,
        // so unregisterChangeReceiver must be called to end it; unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        context.getApplicationContext().registerReceiver(changeReceiver, new IntentFilter("com.seltelor.lazymediadeluxe.searchhistory_changed"));
    }

    public void unregisterChangeReceiver() {
        context.getApplicationContext().unregisterReceiver(changeReceiver);
    }

    public ArrayList loadItems() {

        ArrayList result = new ArrayList<>();

        // Строка для сортировки
        String orderby;

        // The preference index matches searchOrderLabels: 0 orders by time added, 1 by count_use
        // (most used first), 2 by the query text. Any other value falls back to time.
        switch (AppPreferences.getSearchHistoryOrder(context)) {
            case 1:
                orderby = "count_use";
                break;
            case 2:
                orderby = "url";
                break;
            default:
                orderby = "time_added";
                break;
        }

        // Запрос на получение истории поиска
        String sql = "SELECT url FROM ARTICLES WHERE typearticle='S' ORDER BY " + orderby + " DESC";

        // Выбираем данные
        SQLiteDatabase database = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = database.rawQuery(sql, null);

        // An empty history gives an empty list, with no clear or sort cards.
        if (cursor.moveToFirst()) {
            // Если что-то в истории есть, добавляем кнопки очистки и сортировки в самом начале
            result.add(new SearchHistoryItem(SearchHistoryItem.SearchMode.ModeClear));
            result.add(new SearchHistoryItem(SearchHistoryItem.SearchMode.ModeOrder));
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                result.add(new SearchHistoryItem(cursor.getString(0)));
                cursor.moveToNext();
            }
        }
        cursor.close();
        // Cleared on every load, unlike the bookmark and history loaders, which can be told to
        // keep their flag.
        changed = false;

        return result;

    }

    public static ListRow createRow(Context context, long id, PresenterSelector presenterSelector, ArrayList result) {
        // Uses height step 1 and no top padding.
        return createRow(context, id, presenterSelector, result, 1, 0);
    }

    public static ListRow createRow(Context context, long id, PresenterSelector presenterSelector, ArrayList result, int height_step, int up_padding) {
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(presenterSelector);
        listRowAdapter.addAll(0, result);
        return new AdaptiveRow(
                new HeaderItem(id, BaseApplication.formatHeader(context.getString(R.string.history_search))),
                listRowAdapter,
                height_step,
                up_padding
        );
    }

    public static boolean isChanged() {
        return changed;
    }

    public static void markChanged() {
        changed = true;
    }

    /**
     * Called from the receiver, which by default runs on the main thread; forceLoad starts a new
     * background load there.
     */
    public void reload() {
        forceLoad();
    }

}
