/*
 * Runs a TV torrent search screen on top of SearchInputFragment. resultsAdapter holds a search
 * history row at index 0, followed by TorrentRow results. Two loaders use this fragment as their
 * callbacks: id -1 loads search history and id -2 runs the torrent search, and both deliver
 * through onLoadFinished. Query changes are debounced through a Handler and searchRunnable, which
 * clears old torrent rows, reloads history and hands the query to the search loader. Item clicks
 * refill the query from history, toggle bookmarks or open torrent options, and a sort orb added to
 * the search bar starts the order activity.
 */
package com.seltelor.lazymediadeluxe.ui.tv.browse;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.SearchFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.MultiActionsProvider;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.DatabaseHelper;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvOptionsBookmark;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvOptionsTorrent;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvOrderTorrent;
import com.seltelor.lazymediadeluxe.ui.tv.cards.SearchHistoryItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.TorrentRow;
import com.seltelor.lazymediadeluxe.ui.tv.loaders.SearchHistoryLoader;
import com.seltelor.lazymediadeluxe.ui.tv.loaders.TorrentSearchLoader;
import com.seltelor.lazymediadeluxe.util.ToastUtils;
import com.seltelor.lazymediadeluxe.ui.tv.classes.AdaptiveRow;
import com.seltelor.lazymediadeluxe.ui.tv.classes.ItemViewClickListener;
import com.seltelor.lazymediadeluxe.ui.tv.classes.OrbBarBuilder;
import com.seltelor.lazymediadeluxe.ui.tv.loaders.ItemResolveTask;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.AutoRowsPresenter;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.ContentPresenterSelector;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.LargeZoomListRowPresenter;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.TorrentItemPresenter;
import com.seltelor.lazymediadeluxe.util.DisplayUtils;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;

import java.util.ArrayList;

public class TorrentSearchFragment extends SearchInputFragment implements LoaderManager.LoaderCallbacks<Object>, SearchFragment.SearchResultProvider {
    private ArrayObjectAdapter resultsAdapter;
    private PresenterSelector resultsPresenter;
    /**
     * Created on the thread that builds the fragment; it runs searchRunnable after the debounce
     * delay chosen in onQueryTextChange.
     */
    private final Handler handler = new Handler();
    /**
     * Stays false until the first text change and is reset by history clicks; while false, the
     * next change searches with no delay.
     */
    private boolean queryChanged;
    private ItemViewClickListener clickHandler;
    /**
     * Set once a search is issued; onStop then marks the history as changed so it is reloaded on
     * the next resume.
     */
    private boolean torrentsRequested;
    private String query;
    /**
     * True until the first onStart finishes; while true, query changes are never delayed.
     */
    private boolean firstStart;

    /**
     * The isAdded check stops a delayed post from searching after the fragment has been detached.
     */
    private final Runnable searchRunnable = new Runnable() {
        public void run() {
            if (isAdded())
                performSearch();
        }
    };

