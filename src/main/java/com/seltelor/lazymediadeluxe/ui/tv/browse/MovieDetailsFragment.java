/*
 * Shows a TV details screen for one article card: an overview row with poster, description and
 * action buttons, followed by content rows that are added as data arrives. onCreate builds the
 * presenters and adapters, starts a page parser chosen by the card's source and registers loaders
 * 1 and 2. Parser callbacks fill the description and add search, video, photo, review and similar
 * rows through RowListManager. Once a video folder row exists, both loaders are force-started and
 * their folders are merged into it in onLoadFinished. Clicks go through handleItemClick, and the
 * bookmark icon is re-read from the database after each toggle and after activity results.
 */
package com.seltelor.lazymediadeluxe.ui.tv.browse;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.DetailsFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewLogoPresenter;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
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
import com.seltelor.lazymediadeluxe.content.ArticleInfo;
import com.seltelor.lazymediadeluxe.content.ArticleParser;
import com.seltelor.lazymediadeluxe.content.ContentTypes;
import com.seltelor.lazymediadeluxe.content.Server;
import com.seltelor.lazymediadeluxe.content.Review;
import com.seltelor.lazymediadeluxe.model.media.FileItem;
import com.seltelor.lazymediadeluxe.kinopoisk.SearchItem;
import com.seltelor.lazymediadeluxe.kinopoisk.SearchTask;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvArticleTorrentList;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvKinopoiskChioce;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvOptionsBookmark;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvOptionsFile;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvPhoto;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvSearchTorrent;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvSettings;
import com.seltelor.lazymediadeluxe.ui.tv.cards.FileCardItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.FileCardView;
import com.seltelor.lazymediadeluxe.ui.tv.cards.MovieItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.ReviewItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.SearchHistoryItem;
import com.seltelor.lazymediadeluxe.model.media.FolderItem;
import com.seltelor.lazymediadeluxe.ui.tv.classes.FolderListRow;
import com.seltelor.lazymediadeluxe.ui.tv.classes.ItemViewClickListener;
import com.seltelor.lazymediadeluxe.ui.tv.classes.RowAdapters;
import com.seltelor.lazymediadeluxe.ui.tv.loaders.RowListManager;
import com.seltelor.lazymediadeluxe.ui.tv.loaders.video.HdgoLoader;
import com.seltelor.lazymediadeluxe.ui.tv.loaders.video.MoonwalkLoader;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.ActionPresenterSelector;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.ContentPresenterSelector;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.FolderRowPresenter;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.MovieDescriptionPresenter;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.DetailsOverviewRowPresenter;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.LargeZoomListRowPresenter;
import com.seltelor.lazymediadeluxe.ui.tv.views.TvArticleTitleView;
import com.seltelor.lazymediadeluxe.util.AccountVerifier;
import com.seltelor.lazymediadeluxe.util.ImageLoaderHelper;
import com.seltelor.lazymediadeluxe.util.StringUtils;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;
import com.seltelor.lazymediadeluxe.util.TitleViewInflater;
import com.seltelor.lazymediadeluxe.util.ToastUtils;
import com.seltelor.mediaservices.Services;

import java.util.ArrayList;

/**
 * Details fragment that is its own loader callback for the two extra video loaders and its own row
 * click listener, so every click and loader result comes back into this class.
 */
