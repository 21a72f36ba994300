/*
 * SQLite storage for the app, with one shared helper built on the application context by
 * getInstance. The articles table holds bookmark items, bookmark folders, viewed items and search
 * queries, told apart by a one-letter typearticle value. The settings table is the key/value store
 * that AppPreferences reads and writes. Lists, profiles and names tables are also created. Article
 * writes first call markChanged on BookmarksLoader, HistoryLoader or SearchHistoryLoader, then go
 * through upsertArticle. That method raises a use counter when the same type and article URL
 * already exist, and inserts a row only otherwise. Folders form a tree through folder_parent,
 * where 0 stands for the root.
 */
package com.seltelor.lazymediadeluxe;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Pair;

import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.ui.tv.cards.SearchHistoryItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.TorrentRow;
import com.seltelor.lazymediadeluxe.ui.tv.loaders.BookmarksLoader;
import com.seltelor.lazymediadeluxe.ui.tv.loaders.HistoryLoader;
import com.seltelor.lazymediadeluxe.ui.tv.loaders.SearchHistoryLoader;

/**
 * The column name "_id" is written out literally in the SQL below rather than taken from
 * BaseColumns.
 */
public class DatabaseHelper extends SQLiteOpenHelper implements BaseColumns {

    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static DatabaseHelper instance;

    /**
     * synchronized, so threads racing on first use still get one helper. Storing the application
     * context keeps a helper from holding on to an Activity.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Opens "data.db" at schema version 3. Raising that number makes SQLiteOpenHelper call
     * onUpgrade on existing installs.
     */
    public DatabaseHelper(Context context) {
        super(context, "data.db", null, 3);
    }