    public static TorrentSearchFragment newInstance(String query) {
        TorrentSearchFragment fragment = new TorrentSearchFragment();
        Bundle args = new Bundle();
        args.putSerializable("query", query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Activity activity = getActivity();
        setBadgeDrawable(AppCompatResources.getDrawable(activity, R.drawable.orb_search_torrent));
        queryChanged = false;
        torrentsRequested = false;
        firstStart = true;
        // Each row class gets its own presenter: ListRow for the history row, AdaptiveRow, and
        // TorrentRow for the results.
        ClassPresenterSelector resultAdapterClasses = new ClassPresenterSelector();
        resultAdapterClasses.addClassPresenter(ListRow.class, new LargeZoomListRowPresenter());
        resultAdapterClasses.addClassPresenter(AdaptiveRow.class, new AutoRowsPresenter());
        resultAdapterClasses.addClassPresenter(TorrentRow.class, new TorrentItemPresenter(activity));
        resultsAdapter = new ArrayObjectAdapter(resultAdapterClasses);
        // This selector is passed to SearchHistoryLoader.createRow when the history row is first
        // built.
        resultsPresenter = new ContentPresenterSelector(this);
        clickHandler = new ItemViewClickListener(getActivity());
        setSearchResultProvider(this);
        final TorrentSearchFragment fragment = this;
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                handleItemClick(itemViewHolder, item, rowViewHolder, row);
            }

            public void handleItemClick(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                DatabaseHelper db = DatabaseHelper.getInstance(getActivity());
                // A query-mode history item puts its text into the search bar; resetting
                // queryChanged first makes the next onQueryTextChange schedule the search with no
                // delay.
                if (item instanceof SearchHistoryItem) {
                    SearchHistoryItem searchHistoryItem = (SearchHistoryItem) item;
                    if (searchHistoryItem.getMode() == SearchHistoryItem.SearchMode.ModeQuery) {
                        queryChanged = false;
                        searchBar.setSearchQuery(searchHistoryItem.getQuery());
                        db.addSearch(query);
                        // Query-mode history items stop here; other history items fall through to
                        // dispatchClick.
                        return;
                    }
                } else if (row instanceof TorrentRow) {
                    final TorrentRow torrent = (TorrentRow) row;
                    // action is set only when the clicked item is a MultiAction; any other item on
                    // a torrent row opens the torrent.
                    MultiActionsProvider.MultiAction action = null;
                    if (item instanceof MultiActionsProvider.MultiAction)
                        action = (MultiActionsProvider.MultiAction) item;
                    if (action != null)
                        switch ((int) action.getId()) {
                            case 1:
                                // Action 1 toggles a bookmark: an existing one is removed,
                                // otherwise the torrent is resolved first and the bookmark is
                                // added only when the resolved url is non-empty.
                                if (db.hasBookmark(torrent.pageUrl)) {
                                    db.removeBookmark(torrent);
                                    // Every row is rebound so the changed bookmark state is
                                    // redrawn.
                                    resultsAdapter.notifyArrayItemRangeChanged(0, resultsAdapter.size());
                                } else {
                                    ItemResolveTask.start(getActivity(), torrent, new ItemResolveTask.Callback() {
                                        @Override
                                        public void onResolved(String url, String name) {
                                            if (!TextUtils.isEmpty(url))
                                                ActivityTvOptionsBookmark.addTorrentBookmark(fragment, AppPreferences.getBookmarkFolderTorrent(getActivity()), torrent);
                                            else
                                                ToastUtils.showError(getActivity(), getString(R.string.toast_torrent_geturl_error));

                                        }
                                    });
                                }
                                break;
                            case 2:
                                ActivityTvOptionsTorrent.launch(fragment, torrent);
                                // Action 2 returns before dispatchClick; action 1, unknown ids and
                                // plain torrent clicks still reach it.
                                return;
                        }
                    else
                        torrent.open(getActivity());
                }
                // Reached by every click except query-mode history items and action 2.
                clickHandler.dispatchClick(itemViewHolder, item, rowViewHolder, row);
            }
        });
        // Both loaders are created here; the history loader's change receiver is registered now
        // and unregistered in onDestroy.
        startLoaders();
        Loader loader = getLoaderManager().getLoader(-1);
        if (loader != null)
            ((SearchHistoryLoader) loader).registerChangeReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The orb frame is aligned to the right of the search bar, using the leanback search bar
        // dimensions for its top and end margins.
        layoutParams.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.lb_search_bar_items_layout_margin_top), getResources().getDimensionPixelOffset(R.dimen.lb_search_bar_items_margin_start), 0);
        FrameLayout orbView = new FrameLayout(getActivity());
        orbView.setLayoutParams(layoutParams);
        searchBar.addView(orbView);
        // The color comes from the theme attribute, with a fallback color resource.
        int orbBackgroundColor = ThemeHelper.resolveColor(getActivity(), R.attr.colorOrbBackground, R.color.green_orb);
        OrbBarBuilder.OrbItem[] orbItems = {new OrbBarBuilder.OrbItem(1, orbBackgroundColor, AppCompatResources.getDrawable(getActivity(), R.drawable.orb_sort))};
        final TorrentSearchFragment fragment = this;
        OrbBarBuilder.buildOrbBar(getActivity(), orbView, orbItems, new OrbBarBuilder.OrbClickListener() {
            @Override
            public void onOrbClicked(int item) {
                switch (item) {
                    case 1:
                        ActivityTvOrderTorrent.start(fragment);
                        break;
                }
            }
        });
        return v;
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy pairs with the registration made in onCreate.
        Loader loader = getLoaderManager().getLoader(-1);
        if (loader != null)
            ((SearchHistoryLoader) loader).unregisterChangeReceiver();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // markChanged is static, so the next onResume that checks isChanged force-reloads the
        // history.
        if (torrentsRequested)
            SearchHistoryLoader.markChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the first start applies the query from the arguments; later restarts keep whatever
        // the user typed.
        if (firstStart) {
            String query = getArguments().getString("query");
            if (!TextUtils.isEmpty(query)) {
                // 400 ms after the query is set, DisplayUtils.sendKey is called with
                // KEYCODE_DPAD_DOWN.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DisplayUtils.sendKey(KeyEvent.KEYCODE_DPAD_DOWN);
                    }
                }, 400);
                searchBar.setSearchQuery(query);
                DatabaseHelper.getInstance(getActivity()).addSearch(this.query);
            }
        }
        // Cleared after the first start, so from then on onQueryTextChange can use the long delay.
        firstStart = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on the history loader created in onCreate; the loader id -1 must exist here.
        if (SearchHistoryLoader.isChanged())
            getLoaderManager().getLoader(-1).forceLoad();
    }

    public void startLoaders() {
        // Only the history loader is forced here; the torrent loader stays idle until
        // performSearch sets a query.
        getLoaderManager().initLoader(-1, null, this);
        getLoaderManager().initLoader(-2, null, this);
        getLoaderManager().getLoader(-1).forceLoad();
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return resultsAdapter;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        // The first change after creation or after a history click, and any change before the
        // first onStart finishes, searches at once; later changes wait 2500 ms. For example,
        // typing "a", "ab", "abc" searches "a" at once, then only "abc" 2500 ms after the last
        // key.
        scheduleSearch(newQuery, (queryChanged && !firstStart) ? 2500 : 0);
        queryChanged = true;
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Empty submits are ignored; a non-empty submit cancels any pending delayed search and
        // runs this one at once.
        if (!TextUtils.isEmpty(s)) {
            DatabaseHelper.getInstance(getActivity()).addSearch(query);
            scheduleSearch(s, 0);
            queryChanged = true;
        }
        return true;
    }

    private void scheduleSearch(String newQuery, long delay) {
        // Removing the pending runnable first means only the latest query is searched.
        handler.removeCallbacks(searchRunnable);
        query = newQuery;
        handler.postDelayed(searchRunnable, delay);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This switch looks only at resultCode, whatever request started the activity.
        switch (resultCode) {
            case 3100:
                resultsAdapter.notifyArrayItemRangeChanged(0, resultsAdapter.size());
                break;
            case 3102:
                // When index 0 is a ListRow, the history row is kept and the rest removed: for
                // [history, T1, T2], removeItems(1, 2) leaves [history]. Otherwise everything is
                // cleared before the search loader's deliver is called.
                if (resultsAdapter != null && resultsAdapter.size() > 0) {
                    if (resultsAdapter.get(0) instanceof ListRow)
                        resultsAdapter.removeItems(1, resultsAdapter.size() - 1);
                    else resultsAdapter.clear();
                }
                getSearchLoader().deliver();
                break;
        }
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Request 1 with RESULT_OK passes the returned intent to setSearchQuery
                        // with true.
                        setSearchQuery(data, true);
                        break;
                }
                break;

        }
    }

    public void performSearch() {
        if (!TextUtils.isEmpty(query)) {
            // Old torrent rows are removed first because new results are appended at the end of
            // the adapter.
            clearTorrentRows();
            // Начинаем искать историю
            getLoaderManager().getLoader(-1).forceLoad();
            // Начинаем искать торренты
            getSearchLoader().setQuery(query);
            torrentsRequested = true;
            // The searching indicator stays on until the torrent loader delivers non-null data in
            // onLoadFinished.
            setSearchingVisible(true);
        }
    }

    public TorrentSearchLoader getSearchLoader() {
        // The cast goes through a raw Loader because getLoader returns a Loader of Object.
        return ((TorrentSearchLoader) (Loader) getLoaderManager().getLoader(-2));
    }

    /**
     * The index advances only when nothing is removed, since removeItems shifts later rows down.
     * For [H, T, T, A], index 1 is removed twice, then A is kept.
     */
    public void clearTorrentRows() {
        int index = 0;
        while (index < resultsAdapter.size()) {
            if (resultsAdapter.get(index) instanceof TorrentRow)
                resultsAdapter.removeItems(index, 1);
            else index++;
        }
    }

    /**
     * Public and static; passed as the row id when the history row is first created.
     */
    public static int historyRowId = -1;

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        switch (id) {
            case -2:
                loader = new TorrentSearchLoader(getActivity());
                break;
            case -1:
                loader = new SearchHistoryLoader(getActivity());
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // Null data from either loader is ignored, so the searching indicator is not hidden by a
        // null torrent result.
        if (data == null)
            return;
        switch (loader.getId()) {
            case -2:
                setSearchingVisible(false);
                ArrayList<TorrentRow> list = (ArrayList<TorrentRow>) data;
                // Results are added after the existing rows; an empty list shows the no-results
                // state instead.
                if (list.size() > 0)
                    resultsAdapter.addAll(resultsAdapter.size(), list);
                else
                    showNoResults();
                break;
            case -1:
                ArrayList<SearchHistoryItem> history = (ArrayList<SearchHistoryItem>) data;
                // A non-empty adapter is assumed to hold the history ListRow at index 0, whose
                // inner adapter is refilled in place; an empty adapter gets a new history row at
                // index 0.
                if (resultsAdapter.size() > 0) {
                    ArrayObjectAdapter historyAdapt = (ArrayObjectAdapter) ((ListRow) resultsAdapter.get(0)).getAdapter();
                    historyAdapt.clear();
                    historyAdapt.addAll(0, history);
                    historyAdapt.notifyArrayItemRangeChanged(0, historyAdapt.size());
                } else
                    resultsAdapter.add(0, SearchHistoryLoader.createRow(getActivity(), historyRowId, resultsPresenter, history, 2, 10));
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }
}