public class MovieDetailsFragment extends DetailsFragment implements
        LoaderManager.LoaderCallbacks<Object>,
        OnItemViewClickedListener {

    /**
     * Card read back from the "movie_card" argument in onCreate; supplies the media, source,
     * thumbnail URL and the hash key used as the shared-element name.
     */
    private MovieItem movieCard;
    /**
     * Created by reflection in loadArticle; stays null if construction throws, and onDestroy stops
     * its running tasks.
     */
    private ArticleParser articleParser;
    private BackgroundManager backgroundManager;
    /**
     * Fallback poster shown when the card has no thumbnail URL or the image fails to load.
     */
    Drawable backgroundDrawable;

    // Верхние блоки
    // Описание + картинка
    private DetailsOverviewRow overviewRow;
    private FullWidthDetailsOverviewRowPresenter overviewPresenter;
    /**
     * Receives the parsed ArticleInfo in onBaseParsed so the description block can show it.
     */
    private MovieDescriptionPresenter overviewBinder;
    private PresenterSelector presenterSelector;
    /**
     * Holds the overview row at index 0; every other row is inserted by rowsManager starting at
     * position 1.
     */
    private ArrayObjectAdapter rowsAdapter;
    /**
     * Action buttons by id: 1 watch, 2 bookmark, 3 torrents, 4 rating, 6 extended section.
     * Bookmark and torrents are added first, watch is inserted at index 0 later, and 4 and 6 are
     * appended when their data arrives.
     */
    ArrayObjectAdapter actionsAdapter;
    // Основной класс, управляет всеми блоками
    private RowListManager rowsManager;
    /**
     * Only assigned when the parser reports a video folder with children; loaders 1 and 2 add
     * their folders into it.
     */
    private FolderListRow folderRow;
    private ImageView logoView;
    /**
     * Fallback handler for clicks that are neither actions nor file cards.
     */
    private ItemViewClickListener rowClickHandler;
    Handler handler;
    /**
     * Kept so onActivityResult can swap its icon after the bookmark screen reports a change.
     */
    Action bookmarkAction;

    /**
     * Top search result and the other results from loadKinopoiskMatch, passed as the "most_wanted"
     * and "related" extras when action 4 is clicked.
     */
    SearchItem kinopoiskItem;
    ArrayList<SearchItem> kinopoiskSimilar;

    /**
     * Puts the card in the arguments bundle rather than a field, so it is still there when the
     * system re-creates the fragment; onCreate reads it back under the same key.
     */
    public static MovieDetailsFragment newInstance(MovieItem movieCard) {
        MovieDetailsFragment result = new MovieDetailsFragment();

        Bundle args = new Bundle();
        args.putSerializable("movie_card", movieCard);
        result.setArguments(args);

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Attaches the background manager to the window before any rows are built.
        setupBackground();

        handler = new Handler();
        movieCard = (MovieItem) getArguments().getSerializable("movie_card");
        backgroundDrawable = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_background_movie);

        // Настраиваем верхний блок (описание)
        setupPresenters();

        // Парсим, извлекаем данные об элементе
        loadArticle(movieCard);

        // Создаем строки
        presenterSelector = new ContentPresenterSelector(this);
        rowClickHandler = new ItemViewClickListener(getActivity());
        setOnItemViewClickedListener(this);
        // Registers loaders 1 and 2 through onCreateLoader; the video branch of onContentParsed
        // calls forceLoad on both, and their results arrive in onLoadFinished.
        getLoaderManager().initLoader(1, null, this);
        getLoaderManager().initLoader(2, null, this);
    }

    @Override
    public void onDestroy() {
        // Stops the parser's tasks so no more parse callbacks run for a destroyed fragment.
        super.onDestroy();
        if (articleParser!=null) {
            articleParser.stopAllTasks();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Title is the upper-cased domain of the card's source.
        setTitle(movieCard.getSource().getDomain().toUpperCase());
        // The badge depends on the verification result: the pro drawable when verified, the plain
        // one otherwise.
        AccountVerifier.verifyAccount(getActivity(), new AccountVerifier.VerifyCallback() {
            @Override
            public void onVerified(String result) {
                setBadgeDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.lazymediadeluxe_pro));
            }
            @Override
            public void onNotVerified() {
                setBadgeDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.lazymediadeluxe));
            }
        });
    }

    @Override
    public View onInflateTitleView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the article title view; onContentParsed later casts it to TvArticleTitleView to
        // hide its loading indicator.
        return TitleViewInflater.inflateArticleTitleView(inflater, container, true);
    }

    /**
     * Builds the "similar search" row from the parsed names: title, then original title, then each
     * actor, director and writer. For example title "Alien", original "Alien", actors "A, B" gives
     * five cards, "Alien", "Alien", "A", "B", because duplicates are not removed. Returns null
     * only for null info; an info with every field empty still gives an empty row.
     */
    public ListRow buildSearchRow(ArticleInfo articleInfo) {
        if (articleInfo == null) return null;

        ArrayObjectAdapter rowAdapter = new ArrayObjectAdapter(presenterSelector);

        if (!TextUtils.isEmpty(articleInfo.title)) {
            rowAdapter.add(new SearchHistoryItem(articleInfo.title));
        }

        if (!TextUtils.isEmpty(articleInfo.originalTitle)) {
            rowAdapter.add(new SearchHistoryItem(articleInfo.originalTitle));
        }

        if (!TextUtils.isEmpty(articleInfo.actors)) {
            // Splits only on comma followed by a space, so "A,B" stays one item; trim removes any
            // spaces left around each name.
            for (String item: articleInfo.actors.split(", ")) {
                rowAdapter.add(new SearchHistoryItem(item.trim()));
            }
        }

        if (!TextUtils.isEmpty(articleInfo.director)) {
            for (String item: articleInfo.director.split(", ")) {
                rowAdapter.add(new SearchHistoryItem(item.trim()));
            }
        }

        if (!TextUtils.isEmpty(articleInfo.scenario)) {
            for (String item: articleInfo.scenario.split(", ")) {
                rowAdapter.add(new SearchHistoryItem(item.trim()));
            }
        }

        // Header id -2 is one of the row ids passed to RowListManager in setupPresenters.
        return new ListRow(new HeaderItem(-2L, getString(R.string.article_row_similar_search)), rowAdapter);
    }

    /**
     * Запускаем парсер страницы
     * @param movieCard - карточка статьи
     */
    private void loadArticle(MovieItem movieCard) {
        // The source of the card selects the server, and its config names the parser class to
        // build.
        Server servicesItem = Services.getServer(movieCard.getSource());

        // Новый парсер страницы
        Class<?> parserClass = servicesItem.getConfig().getArticleClass();
        Class[] params = { Article.class };
        try {
            // The parser class needs a constructor taking an Article. Any failure during lookup or
            // construction is caught below and printed, which leaves articleParser unset, so no
            // parse callbacks run and no rows are added.
            articleParser = (ArticleParser) parserClass.getDeclaredConstructor(params).newInstance(movieCard.getMedia());

            articleParser.taskParse(new ArticleParser.ParseListener() {

                @Override
                public void onStart() {}

                @Override
                public void onBaseParsed(ArticleInfo articleInfo) {
                    // Order here: fill the description, add the search row, append action 6 if the
                    // parser has an extended section, then start the rating search, which reads
                    // the parser's clean title.
                    if (!MovieDetailsFragment.this.isAdded()) return;

                    overviewBinder.setDetails(articleInfo);

                    ListRow searchRow = buildSearchRow(articleInfo);
                    if (searchRow != null)
                        rowsManager.addRow(searchRow);

                    if (articleParser.hasExtendedSection()) {
                        actionsAdapter.add(new Action(6L, articleParser.getNameExtendedSection(), null, null));
                    }

                    loadKinopoiskMatch();
                }
                @Override
                public void onContentParsed(ContentTypes.MediaType contentType, FolderItem folder) {
                    if (MovieDetailsFragment.this.isAdded()) {

                        if (folder != null && folder.hasChildren()) {
                            switch (contentType) {
                                case video:
                                    // The row id is the video ordinal so
                                    // indexOfRow(video.ordinal()) can find it later. The
                                    // path-change callback redraws just that one row after the
                                    // user moves between folders.
                                    folderRow = FolderListRow.newInstance((long) contentType.ordinal(), getString(R.string.typecontent_video), presenterSelector, folder);
                                    folderRow.setCallback(new FolderListRow.FolderCallback() {
                                        @Override
                                        public void onPathChanged() {
                                            int videoRowPosition = rowsManager.indexOfRow(ContentTypes.MediaType.video.ordinal());
                                            if (videoRowPosition > -1)
                                                rowsAdapter.notifyArrayItemRangeChanged(videoRowPosition, 1);
                                        }
                                    });
                                    if (folderRow != null) {
                                        rowsManager.addRow(folderRow);
                                        // Добавляем кнопку "Смотреть"
                                        actionsAdapter.add(0, new Action(1L, getString(R.string.see), null, null));
                                        actionsAdapter.notifyArrayItemRangeChanged(0, 1);
                                    }
                                    // The two loaders are started only here, so their extra
                                    // sources are added only after a video folder row exists for
                                    // them to fill.
                                    getLoaderManager().getLoader(1).forceLoad();
                                    getLoaderManager().getLoader(2).forceLoad();
                                    break;
                                case photo:
                                    // The photo row uses the photo ordinal as its id, which is in
                                    // the row id list given to RowListManager.
                                    rowsManager.addRow(
                                            RowAdapters.createFolderRow(
                                                    presenterSelector,
                                                    Long.valueOf(contentType.ordinal()),
                                                    getString(R.string.article_row_photos),
                                                    folder
                                            )
                                    );
                                    break;
                            }
                        }
                    }

                    // Runs for every content callback, including empty folders; the loading
                    // indicator is hidden once the parser reports no running tasks.
                    if (MovieDetailsFragment.this.isAdded() && articleParser.getRunningTask()<=0) {
                        ((TvArticleTitleView)getTitleView()).setLoadingVisible(false);
                    }

                }

                @Override
                public void onReviewsParsed(ArrayList<Review> items) {
                    // A null or empty review list adds no row; otherwise each review becomes one
                    // card under header id -1.
                    if (MovieDetailsFragment.this.isAdded() && items!=null && items.size()>0) {
                        ArrayObjectAdapter rowAdapter = new ArrayObjectAdapter(presenterSelector);
                        for (Review rId : items) {
                            rowAdapter.add(new ReviewItem(rId));
                        }
                        rowsManager.addRow(new ListRow(new HeaderItem(-1L, getString(R.string.article_row_review)), rowAdapter));
                    }
                }

                @Override
                public void onSimilarParsed(ArrayList<Article> items) {
                    if (MovieDetailsFragment.this.isAdded()) {
                        // Similar articles go under header id -3, and the card's source is passed
                        // so their cards belong to the same service.
                        rowsManager.addRow(
                                RowAdapters.createArticleRow(
                                        presenterSelector,
                                        -3L,
                                        getString(R.string.article_row_similar),
                                        movieCard.getSource(),
                                        items
                                )
                        );
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Picks the overview row image: the fallback drawable when there is no thumbnail URL,
     * otherwise the downloaded image.
     */
    private void loadPoster() {
        // Грузим картинку
        if (!TextUtils.isEmpty(movieCard.getThumbUrl())) {
            ImageLoaderHelper.getInstance().loadImage(movieCard.getMedia().getThumbUrl(), new ImageLoaderHelper.ImageLoadingCallback() {
                @Override public void onLoadingStarted(String imageUri, View view) { }
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        // extractThumbnail scales and center-crops the bitmap to exactly the
                        // poster width and height from dimensions. Any exception here, such as
                        // from getResources once the fragment is detached, is caught and printed.
                        Bitmap thumb = ThumbnailUtils.extractThumbnail(
                                loadedImage,
                                getResources().getDimensionPixelSize(R.dimen.details_poster_width),
                                getResources().getDimensionPixelSize(R.dimen.details_poster_height)
                        );
                        overviewRow.setImageBitmap(getActivity(), thumb);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onLoadingFailed(String imageUri, View view) {
                    if (MovieDetailsFragment.this.isAdded()) {
                        // Falls back to the default drawable, but only while the fragment is still
                        // attached.
                        overviewRow.setImageDrawable(backgroundDrawable);
                    }
                }
            });
        }
        else {
            overviewRow.setImageDrawable(backgroundDrawable);
        }
    }

    /**
     * Builds the overview row and its presenter, the action buttons, the row presenter mapping and
     * the rows adapter, and then starts the poster load.
     */
    private void setupPresenters() {
        // Верхний блок с инфо о фильме
        overviewRow = new DetailsOverviewRow(movieCard.getMedia());
        overviewBinder = new MovieDescriptionPresenter(getActivity());
        overviewPresenter = new DetailsOverviewRowPresenter(getActivity(), overviewBinder, new DetailsOverviewLogoPresenter() {
            @Override
            public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
                super.onBindViewHolder(holder, item);
                // On API N and later, when a thumbnail exists, the logo view gets a shadow
                // background and center-crop scaling.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (!TextUtils.isEmpty(movieCard.getThumbUrl())) {
                        logoView = (ImageView) holder.view;
                        logoView.setBackground(AppCompatResources.getDrawable(logoView.getContext(), R.drawable.logo_shadow_small));
                        logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
            }
        });
        FullWidthDetailsOverviewSharedElementHelper mHelper = new FullWidthDetailsOverviewSharedElementHelper();
        // The shared element name is the card's hash key; the enter transition only runs when the
        // view on the previous screen used the same name.
        mHelper.setSharedElementEnterTransition(getActivity(), movieCard.getHashKey());
        overviewPresenter.setListener(mHelper);
        // The overview row does not take part in the fragment's entrance transition.
        overviewPresenter.setParticipatingEntranceTransition(false);

        // действия
        setupActions();

        ClassPresenterSelector classPresenterSelector = new ClassPresenterSelector();
        // Each row is matched to a presenter by its class: the overview row uses
        // overviewPresenter, FolderListRow uses FolderRowPresenter and plain ListRow rows use
        // LargeZoomListRowPresenter.
        classPresenterSelector.addClassPresenter(DetailsOverviewRow.class, overviewPresenter);

        // Добавляем блок для видео контента
        classPresenterSelector.addClassPresenter(FolderListRow.class, new FolderRowPresenter());

        classPresenterSelector.addClassPresenter(ListRow.class, new LargeZoomListRowPresenter());

        rowsAdapter = new ArrayObjectAdapter(classPresenterSelector);

        rowsAdapter.add(overviewRow);
        setAdapter(rowsAdapter);

        // Lists the ids of every row this screen can add: the video and photo ordinals, -1
        // reviews, -2 search and -3 similar. RowListManager gets this list together with
        // rowsAdapter.
        ArrayList<Long> rowsVisibility = new ArrayList<Long>();
        rowsVisibility.add(Long.valueOf(ContentTypes.MediaType.video.ordinal()));
        rowsVisibility.add(Long.valueOf(ContentTypes.MediaType.photo.ordinal()));
        rowsVisibility.add(Long.valueOf(-1L));
        rowsVisibility.add(Long.valueOf(-2L));
        rowsVisibility.add(Long.valueOf(-3L));
        rowsManager = new RowListManager(rowsVisibility, rowsAdapter);
        // Position 1 keeps added rows below the overview row at index 0.
        rowsManager.setInsertPosition(1);

        // Called last because it sets the image on overviewRow, which is created above.
        loadPoster();
    }

    /**
     * Добавляем кнопки
     */
    private void setupActions() {
        // Holds the overview row's buttons; its presenter selector is set after the first two
        // actions are added.
        actionsAdapter = new ArrayObjectAdapter();

        // Добавление в закладки
        bookmarkAction = new Action(2L,
                getString(R.string.bookmarks),
                null,
                createBookmarkIcon()
        );
        // The bookmark icon reflects the current database state at creation time.
        actionsAdapter.add(bookmarkAction);

        // Искать раздачи по фильму
        actionsAdapter.add(new Action(3L,
                getString(R.string.torrents),
                null,
                AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guidestep_torrent)));

        actionsAdapter.setPresenterSelector(new ActionPresenterSelector());
        overviewRow.setActionsAdapter(actionsAdapter);
    }

    /**
     * Создает иконку закладок
     * @return Drawable
     */
    private Drawable createBookmarkIcon() {
        Activity cntx = getActivity();
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(cntx);
        boolean hasBookmark = dbHelper.hasBookmark(movieCard.getMedia().getArticleUrl());
        return AppCompatResources.getDrawable(
                cntx,
                hasBookmark ? R.drawable.ic_action_bookmark_on : R.drawable.ic_action_bookmark_off
        );
    }

    private void setupBackground() {
        // Binds the shared background manager to this activity's window; on Lollipop and later the
        // theme's background drawable is applied.
        backgroundManager = BackgroundManager.getInstance(getActivity());
        backgroundManager.attach(getActivity().getWindow());
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            backgroundManager.setThemeDrawableResourceId(ThemeHelper.getBackgroundDrawable(getActivity()));
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Creates loader 1 or loader 2 for the card's media; any other id returns null.
        AsyncTaskLoader loader = null;
        switch (id) {
            case 1: {
                loader = new MoonwalkLoader(getActivity(), movieCard.getMedia());
                break;
            }
            case 2: {
                loader = new HdgoLoader(getActivity(), movieCard.getMedia());
                break;
            }
        }
        return loader;
    }

    /**
     * Both loader ids are handled the same way: the folder is added to the video row, and when the
     * row is showing its top level the wrapped folder is also appended to the visible adapter. If
     * the user is inside a subfolder, the folder is only stored.
     */
    @Override
    public void onLoadFinished(Loader<Object> loader, Object payload) {
        // A non-null payload is expected to be a FolderItem.
        if (MovieDetailsFragment.this.isAdded() && payload != null) {
            FolderItem folder = (FolderItem) payload;
            switch (loader.getId()) {
                case 2:
                case 1: {
                    folderRow.addFolder(folder);
                    if (folderRow.isTopLevel()) {
                        RowAdapters.appendItems((ArrayObjectAdapter)folderRow.getAdapter(), RowAdapters.wrapFolder(folder));
                    }
                    break;
                }
            }
        }
    }

    @Override public void onLoaderReset(Loader<Object> loader) { }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemHolder, Object item, RowPresenter.ViewHolder rowHolder, Row row) {
        handleItemClick(itemHolder, item, rowHolder, row);
    }

    /**
     * Handles clicks in three stages: action buttons, then file cards, then everything else
     * through rowClickHandler. The first two stages return early.
     */
    public void handleItemClick(Presenter.ViewHolder itemHolder, Object item, RowPresenter.ViewHolder rowHolder, Row row) {

        Activity activity = getActivity();

        /*************************************/
        /***** 1. ДЕЙСТВИЯ *******************/
        /*************************************/
        if (item instanceof Action) {
            Action action = (Action)item;
            switch ((int)action.getId()) {
                // Показать видео
                case 1:
                    // "Watch" moves the selection to the video row, if that row exists.
                    int videoPos = rowsManager.indexOfRow(ContentTypes.MediaType.video.ordinal());
                    if (videoPos>-1) {
                        setSelectedPosition(videoPos);
                    }
                    break;
                // Переключение закладки
                case 2:
                    // If a bookmark exists it is removed at once with a warning toast. Otherwise
                    // the bookmark options screen opens with this fragment as caller, so its
                    // result comes back to onActivityResult.
                    String articleUrl = movieCard.getArticleUrl();
                    DatabaseHelper dbHelper = DatabaseHelper.getInstance(activity);
                    if (dbHelper.hasBookmark(articleUrl)) {
                        dbHelper.removeBookmarkItem(movieCard.getMedia());
                        ToastUtils.showWarningRes(getActivity(), R.string.toast_bookmark_remove);
                    }
                    else {
                        ActivityTvOptionsBookmark.addArticleBookmark(
                                MovieDetailsFragment.this,
                                AppPreferences.getBookmarkFolderArticle(getActivity()),
                                movieCard.getSource().ordinal(),
                                movieCard.getMedia()
                        );
                    }
                    // The icon is refreshed right away. After an add it still reads "off" until
                    // onActivityResult gets result 3100.
                    action.setIcon(createBookmarkIcon());
                    // All buttons are notified because the bookmark button's index moves from 0 to
                    // 1 once "watch" is inserted in front of it.
                    actionsAdapter.notifyArrayItemRangeChanged(0, actionsAdapter.size());
                    break;
                // Поиск торрент раздач
                case 3:
                    // Searches for torrents by the parser's clean title.
                    ActivityTvSearchTorrent.start(getActivity(), articleParser.getClearTitle());
                    break;
                case 4:
                    // Action 4 exists only after a search result has been stored, so kinopoiskItem
                    // is set by the time it can be clicked.
                    startActivity(new Intent(activity, ActivityTvKinopoiskChioce.class).putExtra("most_wanted", kinopoiskItem).putExtra("related", kinopoiskSimilar));
                    break;
                case 6:
                    // Opens the settings for this card's server and closes the details activity.
                    ActivityTvSettings.start(getActivity(), Services.getServer(movieCard.getSource()));
                    getActivity().finish();
                    break;
            }
            return;
        }

        /*************************************/
        /***** 2. ОТКРЫТИЕ РАЗДЕЛОВ **********/
        /*************************************/

        if (item instanceof FileCardItem) {
            FileCardItem card = (FileCardItem) item;
            switch (card.getMediaType()) {
                case video: {
                    // добавляем в историю просмотров
                    DatabaseHelper.getInstance(activity).addVideo(movieCard.getSource().ordinal(), movieCard.getMedia());
                    ActivityTvOptionsFile.launch(activity, card.getFile(), articleParser.getServicePlayerOptions());
                    break;
                }
                case torrentlist: {
                    FileItem file = card.getFile();
                    // The subtitle is empty when the file has no author; otherwise title and
                    // author are joined with a bullet, for example "X" and "Y" give "X • Y".
                    ActivityTvArticleTorrentList.launch(
                            getActivity(),
                            movieCard,
                            TextUtils.isEmpty(file.getAuthor()) ?
                                    "" :
                                    StringUtils.joinNonEmpty(" \u2022 ", new String[]{file.getTitle(), file.getAuthor()}),
                            card.getFile().getSource()
                    );
                    break;
                }
                case photo: {
                    FileCardView cardView = (FileCardView)itemHolder.view;
                    // Passes the clicked card view along with the photo file.
                    ActivityTvPhoto.start(getActivity(), card.getFile(), cardView);
                    break;
                }
            }
            return;
        }

        /*************************************/
        /***** 3. ПОИСК СВЯЗАННЫХ ЭЛЕМЕНТОВ */
        /*************************************/

        // Общим путем выполняем действие
        rowClickHandler.dispatchClick(itemHolder, item, rowHolder, row);
    }

    /**
     * Searches by the parser's clean title and stores the results. A rating button (id 4) is
     * appended only when the top result's title equals the clean title ignoring case and its
     * rating is not empty. For example, clean title "Alien" with result "alien" and rating "7.9"
     * appends a button labeled with the kinopoisk string followed by " 7.9".
     */
    public void loadKinopoiskMatch() {
        // действием по результатам полученным на кинопоиске
        SearchTask.search(
                articleParser.getClearTitle(),
                new SearchTask.SearchCallback() {
                    @Override
                    public void onStart() {

                    }
                    @Override
                    public void onResults(SearchItem searchItem, ArrayList<SearchItem> moreItems) {
                        if (MovieDetailsFragment.this.isAdded() && searchItem != null) {
                            kinopoiskItem = searchItem;
                            kinopoiskSimilar = moreItems;
                            if (searchItem != null) {
                                String title = articleParser.getClearTitle();
                                if (searchItem.title.equalsIgnoreCase(title)) {
                                    // Добавить рейтинг
                                    if (!TextUtils.isEmpty(searchItem.rating)) {
                                        actionsAdapter.add(actionsAdapter.size(),
                                                new Action(4L, getString(R.string.kinopoisk).concat(" ").concat(searchItem.rating), null, null)
                                        );
                                    }
                                }
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code, not the request code; result 3100 is handled by re-reading
        // the bookmark state and redrawing every button, since the bookmark's index can vary.
        switch (resultCode) {
            // Результат: Закладки обновлены (добавлена или удалена закладка)
            case 3100: {
                // Меняем иконку закладки
                bookmarkAction.setIcon(createBookmarkIcon());
                actionsAdapter.notifyArrayItemRangeChanged(0, actionsAdapter.size());
            }
        }
    }
}
