/*
 * Shows the torrent rows for one media item on a TV browse screen, with rows produced by a parser
 * class chosen from the item's source. onCreate reads the arguments set by newInstance, attaches
 * the background, turns off headers and starts loading. Loaded rows are kept unsorted in torrents,
 * and refreshItems sorts a copy by the saved order preference into rowsAdapter. The title orb
 * opens the sort order screen, and result code 3102 re-sorts the rows while 3100 only redraws
 * them. Clicks on a row's actions toggle a bookmark or open the options screen, and other clicks
 * open the torrent.
 */
package com.seltelor.lazymediadeluxe.ui.tv.browse;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.MultiActionsProvider;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.DatabaseHelper;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.content.ArticleParser;
import com.seltelor.lazymediadeluxe.ui.tv.cards.MovieItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.TorrentRow;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvOptionsBookmark;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvOptionsTorrent;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvOrderTorrent;
import com.seltelor.lazymediadeluxe.ui.tv.classes.ItemViewClickListener;
import com.seltelor.lazymediadeluxe.ui.tv.classes.OrbBarBuilder;
import com.seltelor.lazymediadeluxe.ui.tv.loaders.ItemResolveTask;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.ContentPresenterSelector;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.TorrentItemPresenter;
import com.seltelor.lazymediadeluxe.ui.tv.views.TvSectionTitleView;
import com.seltelor.lazymediadeluxe.util.ImageLoaderHelper;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;
import com.seltelor.lazymediadeluxe.util.TitleViewInflater;
import com.seltelor.lazymediadeluxe.util.ToastUtils;
import com.seltelor.mediaservices.Services;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Registers itself as the item click listener, so every click arrives at onItemClicked and is
 * forwarded to handleItemClick.
 */
