/*
 * Runs a TV search screen. A query that is typed, passed in or picked from history is debounced
 * through a Handler and then handed to several loaders, whose results all become rows in one
 * shared adapter. Loader -1 feeds a history row kept at the top, and loaders -3 and -2 deliver
 * folders that are merged into a single folder row. Every other loader id is a per-service search
 * keyed by the service's source-type ordinal. startSearch and onResume fetch loaders -1, -2 and -3
 * by id directly, so initLoaders in onCreate must have created them first.
 */
package com.seltelor.lazymediadeluxe.ui.tv.browse;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.SearchFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.DatabaseHelper;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.content.Server;
import com.seltelor.lazymediadeluxe.model.media.FolderItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.SearchHistoryItem;
import com.seltelor.lazymediadeluxe.ui.tv.classes.AdaptiveRow;
import com.seltelor.lazymediadeluxe.ui.tv.classes.FolderListRow;
import com.seltelor.lazymediadeluxe.ui.tv.classes.ItemViewClickListener;
import com.seltelor.lazymediadeluxe.ui.tv.classes.RowAdapters;
import com.seltelor.lazymediadeluxe.ui.tv.loaders.SearchHistoryLoader;
import com.seltelor.lazymediadeluxe.ui.tv.loaders.SearchLoader;
import com.seltelor.lazymediadeluxe.ui.tv.loaders.video.HdgoLoader;
import com.seltelor.lazymediadeluxe.ui.tv.loaders.video.MoonwalkLoader;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.AutoRowsPresenter;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.ContentPresenterSelector;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.FolderRowPresenter;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.LargeZoomListRowPresenter;
import com.seltelor.lazymediadeluxe.util.DisplayUtils;
import com.seltelor.mediaservices.Services;

import java.util.ArrayList;

