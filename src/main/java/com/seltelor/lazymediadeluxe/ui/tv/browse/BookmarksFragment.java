/*
 * Shows bookmarks in a card grid, either as a folder tree or as one full list, depending on a
 * bookmark-mode preference. onActivityCreated builds the orb bar first and then starts loader 1
 * through loadRootFolder. Every folder change goes through loadFolder, which records
 * currentFolderId, passes it and the mode to the loader, and updates the title description and
 * orbs. onLoadFinished replaces the grid's adapter contents with the loader's results. Clicks on
 * folder cards descend by calling loadFolder again, other clicks go to a shared
 * ItemViewClickListener, and two activity result codes send the view back to folder 0.
 */
package com.seltelor.lazymediadeluxe.ui.tv.browse;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchOrbView;
import androidx.appcompat.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.DatabaseHelper;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvOptionsBookmark;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvSearch;
import com.seltelor.lazymediadeluxe.ui.tv.cards.FolderCardItem;
import com.seltelor.lazymediadeluxe.ui.tv.classes.ItemViewClickListener;
import com.seltelor.lazymediadeluxe.ui.tv.classes.OrbBarBuilder;
import com.seltelor.lazymediadeluxe.ui.tv.loaders.BookmarksLoader;
import com.seltelor.lazymediadeluxe.ui.tv.views.TvSectionTitleView;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;
import com.seltelor.lazymediadeluxe.util.TitleViewInflater;

import java.util.ArrayList;

public class BookmarksFragment extends CardGridFragment implements LoaderManager.LoaderCallbacks<Object>, OnItemViewClickedListener {
    /**
     * Folder shown in folder mode; loadFolder sets it, and both the folder-create orb and the mode
     * toggle act on its current value.
     */
    long currentFolderId;
    /**
     * Row of orb views built by setupOrbs; loadFolder reads its children at positions 1 and 2, so
     * it must be set before any folder is loaded.
     */
    LinearLayout orbContainer;
    /**
     * Receives every click that is not on a folder card; it is created in onCreate, before any
     * item can be clicked.
     */
    OnItemViewClickedListener defaultClickListener;

