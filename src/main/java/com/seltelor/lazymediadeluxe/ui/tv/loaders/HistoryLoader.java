/*
 * Loads the viewing-history row from the local articles table on a background thread. loadItems
 * reads every history record newest first, turns torrent records into torrent cards and plain
 * records into movie cards, and puts a history action card at the front when asked and the history
 * is not empty. createRow wraps that list in a leanback row. A static flag shared by all instances
 * tracks whether the history changed: markChanged sets it, and loadItems clears it only when the
 * loader was built with resetChanged.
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

import com.seltelor.lazymediadeluxe.BaseApplication;
import com.seltelor.lazymediadeluxe.DatabaseHelper;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.ui.tv.cards.ActionItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.MovieItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.TorrentCardItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.TorrentRow;
import com.seltelor.lazymediadeluxe.ui.tv.classes.TorrentSource;
import com.seltelor.lazymediadeluxe.util.StringUtils;
import com.seltelor.mediaservices.ServerIds;

import java.util.ArrayList;

// Ассинхронный загрузчик строки истории
public class HistoryLoader extends AsyncTaskLoader {

    Context context;
    boolean showHeaderFlag;
    boolean resetChanged;

    /**
     * Static, so a change marked anywhere is seen by every HistoryLoader instance through
     * isChanged.
     */
    static boolean historyChanged = false;

    @Override
    public Object loadInBackground() {
        return loadItems();
    }

    /**
     * Shows the header card and clears the shared changed flag on each load.
     */
    public HistoryLoader(Context context) {
        this(context, true, true);
    }

    public HistoryLoader(Context context, boolean showHeader, boolean resetChanged)  {
        super(context);
        this.context = context;
        this.showHeaderFlag = showHeader;
        this.resetChanged = resetChanged;
    }

    public ArrayList loadItems() {

        ArrayList result = new ArrayList<>();

        // Запрос на получение статей из истории просмотров
        String sql = "SELECT id_server, title, desc, thumb, url, url_content, typefield FROM ARTICLES WHERE typearticle='V' ORDER BY time_added DESC";

        // Выбираем данные
        SQLiteDatabase database = DatabaseHelper.getInstance(context).getReadableDatabase();

        Cursor cursor = database.rawQuery(sql, null);

        // moveToFirst doubles as the emptiness check, so an empty history gets no header card and
        // the row stays empty.
        if (showHeaderFlag && cursor.moveToFirst()) {
            result.add(new ActionItem(ActionItem.ActionType.historyview));
        }
        // Rewinds to the first record; on an empty cursor isAfterLast is true and the loop is
        // skipped.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Column indexes: 0 id_server, 1 title, 2 desc, 3 thumb, 4 url, 5 url_content, 6
            // typefield. A null typefield would throw here, since switching on a null String
            // throws.
            switch (cursor.getString(6)) {
                case ("T"):
                    // The thumb column carries the torrent size, split into digits for this
                    // argument and letters for sizeUnit; url_content is the magnet link.
                    TorrentRow torrentRow = new TorrentRow(
                            context,
                            cursor.getString(1),
                            cursor.getString(2),
                            StringUtils.keepDigits(cursor.getString(3)),
                            cursor.getString(4),
                            TorrentSource.fromIndex(cursor.getInt(0))
                    );
                    torrentRow.sizeUnit = StringUtils.keepLetters(cursor.getString(3));
                    torrentRow.magnetLink = cursor.getString(5);
                    result.add(new TorrentCardItem(torrentRow));
                    break;
                case "":
                    result.add(new MovieItem(
                            ServerIds.ServerId.fromIndex(cursor.getInt(0)),
                            new Article(
                                    cursor.getString(4),
                                    cursor.getString(1),
                                    cursor.getString(2),
                                    cursor.getString(3)
                            ),
                            true
                    ));
                    break;
                // Records of any other type are left out of the row.
                default:
                    break;
            }
            cursor.moveToNext();
        }
        cursor.close();
        if (resetChanged) {
            historyChanged = false;
        }
        return result;

    }

    /**
     * The id becomes the header id, which ListRow.getId returns.
     */
    public static ListRow createRow(Context context, long id, PresenterSelector presenterSelector, ArrayList result) {
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(presenterSelector);
        listRowAdapter.addAll(0, result);
        return new ListRow(
                new HeaderItem(id, BaseApplication.formatHeader(context.getString(R.string.history))),
                listRowAdapter
        );
    }

    public static boolean isChanged() {
        return historyChanged;
    }

    public static void markChanged() {
        historyChanged = true;
    }

}
