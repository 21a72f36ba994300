/*
 * Builds the home screen as rows of cards, each filled by its own loader: search history,
 * bookmarks, viewing history, ads, the applications list, and one row per user list stored in the
 * database. The constructor reads the list ids and fixes the row order. onCreate registers the
 * loaders and then starts them through refresh(). onLoadFinished turns each non-empty result into
 * a row through RowListManager and then adds the settings row once per refresh. A package
 * broadcast receiver reloads the list rows whenever apps are installed or removed.
 */
package com.seltelor.lazymediadeluxe.ui.tv.browse;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.ListRow;
import androidx.appcompat.content.res.AppCompatResources;
import android.util.Log;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.BaseApplication;
import com.seltelor.lazymediadeluxe.DatabaseHelper;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.model.ItemType;
import com.seltelor.lazymediadeluxe.model.Section;
import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.ui.tv.cards.SettingItem;
import com.seltelor.lazymediadeluxe.ui.tv.classes.AdaptiveRow;
import com.seltelor.lazymediadeluxe.ui.tv.classes.IdentifiedListRow;
import com.seltelor.lazymediadeluxe.ui.tv.classes.ItemViewClickListener;
import com.seltelor.lazymediadeluxe.ui.tv.loaders.AdsLoader;
import com.seltelor.lazymediadeluxe.ui.tv.loaders.BookmarksLoader;
import com.seltelor.lazymediadeluxe.ui.tv.loaders.HistoryLoader;
import com.seltelor.lazymediadeluxe.ui.tv.loaders.ListsLoader;
import com.seltelor.lazymediadeluxe.ui.tv.loaders.RowListManager;
import com.seltelor.lazymediadeluxe.ui.tv.loaders.SearchHistoryLoader;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.AutoRowsPresenter;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.ContentPresenterSelector;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.NoShadowListRowPresenter;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.LargeZoomListRowPresenter;
import com.seltelor.lazymediadeluxe.util.AccountVerifier;

import java.util.ArrayList;

public class MainRowsFragment extends RowsFragment implements LoaderManager.LoaderCallbacks<Object> {

    /**
     * Fixed rows use negative ids, while list rows use their loader ids (5000 plus the list id),
     * so the two kinds of id never collide in the row order.
     */
    public static int ROW_ID_SEARCH_HISTORY = -1;
    public static int ROW_ID_BOOKMARKS = -2;
    public static int ROW_ID_HISTORY = -3;
    public static int ROW_ID_APPLICATIONS = -4;
    public static int ROW_ID_ADS = -5;
    public static int ROW_ID_SETTINGS = -6;

    private ArrayObjectAdapter rowsAdapter;
    private RowListManager rowsManager;
    private ContentPresenterSelector cardPresenter;
    /**
     * Moves focus back to the first row. It is posted with a delay by scheduleSelectFirst once the
     * ads row or a new applications row has been added.
     */
    private Runnable selectFirstRunnable = new Runnable() {
        @Override
        public void run() {
            setSelectedPosition(0);
        }
    };

    /**
     * Makes addSettingsRow add the settings row only once per refresh. refresh sets it back to
     * true after clearing the rows.
     */
    private boolean settingsPending = true;

    /**
     * Created on the thread that constructs the fragment, so the delayed select-first runs on that
     * thread's looper.
     */
    private Handler handler = new Handler();