public class ArticleTorrentListFragment
        extends BrowseFragment implements OnItemViewClickedListener {


    private ArrayObjectAdapter rowsAdapter;
    private PresenterSelector presenterSelector;
    private BackgroundManager backgroundManager;
    private ItemViewClickListener defaultClickListener;
    private MovieItem movieCard;
    private String url;
    /**
     * Rows in the order the parser delivered them, or null until loading finishes; refreshItems
     * never reorders this list itself.
     */
    ArrayList<TorrentRow> torrents;

    /**
     * The keys written here are read back in onCreate ("movie_card", "url") and in updateHeader
     * ("description"), so the names must stay in step.
     */
    public static ArticleTorrentListFragment newInstance(MovieItem item, String shortDescription, String url) {
        ArticleTorrentListFragment fragment = new ArticleTorrentListFragment();
        Bundle args = new Bundle();
        args.putSerializable("movie_card", item);
        args.putSerializable("description", shortDescription);
        args.putSerializable("url", url);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must come from newInstance; with no arguments this throws before any setup
        // runs.
        Bundle arguments = getArguments();
        movieCard = (MovieItem) arguments.getSerializable("movie_card");
        // The page address the parser loads torrents from in loadTorrents.
        url = arguments.getString("url");

        presenterSelector = new ContentPresenterSelector(this);

        // setupHeaders creates defaultClickListener before any click can arrive, and setupAdapter
        // goes last because it sets the adapter and then starts the load that fills it.
        setupBackground();
        setupHeaders();
        setupAdapter();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The orb bar needs the inflated title view, which does not exist yet in onCreate.
        setupTitleOrb();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the title, description and poster badge are set again each time
        // the fragment comes back.
        updateHeader();
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // The background drawable is resolved from the current theme on each resume.
        backgroundManager.setDrawable(AppCompatResources.getDrawable(activity, ThemeHelper.getBackgroundDrawable(activity)));
    }

    @Override
    public View onInflateTitleView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // updateHeader casts the title view to TvSectionTitleView, so this inflater must return
        // that type.
        return TitleViewInflater.inflateSectionTitleView(inflater, parent);
    }

    private void setupTitleOrb() {
        int orbBackgroundColor = ThemeHelper.resolveColor(getActivity(), R.attr.colorOrbBackground, R.color.green_orb);
        ArrayList<OrbBarBuilder.OrbItem> orbs = new ArrayList<>();
        // The single orb has id 1, and onOrbClicked matches that id to open the torrent sort order
        // screen.
        orbs.add(new OrbBarBuilder.OrbItem(1, orbBackgroundColor, AppCompatResources.getDrawable(getActivity(),R.drawable.orb_sort)));
        OrbBarBuilder.OrbItem[] orbItems = orbs.toArray(new OrbBarBuilder.OrbItem[0]);
        ArticleTorrentListFragment fragment = this;
        ViewGroup searchOrbContainer = getTitleView().findViewById(R.id.search_orb);
        OrbBarBuilder.buildOrbBar(getActivity(), searchOrbContainer, orbItems, new OrbBarBuilder.OrbClickListener() {
            @Override
            public void onOrbClicked(int id) {
                switch (id) {
                    case 1:
                        ActivityTvOrderTorrent.start(fragment);
                        break;

                }
            }
        });
    }

    private void setupHeaders() {
        defaultClickListener = new ItemViewClickListener(getActivity());
        // Rows are listed directly, with no header column.
        setHeadersState(BrowseFragment.HEADERS_DISABLED);
        setHeadersTransitionOnBackEnabled(true);
        setOnItemViewClickedListener(this);
    }

    private void setupAdapter() {
        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        // Only TorrentRow has a presenter here, so the adapter is meant to hold only torrent rows.
        presenterSelector.addClassPresenter(TorrentRow.class, new TorrentItemPresenter(getActivity()));
        rowsAdapter = new ArrayObjectAdapter(presenterSelector);
        setAdapter(rowsAdapter);
        loadTorrents();
    }

    private void updateHeader() {
        setTitle(movieCard.getTitle());
        TvSectionTitleView sectionTitle = (TvSectionTitleView) getTitleView();
        sectionTitle.setDescription(getArguments().getString("description"));
        if (!TextUtils.isEmpty(movieCard.getThumbUrl())) {
            ImageLoaderHelper.getInstance().loadImage(movieCard.getMedia().getThumbUrl(), new ImageLoaderHelper.ImageLoadingCallback() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                    // The image can arrive after the fragment has been detached, when getResources
                    // and getActivity can no longer be used.
                    if (!isAdded()) return;
                    // Crops and scales the loaded image to the poster size before using it as the
                    // title badge.
                    Bitmap resizedBitmap = ThumbnailUtils.extractThumbnail(loadedImage, getResources().getDimensionPixelSize(R.dimen.details_poster_width), getResources().getDimensionPixelSize(R.dimen.details_poster_height));
                    ImageView image = new ImageView(ArticleTorrentListFragment.this.getActivity());
                    image.setImageBitmap(resizedBitmap);
                    ((TvSectionTitleView) getTitleView()).setBadgeView(image);
                }

                @Override
                public void onLoadingFailed(String s, View view) {

                }
            });
        }
    }

    // Обработка списка торрентов
    private void loadTorrents() {
        // The parser class comes from the config of the server for the card's source, and it must
        // declare a constructor that takes an Article.
        Class parserClass = Services.getServer(movieCard.getSource()).getConfig().getArticleClass();
        Class[] paramTypes = {
                Article.class
        };
        try {
            // Any failure in finding or building the parser is caught below and only printed, so
            // the list stays empty and no message is shown.
            ArticleParser parser = (ArticleParser) parserClass.getDeclaredConstructor(paramTypes).newInstance(movieCard.getMedia());
            parser.taskParseTorrent(getActivity(), url, new ArticleParser.TorrentListener() {
                @Override
                public void onStart() {
                    // Paired with startEntranceTransition in onTorrentsLoaded, so the entrance
                    // animation waits for the result.
                    prepareEntranceTransition();
                }

                @Override
                public void onTorrentsLoaded(ArrayList<TorrentRow> list) {

                    // A null or empty result puts a message fragment with the upper-cased "no
                    // data" text over the whole activity content instead of showing rows.
                    if (list != null && list.size() > 0) {
                        torrents = list;
                        refreshItems();
                    } else {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        ft.add(android.R.id.content, MessageFragment.newInstance(getString(R.string.no_search_data).toUpperCase()));
                        ft.commit();
                    }
                    // Runs in both branches, so the entrance transition finishes even when nothing
                    // was found.
                    startEntranceTransition();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Заполнение списка торрентов с заданной сортировкой
    private void refreshItems() {
        // Cleared first so that repeated calls, such as after a new sort order, do not add the
        // rows twice.
        rowsAdapter.clear();
        if (torrents != null) {
            // A null comparator leaves the rows in the order the parser gave them.
            Comparator comparator = AppPreferences.getTorrentOrder(getActivity()).getComparator();
            // Sorts a copy so torrents keeps the load order, and each later sort starts from that
            // same order.
            ArrayList<TorrentRow> list = new ArrayList<>(torrents);
            if (comparator != null) {
                Collections.sort(list, comparator);
            }
            rowsAdapter.addAll(0, list);
        }
    }

    private void setupBackground() {
        // The background manager belongs to the activity and is attached to its window before
        // resume sets the drawable.
        backgroundManager = BackgroundManager.getInstance(getActivity());
        backgroundManager.attach(getActivity().getWindow());
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        handleItemClick(itemViewHolder, item, rowViewHolder, row);
    }

    /**
     * On a TorrentRow the clicked item is either one of the row's actions or not an action at all;
     * action id 1 toggles a bookmark and id 2 opens the torrent options.
     */
    public void handleItemClick(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (row instanceof TorrentRow) {
            TorrentRow torrentRow = (TorrentRow) row;
            // Download item clicked
            MultiActionsProvider.MultiAction action = null;
            if (item instanceof MultiActionsProvider.MultiAction)
                action = (MultiActionsProvider.MultiAction) item;
            if (action != null) {
                DatabaseHelper db;
                switch ((int) action.getId()) {
                    case 1:
                        db = DatabaseHelper.getInstance(getActivity());
                        // Bookmarks are found by the row's page address; removing one redraws
                        // every row so that the rows are drawn again with the new bookmark state.
                        if (db.hasBookmark(torrentRow.pageUrl)) {
                            db.removeBookmark(torrentRow);
                            rowsAdapter.notifyArrayItemRangeChanged(0, rowsAdapter.size());
                        } else
                            ItemResolveTask.start(getActivity(), torrentRow, new ItemResolveTask.Callback() {
                                @Override
                                public void onResolved(String mediaUrl, String subUrl) {
                                    // The bookmark is added only once the media address resolves
                                    // to a non-empty value, and an error toast is shown otherwise.
                                    if (!TextUtils.isEmpty(mediaUrl))
                                        ActivityTvOptionsBookmark.addTorrentBookmark(ArticleTorrentListFragment.this,
                                                AppPreferences.getBookmarkFolderTorrent(ArticleTorrentListFragment.this.getActivity()),
                                                torrentRow);
                                    else
                                        ToastUtils.showError(ArticleTorrentListFragment.this.getActivity(), getString(R.string.toast_torrent_geturl_error));
                                }
                            });
                        break;
                    case 2:
                        // Returns here so the default listener never sees this click.
                        ActivityTvOptionsTorrent.launch(this, (TorrentRow) row);
                        return;
                }
            } else
                torrentRow.open(getActivity());
        }
        // Reached after a bookmark action, an unknown action id, a plain torrent click, or any
        // click on a row that is not a TorrentRow.
        defaultClickListener.dispatchClick(itemViewHolder, item, rowViewHolder, row);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Switches on the result code, not the request code: 3100 redraws the current rows and
        // 3102 rebuilds them with the newly chosen sort order.
        switch (resultCode) {
            case 3100:
                rowsAdapter.notifyArrayItemRangeChanged(0, rowsAdapter.size());
                break;
            case 3102:
                refreshItems();
                break;
        }
    }

}
