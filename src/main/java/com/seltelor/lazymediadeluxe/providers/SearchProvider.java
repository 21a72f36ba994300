/*
 * Supplies global search suggestions from every enabled media server. The search framework calls
 * query with the typed text, and addSuggestions asks each enabled server in turn, building that
 * server's search parser by reflection. It adds up to five rows per server to a MatrixCursor. The
 * provider is read-only: it keeps no state between calls, and insert, update and delete always
 * throw.
 */
package com.seltelor.lazymediadeluxe.providers;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.model.base.BaseParser;
import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.content.ListConfig;
import com.seltelor.lazymediadeluxe.content.Server;
import com.seltelor.lazymediadeluxe.ui.tv.cards.MovieItem;
import com.seltelor.lazymediadeluxe.ui.tv.classes.ListController;
import com.seltelor.lazymediadeluxe.util.RxHttpClient;
import com.seltelor.mediaservices.Services;

import java.util.ArrayList;

public class SearchProvider extends ContentProvider {

    @Override
    public String getType(Uri uri) {
        // Every URI gets the search-suggestion MIME type, because this provider serves nothing
        // else.
        return SearchManager.SUGGEST_MIME_TYPE;
    }

    // Content provider overrides
    @Override
    public boolean onCreate() {
        // No setup is needed, since each query builds its own HTTP client and parsers, so startup
        // just reports success.
        return true;
    }

    // Required
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    // Required
    @Override
    public int update(Uri uri, ContentValues v, String s, String[] sa) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    // Required
    @Override
    public int delete(Uri uri, String s, String[] sa) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    // Required
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // The search framework passes the typed text as the first selection argument, so the array
        // must hold at least one entry.
        String q = selectionArgs[0];

        MatrixCursor cursor = new MatrixCursor(SUGGEST_COLUMNS);
        // The cursor is filled by contacting every enabled server before it is returned, so the
        // caller waits for all of them.
        addSuggestions(q, cursor);
        return cursor;
    }

    /**
     * Declares seven columns, but rows fill only title, subtitle, image and intent data; the other
     * columns stay null in every row.
     */
    private static final String[] SUGGEST_COLUMNS = new String[]{
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_CONTENT_TYPE,
            SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR,
            SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_DURATION,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA
    };

    private void addSuggestions(String query, MatrixCursor cursor) {
        // One client is shared by every server's parser during this query.
        RxHttpClient client = new RxHttpClient();
        for (Server server : Services.getAvailableServers()) {
            if (AppPreferences.isGlobalServiceSearchEnabled(getContext(), server.getSourceTypeOrdinal())) {
                ListConfig config = server.getConfig();
                // Each server's list config maps the search list type to a parser class, which
                // must have a public constructor taking an RxHttpClient.
                Class clazz = config.getClass(ListController.ListType.search);
                try {
                    BaseParser parser = (BaseParser) clazz.getDeclaredConstructor(new Class[]{RxHttpClient.class}).newInstance(new Object[]{client});
                    ArrayList<Article> result = parser.parseBaseSearchList(config.buildUrl(query, server.getParams()));
                    if (result != null) {
                        int i = 0;
                        for (Article a : result) {
                            // The result is copied into a fresh Article with only URL, title,
                            // description and thumbnail, then wrapped with the server's source
                            // type so it can be serialized.
                            MovieItem item = new MovieItem(server.getSourceType(), new Article(a.getArticleUrl(), a.getTitle(), a.getDescription(), a.getThumbUrl()));
                            MatrixCursor.RowBuilder builder = cursor.newRow();
                            builder.add(SearchManager.SUGGEST_COLUMN_TEXT_1, a.getTitle());
                            // The serialized item becomes the suggestion's intent data, so whoever
                            // handles the click must rebuild the item from this string.
                            builder.add(SearchManager.SUGGEST_COLUMN_INTENT_DATA, item.serialize());
                            builder.add(SearchManager.SUGGEST_COLUMN_TEXT_2, server.getTitle(getContext()));
                            builder.add(SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE, a.getThumbUrl());
                            i++;
                            // This caps each server at five rows; for example, a server returning
                            // eight results adds results one to five and skips the rest.
                            if (i >= 5) break;
                        }
                    }
                } catch (Exception e) {
                    // A failing server is only logged, so the loop still goes on to the next
                    // server and its rows still reach the cursor.
                    e.printStackTrace();
                }
            }
        }
    }
}