public class SearchResultsFragment extends SearchInputFragment implements LoaderManager.LoaderCallbacks<Object>,
        SearchFragment.SearchResultProvider {

    /**
     * Header id that marks the history row. clearRows keeps rows with this id, and onLoadFinished
     * looks for it at position 0 to refresh that row rather than add a second one. It differs from
     * the folder row id (0) and the service row id (1).
     */
    public static int historyRowId = -1;

    /**
     * Position of folderRow in resultsAdapter, recorded when the row is appended and used by its
     * path callback to redraw only that row.
     */
    int folderRowIndex;

    /**
     * The runnable checks isAdded, so a delayed search that fires after the fragment has left its
     * activity does nothing.
     */
    private final Handler searchHandler = new Handler();
    private final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (isAdded()) {
                startSearch();
            }
        }
    };

    /**
     * While false, the next text change searches at once. After any change or submit it becomes
     * true, so later keystrokes wait 2500 ms.
     */
    private boolean searchDelayed;
    /**
     * Set once a search has run, so that onStop flags the history as changed.
     */
    private boolean searchStarted;
    /**
     * Makes onStart apply the query argument only on the first start, not when the user returns
     * from another screen.
     */
    private boolean firstStart;
    private String searchQuery;
    private ArrayObjectAdapter resultsAdapter;
    /**
     * Non-null while the no-data message is added. removeNoDataView nulls it, and onLoadFinished
     * checks it so that the message is not added twice.
     */
    private MessageFragment noDataFragment;

    /**
     * One row that collects the folders from loaders -3 and -2. It is null until the first folder
     * arrives and is reset by clearRows.
     */
    private FolderListRow folderRow;

    private PresenterSelector itemPresenter;

    private ItemViewClickListener clickHandler;

    /**
     * The query is stored in the arguments and read back once, in onStart.
     */
    public static SearchResultsFragment newInstance(String query) {
        SearchResultsFragment srFrag = new SearchResultsFragment();

        Bundle args = new Bundle();
        args.putSerializable("query", query);
        srFrag.setArguments(args);

        return srFrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        searchDelayed = false;
        searchStarted = false;
        firstStart=true;

        // Each row class gets its own presenter: folder rows, plain list rows (history and service
        // results) and adaptive rows.
        ClassPresenterSelector rowPresenterSelector = new ClassPresenterSelector();
        rowPresenterSelector.addClassPresenter(FolderListRow.class, new FolderRowPresenter());
        rowPresenterSelector.addClassPresenter(ListRow.class, new LargeZoomListRowPresenter());
        rowPresenterSelector.addClassPresenter(AdaptiveRow.class, new AutoRowsPresenter());
        resultsAdapter = new ArrayObjectAdapter(rowPresenterSelector);

        // A single item presenter is shared by the history row, the folder row and every service
        // result row.
        itemPresenter = new ContentPresenterSelector(this);

        clickHandler = new ItemViewClickListener(getActivity());

        setSearchResultProvider(this);
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                handleItemClick(itemViewHolder, item, rowViewHolder, row);
            }

            // A history entry in query mode is not opened. It refills the search bar with
            // searchDelayed reset, so the change this triggers searches without the 2500 ms wait.
            // Every other item, including history entries of other modes, goes to clickHandler.
            public void handleItemClick(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row){
                if (item instanceof SearchHistoryItem) {
                    SearchHistoryItem sitem = (SearchHistoryItem) item;
                    if (sitem.getMode()== SearchHistoryItem.SearchMode.ModeQuery){
                        searchDelayed = false;
                        searchBar.setSearchQuery(sitem.getQuery());
                        DatabaseHelper.getInstance(getActivity()).addSearch(searchQuery);
                        return;
                    }
                }

                clickHandler.dispatchClick(itemViewHolder, item, rowViewHolder, row);
            }
        });

        // The loaders must exist before the history loader is looked up just below.
        initLoaders();

        // The history loader listens for changes for the fragment's lifetime; onDestroy
        // unregisters the same receiver.
        Loader loader = getLoaderManager().getLoader(-1);
        if (loader != null){
            ((SearchHistoryLoader)loader).registerChangeReceiver();
        }
    }

    @Override
    public void onDestroy() {
        Loader loader = getLoaderManager().getLoader(-1);
        if (loader != null){
            ((SearchHistoryLoader)loader).unregisterChangeReceiver();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The changed flag is a static on SearchHistoryLoader, so the history is reloaded on the
        // next onResume of this screen.
        if (searchStarted)
            SearchHistoryLoader.markChanged();
    }

    @Override
    public void onStart() {
        // When the fragment is launched with a query, it fills the bar and hides the keyboard.
        // After 100 ms it hides the keyboard again and sends DPAD_DOWN to move focus from the bar
        // into the results.
        if (firstStart){
            Bundle args = getArguments();
            String query = args.getString("query");
            if (!TextUtils.isEmpty(query)){

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideKeyboard();
                        DisplayUtils.sendKey(KeyEvent.KEYCODE_DPAD_DOWN);
                    }
                }, 100);

                searchBar.setSearchQuery(query);
                hideKeyboard();
                DatabaseHelper.getInstance(getActivity()).addSearch(searchQuery);
            }
        }
        // This is cleared after the first start whether or not a query was given.
        firstStart=false;

        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The history is reloaded only when it has been flagged, for example by onStop after a
        // search.
        if (SearchHistoryLoader.isChanged())
            getLoaderManager().getLoader(-1).forceLoad();
    }

    /**
     * This creates the history loader (-1) and the two folder loaders (-3, -2), then one loader
     * per service that is enabled and has search turned on in preferences, using the source-type
     * ordinal as its id. Services without a loader are skipped later by startSearch. The forced
     * load shows the history before any search is made.
     */
    public void initLoaders(){
        Activity activity = getActivity();

        getLoaderManager().initLoader(-1, null, this);
        getLoaderManager().initLoader(-3, null, this);
        getLoaderManager().initLoader(-2, null, this);

        for(Server server: Services.getAvailableServers())
            if (server.isEnabled() && AppPreferences.isServiceSearchEnabled(activity, server.getSourceType().ordinal())){
                getLoaderManager().initLoader(server.getSourceType().ordinal(), null, this);
            }

        getLoaderManager().getLoader(-1).forceLoad();
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return resultsAdapter;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        // The first change after creation or after a history click runs at once. Later changes
        // wait 2500 ms, and each one cancels the pending search. For example, quickly typing "a",
        // "ab", "abc" searches only "abc", 2.5 s after the last key.
        scheduleSearch(newQuery, searchDelayed ? 2500 : 0);
        searchDelayed = true;
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // An empty submit is ignored. Otherwise the search runs without delay.
        if (!TextUtils.isEmpty(query)) {
            DatabaseHelper.getInstance(getActivity()).addSearch(searchQuery);
            scheduleSearch(query, 0);
            searchDelayed = true; // so next keyboard input waits longer
            hideKeyboard();
        }
        return true;
    }

    private void scheduleSearch(String query, long delayInMillis) {
        // Removing the pending callback keeps at most one search queued. searchQuery already holds
        // the newest text before the runnable fires.
        searchHandler.removeCallbacks(searchRunnable);
        searchQuery = query;
        searchHandler.postDelayed(searchRunnable, delayInMillis);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is acted on: the returned intent goes to
        // setSearchQuery with submit set to true.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        setSearchQuery(data, true);
                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                }
                break;
        }
    }

    @Override
    public void showNoResults(){
        // The message fragment is created lazily and placed over android.R.id.content.
        if (noDataFragment==null)
            noDataFragment = MessageFragment.newInstance(getString(R.string.no_search_data));

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.add(android.R.id.content, noDataFragment);
        // Called from onLoadFinished, where a plain commit is refused.
        ft.commitAllowingStateLoss();
    }

    private void removeNoDataView() {
        // This does nothing when no message is shown. Nulling the field lets the next empty result
        // add a fresh message.
        if (noDataFragment!=null){
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.remove(noDataFragment);
            ft.commitAllowingStateLoss();
            noDataFragment = null;
        }
    }

    public void startSearch(){
        // An empty query starts nothing. Otherwise it clears the old rows, gives the query to each
        // service loader, reloads the history, sets the title on loaders -3 and -2 and reloads
        // them, then shows the searching indicator.
        if (!TextUtils.isEmpty(searchQuery)) {
            clearRows();

            for(Server server: Services.getAvailableServers()) {
                SearchLoader searchLoader = (SearchLoader) getLoaderManager()
                        .getLoader(server.getSourceType().ordinal());
                // loaders exist only for enabled services
                if (searchLoader != null)
                    searchLoader.setQuery(searchQuery);
            }

            getLoaderManager().getLoader(-1).forceLoad();

            ((HdgoLoader)(Loader)getLoaderManager().getLoader(-3)).setTitle(searchQuery);
            getLoaderManager().getLoader(-3).forceLoad();
            ((MoonwalkLoader)(Loader)getLoaderManager().getLoader(-2)).setTitle(searchQuery);
            getLoaderManager().getLoader(-2).forceLoad();

            searchStarted = true;

            setSearchingVisible(true);
        }
    }

    // Очистим предыдущие результаты поиска
    public void clearRows(){
        // The index advances only past a kept row, because removing at i shifts the next row into
        // i. For [history, A, B]: i=0 is kept, i=1 removes A, B moves to 1 and is removed, and
        // size 1 ends the loop.
        int i = 0;
        while (i<resultsAdapter.size()){
            if (((ListRow)resultsAdapter.get(i)).getHeaderItem().getId()!=historyRowId)
                resultsAdapter.removeItems(i, 1);
            else
                i++;
        }
        // The folder row is cleared and dropped, so the next folder result builds a new row.
        if (folderRow!=null){
            folderRow.clear();
            folderRow = null;
        }
    }

    public void showFolder(FolderItem item){
        // The first folder is wrapped in a "Root" FolderItem and appended as a row with header id
        // 0. Later folders join the same root, and their wrapped items are appended to that row's
        // adapter, so both folder loaders share one row.
        if (folderRow == null) {
            FolderItem root = new FolderItem("Root");
            root.addFolder(item);
            folderRow = FolderListRow.newInstance(
                    0L,
                    getString(R.string.typecontent_video).toUpperCase(),
                    itemPresenter,
                    root);

            folderRow.setCallback(new FolderListRow.FolderCallback() {
                @Override
                public void onPathChanged(){
                    // Only the folder row is redrawn when its path changes.
                    resultsAdapter.notifyArrayItemRangeChanged(folderRowIndex, 1);
                }
            });
            resultsAdapter.add(folderRow);
            folderRowIndex = resultsAdapter.size()-1;
        }
        else {
            folderRow.addFolder(item);
            RowAdapters.appendItems(((ArrayObjectAdapter) folderRow.getAdapter()),
                    RowAdapters.wrapFolder(item));
        }

    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Any id other than -1, -3 or -2 is treated as a service id and passed to SearchLoader as
        // "service".
        AsyncTaskLoader loader;
        switch(id){
            case -1:
                loader = new SearchHistoryLoader(getActivity());
                break;
            case -3:
                loader = new HdgoLoader(getActivity());
                break;
            case -2:
                loader = new MoonwalkLoader(getActivity());
                break;
            default:
                Bundle params = new Bundle();
                params.putInt("service", id);
                loader = new SearchLoader(this, params);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // Any non-history result, even a null one, hides the searching indicator, so the first
        // source to finish turns it off.
        if (loader.getId()!=-1)
            setSearchingVisible(false);

        // Null data leaves the rows as they are.
        if (data == null)
            return;
        switch(loader.getId()) {
            case -1:
                ArrayList<SearchHistoryItem> historyItems = (ArrayList<SearchHistoryItem>) data;
                // If the history row is already at position 0, its items are replaced in place.
                // Otherwise a new row is inserted at 0.
                if (resultsAdapter.size()>0 && ((ListRow)resultsAdapter.get(0)).getHeaderItem().getId()==historyRowId) {
                    ArrayObjectAdapter adapter = (ArrayObjectAdapter) ((ListRow)resultsAdapter.get(0)).getAdapter();
                    adapter.clear();
                    adapter.addAll(0, historyItems);
                    adapter.notifyArrayItemRangeChanged(0, adapter.size());
                }else {
                    // Header id historyRowId marks this as the row that clearRows keeps.
                    ListRow historyRow = SearchHistoryLoader.createRow(getActivity(), historyRowId, itemPresenter, historyItems, 2, 10);
                    resultsAdapter.add(0, historyRow);
                }
                break;
            case -3:
            case -2:
                showFolder((FolderItem)data);
                break;
            default:
                ArrayList items = (ArrayList) data;
                // The loader id is the same service id used in initLoaders, so it resolves to the
                // service whose title labels the row.
                Server serverSection = Services.getServer(loader.getId());
                String title = serverSection.getTitle(getActivity());
                int index = resultsAdapter.size()>1 ?
                        1 : 0;
                // A non-empty result removes the no-data message and appends a row titled with the
                // query and service name. An empty result shows the message only if it is not
                // already shown and no service has found anything.
                if (items!=null && items.size()>0){
                    removeNoDataView();
                    ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(itemPresenter);
                    listRowAdapter.addAll(0, items);
                    resultsAdapter.add(new ListRow(new HeaderItem(1, String.format(getString(R.string.search_not_found),
                            searchQuery,title)), listRowAdapter));
                }
                else
                    if (noDataFragment==null && resultsAdapter.size()<=1)
                        showNoResults();
                break;
        }
    }

    /**
     * Rows are left unchanged when a loader resets.
     */
    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }
}
