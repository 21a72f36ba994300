/*
 * Loads the bookmarks row for the TV screens from the local articles table on a background thread.
 * loadInBackground calls loadItems, which turns each bookmark record into a torrent or movie card;
 * in folder mode, set through setFolder, it first adds navigation and subfolder cards. createRow
 * then wraps the returned list in a leanback row. A static flag shared by every instance records
 * whether bookmarks changed: markChanged sets it, loadItems clears it when resetChanged is true,
 * and callers read it through isChanged to decide whether to reload.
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
import com.seltelor.lazymediadeluxe.model.ItemType;
import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.model.media.FolderItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.ActionItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.FolderCardItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.MovieItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.TorrentCardItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.TorrentRow;
import com.seltelor.lazymediadeluxe.ui.tv.classes.TorrentSource;
import com.seltelor.lazymediadeluxe.util.StringUtils;
import com.seltelor.mediaservices.ServerIds;

import java.util.ArrayList;

// Ассинхронный загрузчик строки закладок
public class BookmarksLoader extends AsyncTaskLoader {

    Context context;
    /**
     * Id of the folder whose contents are listed in folder mode; 0 stands for the root level.
     */
    long folderId;
    boolean showHeader;
    boolean showFolders;
    boolean showHeaderFlag;
    boolean resetChanged;


    /**
     * Static, so one flag covers every BookmarksLoader instance and every screen that reads it.
     */
    static boolean bookmarksChanged = false;

    @Override
    public Object loadInBackground() {
        return loadItems();
    }

    /**
     * Shows the header card and clears the shared changed flag on each load.
     */
    public BookmarksLoader(Context context) {
        this(context, true, true);
    }

    public BookmarksLoader(Context context, boolean showHeader, boolean resetChanged)  {
        super(context);
        this.context = context;
        this.showHeaderFlag = showHeader;
        this.folderId = 0L;
        this.showFolders = false;
        // showHeader starts as passed to the constructor; setFolder changes it.
        this.showHeader = showHeader;
        this.resetChanged = resetChanged;
    }


    /**
     * folderId must not be null, because it is unboxed into a long field. cancelLoad before
     * forceLoad means a load still running for the previous folder does not deliver a result over
     * the new one.
     */
    public void setFolder(Long folderId, boolean showFolders, boolean showHeader) {
        this.folderId = folderId;
        this.showFolders = showFolders;
        this.showHeader = showHeader;
        cancelLoad();
        forceLoad();
    }

    /**
     * Result order is: the header card (if any), then root and up cards, then subfolders, then
     * bookmarks newest first. Without folder mode every non-folder bookmark is listed at once,
     * whatever its folder.
     */
    public ArrayList loadItems() {

        ArrayList result = new ArrayList<>();

        // Запрос на получение статей из закладок
        String sql = "SELECT id_server, title, desc, thumb, url, url_content, typefield FROM ARTICLES WHERE typearticle='B' AND typefield<>'F' ORDER BY time_added DESC";

        SQLiteDatabase database = DatabaseHelper.getInstance(context).getReadableDatabase();

        if (showFolders) {
            // Inside folder 7 whose parent is 3, the row starts with a root card and an up card to
            // 3. If the parent is 0, only the root card is added, since going up would lead to the
            // root anyway.
            if (folderId != 0) {
                sql = "SELECT id_server, title, desc, thumb, url, url_content, typefield FROM ARTICLES WHERE typearticle='B' AND typefield<>'F' AND folder_parent=" + folderId + " ORDER BY time_added DESC";
                result.add(new FolderCardItem(new FolderItem(0L), ItemType.Kind.FOLDER_ROOT_FULL));
                Long parentFolder = DatabaseHelper.getInstance(context).getFolderParent(folderId);
                if (parentFolder != 0L) {
                    result.add(new FolderCardItem(new FolderItem(parentFolder.longValue()), ItemType.Kind.FOLDER_UP_FULL));
                }
            } else {
                // At the root, bookmarks whose folder_parent is 0, empty or null are all treated
                // as unfiled, so they appear here.
                sql = "SELECT id_server, title, desc, thumb, url, url_content, typefield FROM articles WHERE typearticle='B' AND typefield<>'F' AND (folder_parent=0 OR folder_parent='' OR folder_parent is null) ORDER BY time_added DESC";
            }

            // Folder records are rows with typefield 'F'; their _id becomes the FolderItem id and
            // the title its name, sorted by title descending.
            Cursor folders = database.rawQuery("SELECT _id, title FROM articles WHERE typearticle='B' AND typefield='F' AND folder_parent=" + folderId + " ORDER BY title DESC", null);
            if (folders.moveToFirst()) {
                folders.moveToFirst();
                while (!folders.isAfterLast()) {
                    result.add(new FolderCardItem(new FolderItem(
                            folders.getString(1),
                            null,
                            folders.getLong(0)
                    ), ItemType.Kind.FOLDER_FULL));
                    folders.moveToNext();
                }
            }
            folders.close();
        }

        // Column indexes used below: 0 id_server, 1 title, 2 desc, 3 thumb, 4 url, 5 url_content,
        // 6 typefield.
        Cursor cursor = database.rawQuery(sql, null);
        // On an empty cursor, isAfterLast is already true, so the loop adds nothing.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // typefield must not be null here, because switching on a null String throws
            // NullPointerException.
            switch (cursor.getString(6)) {
                case ("T"):
                    // For torrents the thumb column holds the size: keepDigits gives the value
                    // passed here and keepLetters gives sizeUnit. id_server is read as a
                    // TorrentSource index and url_content as the magnet link.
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
                    // An empty typefield marks an ordinary article; id_server is read as a
                    // ServerId index.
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
                // Any other typefield is skipped, so an unknown type never produces a card.
                default:
                    break;
            }
            cursor.moveToNext();
        }
        cursor.close();

        // The size check also counts folder cards, so a folder with no bookmarks still gets the
        // header card. Insertion at index 0 puts it ahead of the folder cards.
        if (showHeader && result.size() > 0) {
            result.add(0, new ActionItem(ActionItem.ActionType.bookmarks));
        }

        // A loader built with resetChanged false can load without clearing the flag, so other
        // screens still see the change.
        if (resetChanged) {
            bookmarksChanged = false;
        }
        return result;
    }

    /**
     * The id becomes the header id, which ListRow.getId returns, so rows can be matched by it
     * later.
     */
    public static ListRow createRow(Context context, long id, PresenterSelector presenterSelector, ArrayList result) {
        // Закладки
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(presenterSelector);
        listRowAdapter.addAll(0, result);
        return new ListRow(
                new HeaderItem(id, BaseApplication.formatHeader(context.getString(R.string.bookmarks))),
                listRowAdapter
        );
    }


    public static boolean isChanged() {
        return bookmarksChanged;
    }

    public static void markChanged() {
        bookmarksChanged = true;
    }
}