    /**
     * The fragment registers itself as the grid's click listener in onCreate, so every item click
     * lands here and is routed by handleItemClick.
     */
    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        handleItemClick(itemViewHolder, item, rowViewHolder, row);
    }

    public static BookmarksFragment newInstance() {
        return new BookmarksFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts at folder 0, the same folder loadRootFolder loads.
        currentFolderId = 0;
        setOnItemViewClickedListener(this);
        defaultClickListener = new ItemViewClickListener(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before setupContent, because loadFolder reads orbContainer and would
        // fail if it were still unset.
        setupOrbs();
        setupContent();
    }

    @Override
    public View onInflateTitleView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return TitleViewInflater.inflateSectionTitleView(inflater, parent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the title badge is rebuilt each time the fragment comes back
        // into view.
        updateTitle();
    }

    private void setupContent() {

        updateColumns();
        loadRootFolder();

    }

    private void updateTitle() {
        Activity a = getActivity();
        String title = getString(R.string.bookmarks);
        Drawable icon = AppCompatResources.getDrawable(a, R.drawable.ic_all_bookmarks);
        // ThemeHelper resolves the badge background from the colorCardBookmarksBackground
        // attribute, given green_brand as its color resource.
        int color = ThemeHelper.resolveColor(a, R.attr.colorCardBookmarksBackground, R.color.green_brand);
        setTitle(title);
        ((TvSectionTitleView) getTitleView()).setBadgeView(createTitleView(color, title, icon));
    }

    private void setupOrbs() {

        // Кнопки: 1 — поиск, 4 — режим просмотра, 3 — создание папки
        ArrayList<OrbBarBuilder.OrbItem> oi = new ArrayList<>();
        oi.add(new OrbBarBuilder.OrbItem(1, orbSearchBackgroundColor, AppCompatResources.getDrawable(getActivity(), R.drawable.orb_search)));
        oi.add(new OrbBarBuilder.OrbItem(4, orbBackgroundColor, AppCompatResources.getDrawable(getActivity(), R.drawable.orb_view)));
        oi.add(new OrbBarBuilder.OrbItem(3, orbBackgroundColor, AppCompatResources.getDrawable(getActivity(), R.drawable.orb_folder_create)));

        // Captured so the anonymous listener can pass the fragment itself to editFolder, where
        // this would refer to the listener.
        final BookmarksFragment fragment = this;

        // The bar is built around the title view's search_orb, so the title view must exist first;
        // loadFolder later treats positions 1 and 2 of the returned container as the view and
        // folder-create orbs, the second and third entries of oi.
        orbContainer = OrbBarBuilder
                .buildOrbBar(getActivity(),
                        getTitleView().findViewById(R.id.search_orb),
                        oi.toArray(new OrbBarBuilder.OrbItem[0]),
                        new OrbBarBuilder.OrbClickListener() {
                            @Override
                            public void onOrbClicked(int orbId) {
                                Activity a = getActivity();
                                switch (orbId) {
                                    case 1:
                                        startActivity(new Intent(a, ActivityTvSearch.class));
                                        break;
                                    case 2:
                                        cycleDisplayMode();
                                        break;
                                    case 3:
                                        // Uses currentFolderId as it is at click time, so it
                                        // targets whichever folder loadFolder last opened.
                                        ActivityTvOptionsBookmark.editFolder(fragment, currentFolderId);
                                        break;
                                    case 4:
                                        // Flips the preference and reloads the same folder, so the
                                        // loader flag, the description and both orbs follow the
                                        // new mode; the folder id is kept for the switch back.
                                        AppPreferences.setBookmarkMode(a, !AppPreferences.isBookmarkMode(a));
                                        loadFolder(currentFolderId);
                                        break;
                                }
                            }
                        });
    }

    @Override
    protected ViewMode defaultDisplayMode() {
        return ViewMode.DEFAULT;
    }

    @Override
    protected void onDisplayModeChanged(ViewMode modeEnum) {
    }

    /**
     * Switches the grid to folderId and refreshes the header. It needs loader 1 to exist already
     * and orbContainer to be set; otherwise the getLoader cast or the getChildAt calls fail on
     * null. The loader gets the inverse of bookmark mode, so it receives true in folder mode and
     * false in full-list mode.
     */
    public void loadFolder(long folderId) {

        Activity a = getActivity();

        currentFolderId = folderId;

        ((BookmarksLoader) getLoaderManager().getLoader(1)).setFolder(currentFolderId, !AppPreferences.isBookmarkMode(getActivity()), false);

        SearchOrbView orbDisplayMode = (SearchOrbView) orbContainer.getChildAt(1);
        SearchOrbView orbEditFolder = (SearchOrbView) orbContainer.getChildAt(2);

        // In full-list mode the folder-create orb is hidden, the view orb shows orb_view_folders
        // and the description is the full-list label. In folder mode the orb is visible and the
        // description is the database path of currentFolderId.
        if (AppPreferences.isBookmarkMode(a)) {
            ((TvSectionTitleView) getTitleView()).setDescription(getString(R.string.bookmark_fulllist));
            orbDisplayMode.setOrbIcon(AppCompatResources.getDrawable(a, R.drawable.orb_view_folders));
            orbEditFolder.setVisibility(View.GONE);
        } else {
            ((TvSectionTitleView) getTitleView()).setDescription(DatabaseHelper.getInstance(getActivity()).getFolderPath(getActivity(), currentFolderId));
            orbDisplayMode.setOrbIcon(AppCompatResources.getDrawable(a, R.drawable.orb_view));
            orbEditFolder.setVisibility(View.VISIBLE);
        }

    }

    /**
     * initLoader must come before loadFolder, which fetches loader 1 with getLoader and would get
     * null otherwise. If loader 1 already exists it is reused, so a second call only resets the
     * view to folder 0.
     */
    public void loadRootFolder() {
        getLoaderManager().initLoader(1, null, this);
        loadFolder(0);
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        Loader<Object> r = null;
        switch (id) {
            case 1:
                // Only id 1 creates a loader; any other id returns null.
                r = new BookmarksLoader(getActivity(), false, false);
                break;
        }
        return r;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object result) {
        ArrayList<Object> items = (ArrayList<Object>) result;
        // Clearing first makes each load replace the previous contents; a null or empty result
        // leaves the grid empty, e.g. a folder with no bookmarks shows no cards.
        if (adapter != null) adapter.clear();
        if ((result != null) && (items.size() > 0))
            switch (loader.getId()) {
                case 1:
                    adapter.addAll(0, items);
                    break;
            }

    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    /**
     * Folder cards navigate in place: the id passed to loadFolder is the value the card's file
     * returns from getSortOrder. Every other item goes to the shared ItemViewClickListener.
     */
    public void handleItemClick(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if ((item instanceof FolderCardItem)) {
            FolderCardItem fs = (FolderCardItem) item;
            loadFolder(fs.getFile().getSortOrder());
        } else {
            defaultClickListener.onItemClicked(itemViewHolder, item, rowViewHolder, row);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result codes 3100 and 3101 act, and both return to folder 0 through loadRootFolder
        // whatever folder was open; the request code is not checked.
        switch (resultCode) {
            case 3100:
            case 3101:
                loadRootFolder();
                return;
        }
    }
}
