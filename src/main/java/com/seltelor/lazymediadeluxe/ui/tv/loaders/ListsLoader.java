/*
 * Builds a row of launchable app cards, either every launchable app or a named list stored in the
 * database. The constructor reads the list's name and comma-separated package names;
 * loadInBackground then asks LaunchableAppLister for all apps or for those packages only.
 * createListRow wraps the cards in an AdaptiveRow titled with listName.
 */
package com.seltelor.lazymediadeluxe.ui.tv.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.PresenterSelector;

import com.seltelor.lazymediadeluxe.DatabaseHelper;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.ui.tv.cards.AppCardItem;
import com.seltelor.lazymediadeluxe.ui.tv.classes.AdaptiveRow;
import com.seltelor.lazymediadeluxe.util.LaunchableAppLister;
import com.seltelor.lazymediadeluxe.util.StringUtils;

import java.util.ArrayList;

// Ассинхронный загрузчик строки
public class ListsLoader extends AsyncTaskLoader {

    Context context;

    /**
     * Public, so the caller can pass it as the title to createListRow.
     */
    public String listName;

    Long listId;
    String listValues;


    @Override
    public Object loadInBackground() {
        return loadItems();
    }


    /**
     * Runs a database query on the calling thread, before any background load. If the id is not
     * found, the default name stays and listValues stays empty.
     */
    public ListsLoader(Context context, long list_id)  {
        super(context);
        this.context = context;
        listId = list_id;
        listName = context.getString(R.string.applications);
        listValues = "";
        // Id 0 means the built-in list of all apps, so no lookup is needed.
        if (listId > 0) {
            SQLiteDatabase database = DatabaseHelper.getInstance(context).getReadableDatabase();
            Cursor cursor = database.rawQuery("SELECT name, list_values FROM lists WHERE _id=" + listId + " ORDER BY order_list", null);
            if (cursor.moveToFirst()) {
                listName = cursor.getString(0);
                listValues = cursor.getString(1);
            }
            cursor.close();
        }
    }

    public ArrayList loadItems() {
        return queryItems();
    }


    /**
     * Unlike the other loaders, the title is used as given, without formatHeader. 2 and 15 fill
     * the slots that SearchHistoryLoader.createRow names height_step and up_padding.
     */
    public static ListRow createListRow(long id, PresenterSelector presenterSelector, String title, ArrayList result) {
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(presenterSelector);
        listRowAdapter.addAll(0, result);
        return new AdaptiveRow(
                new HeaderItem(id, title),
                listRowAdapter,
                2,
                15
        );
    }

    /**
     * listId 0 lists every launchable app; any other id keeps only the packages named in
     * listValues, split on commas.
     */
    private ArrayList<AppCardItem> queryItems() {
        // Выбираем все приложения
        LaunchableAppLister launchableAppLister = new LaunchableAppLister(context);
        if (listId == 0) {
            return launchableAppLister.toLaunchableItems(launchableAppLister.getLaunchableApps());
        }
        return launchableAppLister.toLaunchableItems(launchableAppLister.filterByPackageNames(StringUtils.splitToSet(listValues, ",")));
    }

}