    /**
     * Reloads the applications row and every list row on each package change, whatever the
     * dashboard preferences say.
     */
    BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.w("BroadcastReceiver", "CHANGE: "+intent.toString());
            reloadLists();
        }
    };

    /**
     * The presenter chosen for a row depends on its exact class: plain ListRow, IdentifiedListRow
     * or AdaptiveRow.
     */
    public MainRowsFragment() {
        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        presenterSelector.addClassPresenter(ListRow.class,
                new LargeZoomListRowPresenter());
        presenterSelector.addClassPresenter(IdentifiedListRow.class,
                new NoShadowListRowPresenter());
        presenterSelector.addClassPresenter(AdaptiveRow.class,
                new AutoRowsPresenter());
        rowsAdapter = new ArrayObjectAdapter(presenterSelector);
        setAdapter(rowsAdapter);
        // listIds has to be filled here, before initLoaders runs in onCreate, because that method
        // creates one loader for each entry.
        loadListIds();
        ArrayList<Long> rowOrder = new ArrayList<>();
        // The applications row comes first, then the user lists in database order, then the fixed
        // rows. Each list appears under its loader id, which matches the id its row is created
        // with in onLoadFinished.
        rowOrder.add(Long.valueOf(ROW_ID_APPLICATIONS));
        for (int i = 0; i<listIds.size(); i++) rowOrder.add(Long.valueOf(listIds.get(i)));
        rowOrder.add(Long.valueOf(ROW_ID_BOOKMARKS));
        rowOrder.add(Long.valueOf(ROW_ID_HISTORY));
        rowOrder.add(Long.valueOf(ROW_ID_SEARCH_HISTORY));
        rowOrder.add(Long.valueOf(ROW_ID_ADS));
        rowOrder.add(Long.valueOf(ROW_ID_SETTINGS));
        rowsManager = new RowListManager(rowOrder, rowsAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The loaders must be registered before refresh runs, because refresh and reloadLists
        // fetch them by id with getLoader and call forceLoad.
        initLoaders();

        // If the adapter already holds rows, as when this instance is created again, the
        // presenter, click listener and loads are not set up a second time.
        if (rowsAdapter.size() == 0) {
            cardPresenter = new ContentPresenterSelector(this);
            // Ad cards use the extended view mode, while every other kind keeps the selector's
            // default style.
            cardPresenter.setStyleFor(ItemType.Kind.AD, ViewMode.EXTENDED);

            setOnItemViewClickedListener(new ItemViewClickListener(getActivity()));
            refresh();
        }

        // Отчитываемся, что элементы подготовлены
        getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());

        // Обновляем списки при установке и удалении пакетов
        IntentFilter pf = new IntentFilter();
        pf.addAction("android.intent.action.PACKAGE_ADDED");
        pf.addAction("android.intent.action.PACKAGE_INSTALL");
        pf.addAction("android.intent.action.PACKAGE_REMOVED");
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        pf.addDataScheme("package");
        getActivity().registerReceiver(packageReceiver, pf);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the fragment.
        getActivity().unregisterReceiver(packageReceiver);
    }

    public void refresh() {
        // Every row is dropped and rebuilt from fresh loads. A row only comes back if its
        // preference is on and its loader returns items.
        if (rowsAdapter.size() > 0) rowsAdapter.clear();
        settingsPending = true;
        Activity activity = getActivity();

        if (AppPreferences.isDashboardAppShown(activity)) reloadLists();

        if (AppPreferences.isDashboardBookmarkShown(activity)) getLoaderManager().getLoader(2).forceLoad();
        if (AppPreferences.isDashboardHistoryShown(activity)) getLoaderManager().getLoader(3).forceLoad();
        // Loader ids are 1 for search history, 2 for bookmarks, 3 for history and 4 for ads,
        // matching onCreateLoader.
        if (AppPreferences.isDashboardHistorySearchShown(activity)) getLoaderManager().getLoader(1).forceLoad();

        AccountVerifier.verifyAccount(getActivity(), new AccountVerifier.VerifyCallback() {
            @Override
            public void onVerified(String userName) {

            }

            @Override
            public void onNotVerified() {
                // Ads are loaded only when the account is not verified. A verified account gets no
                // ads row.
                getLoaderManager().getLoader(4).forceLoad();
            }
        });
    }

    private void reloadLists() {
        // Loader 5 fills the applications row. Each id in listIds refers to a user list loader, as
        // defined by toLoaderId.
        getLoaderManager().getLoader(5).forceLoad();
        for (int key : listIds) getLoaderManager().getLoader(key).forceLoad();
    }

    //region Загрузчики

    public void initLoaders() {
        getLoaderManager().initLoader(1, null, this);
        getLoaderManager().initLoader(2, null, this);
        getLoaderManager().initLoader(3, null, this);
        getLoaderManager().initLoader(4, null, this);
        getLoaderManager().initLoader(5, null, this);
        for(int key : listIds)
            getLoaderManager().initLoader(key, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When resuming, a row is reloaded only if it is enabled and its loader class reports a
        // change, which avoids a full refresh.
        if (AppPreferences.isDashboardBookmarkShown(getActivity()) && BookmarksLoader.isChanged()) {
            getLoaderManager().getLoader(2).forceLoad();
        }
        if (AppPreferences.isDashboardHistoryShown(getActivity()) && HistoryLoader.isChanged()) {
            getLoaderManager().getLoader(3).forceLoad();
        }
        if (AppPreferences.isDashboardHistorySearchShown(getActivity()) && SearchHistoryLoader.isChanged()) {
            getLoaderManager().getLoader(1).forceLoad();
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        AsyncTaskLoader loader;
        switch (id) {
            case 1:
                loader = new SearchHistoryLoader(getActivity());
                break;
            case 2:
                loader = new BookmarksLoader(getActivity());
                break;
            case 3:
                loader = new HistoryLoader(getActivity());
                break;
            case 4:
                loader = new AdsLoader(getActivity());
                break;
            case 5:
                loader = new ListsLoader(getActivity(), 0L);
                break;
            default:
                // Any id other than 1–5 is a list loader. fromLoaderId turns it back into the
                // database list id, so loader 5007 loads list 7.
                loader = new ListsLoader(getActivity(), fromLoaderId(id));
                break;
        }
        return loader;
    }

    @Override
    public synchronized void onLoadFinished(Loader<Object> loader, Object data) {
        ArrayList items = ((ArrayList) data);
        // Rows are built only from non-empty results. A null result goes to the else branch,
        // because the size check is never reached.
        if ((data != null) && (items.size() > 0)) {
            Context context = getActivity();
            switch (loader.getId()) {
                case 1:
                    rowsManager.addRow(SearchHistoryLoader.createRow(context,
                            ROW_ID_SEARCH_HISTORY, cardPresenter, items));
                    break;
                case 2:
                    rowsManager.updateRow(BookmarksLoader.createRow(context,
                            ROW_ID_BOOKMARKS, cardPresenter, items));
                    break;
                case 3:
                    rowsManager.addRow(HistoryLoader.createRow(context,
                            ROW_ID_HISTORY, cardPresenter, items));
                    break;
                case 4:
                    rowsManager.addOrMergeRow(AdsLoader.createAdsRow(context,
                            ROW_ID_ADS, cardPresenter, items));
                    // After the ads row is placed, focus is sent back to the first row after the
                    // delay.
                    scheduleSelectFirst();
                    break;
                case 5:
                    // On a reload the applications row is replaced in place. On the first load it
                    // is added and focus returns to the first row.
                    if (rowsManager.indexOfRow(ROW_ID_APPLICATIONS) >= 0) {
                        rowsManager.updateRow(ListsLoader.createListRow(
                                ROW_ID_APPLICATIONS,
                                cardPresenter,
                                context.getString(R.string.applications),
                                items
                        ));
                    } else {
                        rowsManager.addRow(ListsLoader.createListRow(
                                ROW_ID_APPLICATIONS,
                                cardPresenter,
                                context.getString(R.string.applications),
                                items
                        ));
                        scheduleSelectFirst();
                    }

                    break;
                default:

                    // The cast reaches the ListsLoader type so its listName can title a new row.
                    ListsLoader listLoader = (ListsLoader) loader;
                    // A list row that already exists is replaced in place; otherwise a new row is
                    // added, titled with the loader's list name.
                    if (rowsManager.indexOfRow(loader.getId()) >= 0) {
                        rowsManager.updateRow(ListsLoader.createListRow(
                                loader.getId(),
                                cardPresenter,
                                context.getString(R.string.applications),
                                items
                        ));
                    } else {
                        rowsManager.addRow(ListsLoader.createListRow(
                                loader.getId(),
                                cardPresenter,
                                BaseApplication.formatHeader(listLoader.listName),
                                items
                        ));
                    }

                    break;
            }
            // Runs after every non-empty result, but settingsPending lets only the first call
            // after a refresh add the settings row.
            addSettingsRow();
        } else {
            // Of the empty results, only the search-history one removes its row. The other rows
            // stay as they were.
            switch (loader.getId()) {
                case 1:
                    rowsManager.removeRow((long) ROW_ID_SEARCH_HISTORY);
                    break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    private void scheduleSelectFirst() {
        // Each call posts another copy of the same runnable 300 ms ahead; earlier posts are not
        // removed.
        handler.postDelayed(selectFirstRunnable, 300);
    }

    private void addSettingsRow() {
        if (settingsPending) {
            Activity context = getActivity();
            ArrayList<ItemType> settings = new ArrayList<>();

            // The first argument is the SettingItem id: this row offers the dashboard page setting
            // (104) and the full settings screen (0).
            settings.add(new SettingItem(
                    104,
                    getString(R.string.settings_custompage),
                    AppCompatResources.getDrawable(context, R.drawable.ic_settings_dashboard)
            ));

            settings.add(new SettingItem(
                    0,
                    getString(R.string.settings_all),
                    AppCompatResources.getDrawable(context, R.drawable.ic_settings_setting)
            ));
            rowsManager.addRow(IdentifiedListRow.createWithId(
                    cardPresenter,
                    new Section(
                            BaseApplication.formatHeader(getString(R.string.settings)),
                            settings
                    ),
                    ROW_ID_SETTINGS
            ));
        }
        // Cleared even when nothing was added, so the flag stays false until the next refresh.
        settingsPending = false;
    }
    //</editor-fold>

    //region Загрузчики-списки

    // Чтение всех id списков
    ArrayList<Integer> listIds;

    public void loadListIds() {
        listIds = new ArrayList<>();
        // Lists are read in order_list order, so list rows appear on the screen in that order.
        Cursor cursor = DatabaseHelper.getInstance(getActivity()).getReadableDatabase()
                .rawQuery("SELECT _id FROM lists ORDER BY order_list", null);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop does not
        // run and listIds stays empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            listIds.add(toLoaderId(Long.valueOf(cursor.getLong(0))));
            cursor.moveToNext();
        }
        cursor.close();
    }

    private int toLoaderId(Long rowId) {
        // Shifts a list's database id into the loader id range: _id 7 gives loader id 5007, which
        // is also the id of that list's row.
        return (int) (5000L + rowId);
    }

    private int fromLoaderId(int loaderId) {
        return loaderId - 5000;
    }

}