    // Вызывается при создании базы данных
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only a brand-new database gets the default root folders and lists; onUpgrade does not
        // call insertDefaults.
        insertDefaults(db);
    }

    /**
     * createTables must run first because onCreate hands over an empty database. The three rows
     * use typearticle 'B' and typefield 'F', the same shape addFolder writes. folder_parent falls
     * back to its default 0, so they appear as root-level folders.
     */
    public void insertDefaults(SQLiteDatabase db) {
        createTables(db);
        // Titles come from the application context, so the first two folder names follow the
        // device language at the moment the database is created.
        Context context = BaseApplication.getAppContext();

        db.execSQL("INSERT INTO " + TABLE_ARTICLES + "(" + ARTICLE_TYPEARTICLE + ", " + ARTICLE_TYPEFIELD + ", "+ ARTICLE_TITLE + ") VALUES ('B','F','"+context.getString(R.string.video_films)+"')");
        db.execSQL("INSERT INTO " + TABLE_ARTICLES + "(" + ARTICLE_TYPEARTICLE + ", " + ARTICLE_TYPEFIELD + ", "+ ARTICLE_TITLE + ") VALUES ('B','F','"+context.getString(R.string.video_serials)+"')");
        // Unlike the first two, this folder title is a fixed literal, not a resource string.
        db.execSQL("INSERT INTO " + TABLE_ARTICLES + "(" + ARTICLE_TYPEARTICLE + ", " + ARTICLE_TYPEFIELD + ", "+ ARTICLE_TITLE + ") VALUES ('B','F','Torrents')");

        // Списки типа pages
        db.execSQL("INSERT INTO " + TABLE_LISTS + " (" + LIST_NAME + "," + LIST_TYPE + "," + LIST_VALUES + ") VALUES " +
                "('MOVIES','pages','101,201,301,401,501,702')");
        // Creates a second row of list type 'pages', like the one above, with its own
        // comma-separated values.
        db.execSQL("INSERT INTO " + TABLE_LISTS + " (" + LIST_NAME + "," + LIST_TYPE + "," + LIST_VALUES + ") VALUES " +
                "('SERIALS','pages','102,202,302,402,502,703')");
    }

    // Вызывается при увеличении версии базы данных
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every CREATE in createTables uses IF NOT EXISTS, so existing tables and their rows are
        // kept and only missing tables or indexes are added. addColumns then adds columns that
        // older articles tables may lack.
        createTables(db);
        addColumns(db);
    }

    /**
     * Does nothing extra when the database opens.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
    }

    /**
     * Each ALTER goes through execSafely. On a database where createTables has just built
     * articles, both columns already exist and SQLite raises a duplicate-column error. Catching it
     * lets the upgrade carry on.
     */
    public void addColumns(SQLiteDatabase db) {
        // Добавить новые колонки.
        execSafely(db, "ALTER TABLE " + TABLE_ARTICLES + " ADD COLUMN " + ARTICLE_FOLDER_PARENT + " INTEGER");
        execSafely(db, "ALTER TABLE " + TABLE_ARTICLES + " ADD COLUMN " + ARTICLE_URL_CONTENT + " STRING");
    }

    /**
     * Any exception is printed and dropped, so the caller cannot tell whether the statement ran.
     */
    public void execSafely(SQLiteDatabase db, String statement) {
        try {
            db.execSQL(statement);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every statement uses IF NOT EXISTS, so running this again, from onCreate or onUpgrade,
     * leaves existing tables, indexes and rows as they are.
     */
    private void createTables(SQLiteDatabase db) {

        // NAMES
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "%s INTEGER DEFAULT 0," +      // ProfileId
                        "%s TEXT DEFAULT ''," +        // TypeField
                        "%s INTEGER DEFAULT 0" +       // Name
                        ")",
                TABLE_NAMES, NAMES_PROFILE_ID, NAMES_TYPEFIELD, NAMES_NAME));
        // Two separate single-column indexes on names, one for the name column and one for
        // typefield.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_" + TABLE_NAMES + "_" + NAMES_NAME + " ON " + TABLE_NAMES + "(" + NAMES_NAME + ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_" + TABLE_NAMES + "_" + NAMES_TYPEFIELD + " ON " + TABLE_NAMES + "(" + NAMES_TYPEFIELD + ")");

        // ARTICLES
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "%s INTEGER DEFAULT 0," +      // ProfileId
                        "%s TEXT DEFAULT ''," +        // TypeArticle
                        "%s TEXT DEFAULT ''," +        // TypeField
                        "%s INTEGER DEFAULT 0," +       // Id Server
                        "%s TEXT DEFAULT ''," +         // Title
                        "%s TEXT DEFAULT ''," +         // Desc
                        "%s TEXT DEFAULT ''," +         // ThumbUrl
                        "%s TEXT DEFAULT ''," +         // ArticleUrl
                        "%s TEXT DEFAULT ''," +         // ContentUrl
                        "%s INTEGER DEFAULT 0," +       // TimeAdded
                        "%s INTEGER DEFAULT 0," +       // CountUse
                        "%s INTEGER DEFAULT 0," +       // OrderList
                        "%s INTEGER DEFAULT 0" +        // FolderParent

                        ")",
                TABLE_ARTICLES,
                                ARTICLE_PROFILE_ID,
                                ARTICLE_TYPEARTICLE,
                                ARTICLE_TYPEFIELD,
                                ARTICLE_ID_SERVER,
                                ARTICLE_TITLE,
                                ARTICLE_DESC,
                                ARTICLE_THUMB_URL,
                                ARTICLE_ARTICLE_URL,
                                ARTICLE_URL_CONTENT,
                                ARTICLE_TIME_ADDED,
                                ARTICLE_COUNT_USE,
                                ARTICLE_ORDER_LIST,
                                ARTICLE_FOLDER_PARENT
        ));
        // findArticle, hasArticleUrl and the delete methods all filter articles on typearticle.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_" + TABLE_ARTICLES + "_typearticles ON " + TABLE_ARTICLES + "(" + ARTICLE_TYPEARTICLE + ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_" + TABLE_ARTICLES + "_timeadded ON " + TABLE_ARTICLES + "(" + ARTICLE_TIME_ADDED + ")");

        // LISTS
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "%s INTEGER DEFAULT 0," + // ProfileId
                        "%s TEXT DEFAULT ''," +         // Тип списка
                        "%s TEXT DEFAULT ''," +         // Имя списка
                        "%s TEXT DEFAULT ''," +         // Элементы через запятую
                        "%s INTEGER DEFAULT 0" +         // Порядок элементов
                        ")",
                TABLE_LISTS,
                TABLE_LISTS_COLUMN_PROFILE_ID,
                LIST_TYPE,
                LIST_NAME,
                LIST_VALUES,
                LIST_ORDER
        ));


        // PROFILES
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "%s TEXT DEFAULT ''," +         // Имя
                        "%s INTEGER DEFAULT 0," +       // Родительский контроль
                        "%s TEXT DEFAULT ''," +         // Passport
                        "%s INTEGER DEFAULT 0" +        // Тип
                        ")",
                TABLE_PROFILES,
                PROFILE_NAME,
                PROFILE_PARENTAL,
                PROFILE_PASSPORT,
                PROFILE_TYPE
        ));

        // SETTINGS
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "%s TEXT DEFAULT ''," +         // Key
                        "%s INTEGER DEFAULT 0," +       // ProfileId
                        "%s TEXT DEFAULT ''," +         // ValueString
                        "%s INTEGER DEFAULT 0" +        // ValueLong
                        ")",
                TABLE_SETTINGS,
                SETTING_KEY,
                SETTING_PROFILE_ID,
                SETTING_VALUE_STRING,
                SETTING_VALUE_LONG
        ));
        // The index is not unique. Keeping one row per key depends on setSetting checking
        // hasSetting before it inserts.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_" + TABLE_SETTINGS + "_" + SETTING_KEY + " ON " + TABLE_SETTINGS + " (" + SETTING_KEY + ")");

    }

    private static final String TABLE_ARTICLES = "articles";
    private static final String ARTICLE_PROFILE_ID = "profile_id"; // ProfileId
    private static final String ARTICLE_TYPEARTICLE = "typearticle"; // B - Bookmark, V - Video, S - Search
    private static final String ARTICLE_TYPEFIELD = "typefield";
    private static final String ARTICLE_ID_SERVER = "id_server"; // Id сервера
    private static final String ARTICLE_TITLE = "title";
    private static final String ARTICLE_DESC = "desc";
    private static final String ARTICLE_THUMB_URL = "thumb";
    /**
     * Together with typearticle this is the identity of an article row: upsertArticle,
     * deleteArticle and hasArticleUrl all match on the pair. removeSearch matches query text
     * against it.
     */
    private static final String ARTICLE_ARTICLE_URL = "url";
    private static final String ARTICLE_URL_CONTENT = "url_content";
    private static final String ARTICLE_TIME_ADDED = "time_added";
    private static final String ARTICLE_COUNT_USE = "count_use";
    private static final String ARTICLE_ORDER_LIST = "order_list";
    /**
     * Id of the containing folder row, with 0 meaning the root. History and search rows are
     * inserted with 0.
     */
    private static final String ARTICLE_FOLDER_PARENT = "folder_parent";

    private static final String TABLE_LISTS = "lists";
    private static final String TABLE_LISTS_COLUMN_PROFILE_ID = "profile_id"; // ProfileId
    private static final String LIST_NAME = "name";
    private static final String LIST_TYPE = "type";
    private static final String LIST_VALUES = "list_values";
    /**
     * Same column name as ARTICLE_ORDER_LIST, but in the lists table.
     */
    private static final String LIST_ORDER = "order_list";

    private static final String TABLE_PROFILES = "profiles";
    private static final String PROFILE_NAME = "name"; // Имя профиля.
    private static final String PROFILE_PARENTAL = "parental_control"; // Родительский контроль
    private static final String PROFILE_PASSPORT = "passport";
    private static final String PROFILE_TYPE = "type";

    private static final String TABLE_SETTINGS = "settings";
    private static final String SETTING_KEY = "key";
    private static final String SETTING_PROFILE_ID = "profile_id"; // ProfileId
    private static final String SETTING_VALUE_STRING = "value_string"; // Значение
    private static final String SETTING_VALUE_LONG  = "value_long"; // Значение

    private static final String TABLE_NAMES = "names";
    private static final String NAMES_PROFILE_ID = "profile_id"; // ProfileId
    private static final String NAMES_TYPEFIELD = "typefield";
    private static final String NAMES_NAME = "name";

    /**
     * Returns the BaseApplication context rather than the one passed to the constructor. The
     * methods below use it to fetch the singleton and its databases.
     */
    public Context getContext() {
        return BaseApplication.getAppContext();
    }

    /**
     * Stored as a 'B'/'T' row under folder id, with the tracker ordinal as id_server and the
     * magnet link as content URL. The fourth Article argument joins size and unit, e.g. 1.4 and
     * "GB" give "1.4GB". If this page URL is already a 'B' row, only its counter rises and its
     * folder stays the same.
     */
    public void addTorrentToFolder(TorrentRow torrent, long id) {
        BookmarksLoader.markChanged();
        Article article = new Article(torrent.pageUrl, torrent.title, torrent.subtitle, torrent.size + torrent.sizeUnit);
        article.setContentUrl(torrent.magnetLink);
        upsertArticle(torrent.tracker.ordinal(), "B", "T", id, article);
    }

    /**
     * Same upsert rule as addTorrentToFolder: a bookmark whose URL already exists is not moved to
     * folderParent.
     */
    public void addArticle(int id_server, String type, long folderParent, Article article) {
        BookmarksLoader.markChanged();
        upsertArticle(id_server, "B", type, folderParent, article);
    }

    /**
     * Viewed torrent rows go in as 'V'/'T' with folder_parent 0.
     */
    public void addVideoItem(TorrentRow row) {
        HistoryLoader.markChanged();
        Article article = new Article(row.pageUrl, row.title, row.subtitle, row.size + row.sizeUnit);
        article.setContentUrl(row.magnetLink);
        upsertArticle(row.tracker.ordinal(), "V", "T", 0, article);
    }

    /**
     * Same as addVideoItem, but with an empty typefield and the caller's server id.
     */
    public void addVideo(int id_server, Article item) {
        HistoryLoader.markChanged();
        upsertArticle(id_server, "V", "", 0, item);
    }

    /**
     * Null or empty text is ignored. Repeating a query raises its count_use instead of adding a
     * second row.
     */
    public void addSearch(String text) {
        if (!TextUtils.isEmpty(text)) {
            SearchHistoryLoader.markChanged();
            upsertArticle(0, "S", "", 0, new Article(text, "", "", ""));
        }
    }

    /**
     * Inserts directly instead of using upsertArticle, so several folders may share a title and
     * parent. count_use and the URL columns keep their column defaults.
     */
    public void addFolder(long parent, String title) {
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = DatabaseHelper.getInstance(getContext()).getWritableDatabase();

        cv.put(ARTICLE_TYPEARTICLE, "B");
        cv.put(ARTICLE_TYPEFIELD, "F");
        cv.put(ARTICLE_TITLE, title);
        cv.put(ARTICLE_TIME_ADDED, System.currentTimeMillis());
        cv.put(ARTICLE_FOLDER_PARENT, parent);

        db.insert(TABLE_ARTICLES, null, cv);
    }

    /**
     * Matches only on _id, so any article row with that id gets the new title, whatever its type.
     */
    public void renameFolder(long id, String newTitle) {
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = DatabaseHelper.getInstance(getContext()).getWritableDatabase();
        cv.put(ARTICLE_TITLE, newTitle);
        db.update(TABLE_ARTICLES, cv, "_id=" + id, null);
    }

    /**
     * Counts every row with this parent, of any type, folders and items together. For folder 0
     * that includes root folders, and also all history and search rows, since they are stored with
     * parent 0.
     */
    public int countFolderItems(long folder) {
        int result;
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT count(*)" +
                        " FROM " + TABLE_ARTICLES +
                        " WHERE " + ARTICLE_FOLDER_PARENT + "=" + folder,
                null);

        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        } else result = 0;

        cursor.close();
        return result;
    }

    /**
     * Returns 0 both when no row has this id and when its folder_parent is NULL, because
     * Cursor.getLong reads NULL as 0.
     */
    public long getFolderParent(long folder) {
        long result;
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT " + ARTICLE_FOLDER_PARENT + " FROM " + TABLE_ARTICLES +
                        " WHERE _id=" + folder,
                null);

        if (cursor.moveToFirst()) {
            result = cursor.getLong(0);
        } else result = 0;

        cursor.close();
        return result;
    }

    /**
     * Walks up the parent chain, putting each title in front. For folder 7 "Action" with parent 2
     * "Films" under the root: the first pass gives "Action", the second gives "Films/Action", then
     * folder 0 stops the loop. Folder 0, or an id with no row (empty title, parent 0), gives "[ .
     * ]".
     */
    public String getFolderPath(Context context, long folder) {
        String result = "";
        while (folder!=0) {
            result = getTitle(folder)
                    + (!TextUtils.isEmpty(result) ? "/" : "")
                    + result;
            folder = getFolderParent(folder);
        }
        if (TextUtils.isEmpty(result)) result = "[ . ]";

        return result;
    }

    /**
     * Returns "" when no row has this id.
     */
    public String getTitle(long folder) {
        String result;
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT " + ARTICLE_TITLE + " FROM " + TABLE_ARTICLES +
                        " WHERE _id=" + folder,
                null);

        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        } else result = "";

        cursor.close();
        return result;
    }

    /**
     * True for 0 and for any id with no row. Any existing row counts as present, even one that is
     * not a folder.
     */
    public boolean isRootOrMissing(long folder) {
        boolean result = (folder==0);
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT _id FROM " + TABLE_ARTICLES +
                        " WHERE _id=" + folder,
                null);
        if (!cursor.moveToFirst()) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Depth first: each child folder is deleted by a recursive call before this folder's row and
     * its direct child rows are removed. The cursor is closed before those deletes run. Passing 0
     * removes every row whose folder_parent is 0, history and search rows included.
     */
    public void deleteFolder(long folder) {
        BookmarksLoader.markChanged();
        // Удаляем все вложенные папки
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT _id" +
                        " FROM " + TABLE_ARTICLES +
                        " WHERE " + ARTICLE_TYPEARTICLE + "='B'" +
                        " AND " + ARTICLE_TYPEFIELD + "='F'" +
                        " AND " + ARTICLE_FOLDER_PARENT + "=" + folder,
                null);

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            deleteFolder(cursor.getLong(0));
            cursor.moveToNext();
        }
        cursor.close();
        // Удаляем текущую папку
        getReadableDatabase().execSQL("DELETE FROM " + TABLE_ARTICLES +
                " WHERE _id=" + folder
        );
        // Удаляем файлы в текущей папке
        getReadableDatabase().execSQL("DELETE FROM " + TABLE_ARTICLES +
                " WHERE " + ARTICLE_FOLDER_PARENT + "=" + folder
        );
    }

    /**
     * The lookup uses only type and article URL; typefield, id_server and folderParent play no
     * part in matching. On a hit only count_use changes, e.g. 2 becomes 3, and title, folder and
     * time_added stay as they were.
     */
    private void upsertArticle(int id_server, String type, String typefield, long folderParent, Article item) {
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = DatabaseHelper.getInstance(getContext()).getWritableDatabase();
        Pair<Long, Integer> pair = findArticle(type, item.getArticleUrl());
        if (pair!=null) {
            // Обновляем
            cv.put(ARTICLE_COUNT_USE, pair.second+1);
            db.update(TABLE_ARTICLES, cv, "_id=" + pair.first, null);
        } else {
            // Добавляем
            cv.put(ARTICLE_TYPEARTICLE, type);
            cv.put(ARTICLE_TYPEFIELD, typefield);
            cv.put(ARTICLE_ID_SERVER, id_server);
            cv.put(ARTICLE_FOLDER_PARENT, folderParent);

            if (item!=null) {
                cv.put(ARTICLE_TITLE, item.getTitle());
                cv.put(ARTICLE_DESC, item.getDescription());
                cv.put(ARTICLE_THUMB_URL, item.getThumbUrl());
                cv.put(ARTICLE_ARTICLE_URL, item.getArticleUrl());
                cv.put(ARTICLE_URL_CONTENT, item.getContentUrl());
            }
            // Set only on insert, so re-adding an existing article does not refresh its time.
            cv.put(ARTICLE_TIME_ADDED, System.currentTimeMillis());
            db.insert(TABLE_ARTICLES, null, cv);
        }
    }

    /**
     * Only the page URL matters to deleteArticle, so the other Article fields are left empty.
     */
    public void removeBookmark(TorrentRow torrent) {
        removeBookmarkItem(new Article(torrent.pageUrl, "", "", ""));
    }

    /**
     * Removes every 'B' row with this URL, in whatever folder it sits.
     */
    public void removeBookmarkItem(Article item) {
        BookmarksLoader.markChanged();
        deleteArticle("B", item);
    }


    public void removeVideo(TorrentRow torrent) {
        removeVideoItem(new Article(torrent.pageUrl, "", "", ""));
    }

    public void removeVideoItem(Article item) {
        HistoryLoader.markChanged();
        deleteArticle("V", item);
    }

    /**
     * The type and URL are bound as arguments. Every row matching both is deleted, not just the
     * first.
     */
    private void deleteArticle(String type, Article item) {
        HistoryLoader.markChanged();
        DatabaseHelper db = DatabaseHelper.getInstance(getContext());
        SQLiteDatabase sqldb = db.getWritableDatabase();
        sqldb.delete(TABLE_ARTICLES, ARTICLE_TYPEARTICLE + "=? AND " + ARTICLE_ARTICLE_URL + "=?",
                new String[] {
                        type, item.getArticleUrl()
                });
    }

    /**
     * Deletes every 'S' row in one statement.
     */
    public void clearSearchHistory() {
        SearchHistoryLoader.markChanged();
        DatabaseHelper db = DatabaseHelper.getInstance(getContext());
        SQLiteDatabase sqldb = db.getWritableDatabase();

        sqldb.delete(TABLE_ARTICLES, ARTICLE_TYPEARTICLE + "=?",
                new String[] {
                        "S"
                });
    }

    /**
     * The query text is matched against the article URL column, where addSearch stored it.
     */
    public void removeSearch(SearchHistoryItem item) {
        SearchHistoryLoader.markChanged();
        DatabaseHelper db = DatabaseHelper.getInstance(getContext());
        SQLiteDatabase sqldb = db.getWritableDatabase();
        sqldb.delete(TABLE_ARTICLES, ARTICLE_TYPEARTICLE + "=? AND " + ARTICLE_ARTICLE_URL + "=?",
                new String[] {
                        "S", item.getQuery()
                });
    }

    public boolean hasBookmark(String articleUrl) {
        return hasArticleUrl("B", articleUrl);
    }

    public boolean hasVideo(String articleUrl) {
        return hasArticleUrl("V", articleUrl);
    }

    /**
     * A null or empty URL returns false without touching the database.
     */
    public boolean hasArticleUrl(String type, String articleUrl) {
        boolean result = false;
        if (!TextUtils.isEmpty(articleUrl)) {
            DatabaseHelper db = DatabaseHelper.getInstance(getContext());
            SQLiteDatabase sqliteDB = db.getReadableDatabase();

            Cursor cursor = sqliteDB.rawQuery(
                    "SELECT count()" +
                            " FROM " + TABLE_ARTICLES +
                            " WHERE " + ARTICLE_TYPEARTICLE + "=?" +
                            " AND " + ARTICLE_ARTICLE_URL + "=?",
                    new String[] {type, articleUrl});

            if (cursor.moveToFirst()) {
                result = (cursor.getInt(0)>0);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Returns the _id and count_use of the first matching row, or null when none match.
     */
    public Pair<Long,Integer> findArticle(String type, String articleUrl) {
        Pair<Long,Integer> result = null;
        DatabaseHelper db = DatabaseHelper.getInstance(getContext());
        SQLiteDatabase sqliteDB = db.getReadableDatabase();

        Cursor cursor = sqliteDB.rawQuery(
                "SELECT _id, " + ARTICLE_COUNT_USE +
                        " FROM " + TABLE_ARTICLES +
                        " WHERE " + ARTICLE_TYPEARTICLE + "=?" +
                        " AND " + ARTICLE_ARTICLE_URL + "=?",
                new String[] {type, articleUrl});

        if (cursor.moveToFirst()) {
            result = Pair.create(cursor.getLong(0), cursor.getInt(1));
        }
        cursor.close();

        return result;
    }

    /**
     * Both value columns are written every time, so a string write leaves long 0 and a numeric
     * write leaves string "". Existence is checked first, so an existing key is updated in place
     * instead of gaining a second row.
     */
    public void setSetting(String key, String value, Long valueLong) {
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = DatabaseHelper.getInstance(getContext()).getWritableDatabase();

        cv.put(SETTING_VALUE_STRING, value);
        cv.put(SETTING_VALUE_LONG, valueLong);
        if (hasSetting(key)) {
            db.update(TABLE_SETTINGS, cv, SETTING_KEY + "=?", new String[] {String.valueOf(key)});
        } else {
            cv.put(SETTING_KEY, key);
            db.insert(TABLE_SETTINGS, null, cv);
        }
    }

    /**
     * Returns null when the key has no row. Cursor.getString gives null and getLong gives 0 for
     * NULL column values.
     */
    public Pair<String,Long> getSetting(String key) {
        Pair<String,Long> result = null;

        DatabaseHelper db = DatabaseHelper.getInstance(getContext());
        SQLiteDatabase sqliteDB = db.getReadableDatabase();

        Cursor cursor = sqliteDB.rawQuery("SELECT " + SETTING_VALUE_STRING + ", " + SETTING_VALUE_LONG +
                " FROM " + TABLE_SETTINGS +
                " WHERE " + SETTING_KEY + "=?", new String[] {String.valueOf(key)});
        if (cursor.moveToFirst()) {
            result = Pair.create(cursor.getString(0), cursor.getLong(1));
        }
        cursor.close();

        return result;
    }

    /**
     * Selects only the key column, because existence is all that matters here.
     */
    public boolean hasSetting(String key) {
        boolean result = false;
        DatabaseHelper db = DatabaseHelper.getInstance(getContext());
        SQLiteDatabase sqliteDB = db.getReadableDatabase();

        Cursor cursor = sqliteDB.rawQuery("SELECT " + SETTING_KEY +
                " FROM " + TABLE_SETTINGS +
                " WHERE " + SETTING_KEY + "=?", new String[] {String.valueOf(key)});
        if (cursor.moveToFirst()) {
            result = true;
        }
        cursor.close();

        return result;
    }

    /**
     * The key is passed as a bind argument. A key with no row leaves the table unchanged.
     */
    public void deleteSetting(String key) {
        DatabaseHelper db = DatabaseHelper.getInstance(getContext());
        SQLiteDatabase sqliteDB = db.getReadableDatabase();

        sqliteDB.execSQL("DELETE FROM " + TABLE_SETTINGS +
                " WHERE " + SETTING_KEY + "=?", new Object[] {String.valueOf(key)});
    }
}
