/*
 * Builds a TV detail screen for one search result, combining a movie-info card with trailer, crew,
 * actor and photo rows. onCreate reads the SearchItem from the arguments, attaches the background,
 * turns off headers and creates the row adapter. It then adds a placeholder info row at index 0
 * and starts an asynchronous MovieInfoTask. On success the callback fills that row in place and
 * appends the other rows. On failure it shows a toast and finishes the activity. Clicks on video
 * or photo file cards open their own activities, and every other card goes to
 * ItemViewClickListener.
 */
package com.seltelor.lazymediadeluxe.ui.tv.browse;

import android.app.Activity;
import android.os.Bundle;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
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

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.kinopoisk.MovieInfo;
import com.seltelor.lazymediadeluxe.kinopoisk.MovieInfoTask;
import com.seltelor.lazymediadeluxe.kinopoisk.MovieInfoTask.MovieInfoCallback;
import com.seltelor.lazymediadeluxe.kinopoisk.SearchItem;
import com.seltelor.lazymediadeluxe.model.media.FileItem;
import com.seltelor.lazymediadeluxe.model.media.FolderItem;
import com.seltelor.lazymediadeluxe.content.ContentTypes;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvOptionsFile;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvPhoto;
import com.seltelor.lazymediadeluxe.ui.tv.cards.FileCardItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.FileCardView;
import com.seltelor.lazymediadeluxe.ui.tv.cards.KinopoiskItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.PersonItem;
import com.seltelor.lazymediadeluxe.ui.tv.classes.ItemViewClickListener;
import com.seltelor.lazymediadeluxe.ui.tv.classes.PlainListRow;
import com.seltelor.lazymediadeluxe.ui.tv.classes.RowAdapters;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.ContentPresenterSelector;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.SimpleListRowPresenter;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.LargeZoomListRowPresenter;
import com.seltelor.lazymediadeluxe.ui.tv.views.TvArticleTitleView;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;
import com.seltelor.lazymediadeluxe.util.TitleViewInflater;
import com.seltelor.lazymediadeluxe.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class ArticleBrowseFragment extends BrowseFragment implements OnItemViewClickedListener {

    MovieInfo details;
    SearchItem article;
    private BackgroundManager backgroundManager;

    private ArrayObjectAdapter rowsAdapter;
    private ItemViewClickListener clickHandler;
    private PresenterSelector presenterSelector;

    /**
     * The only card in the first row. It is created without a movie so the row exists before
     * loading ends, and the success callback fills it in place rather than replacing it.
     */
    KinopoiskItem infoRow;

    /**
     * onCreate reads the article back from the "data" key, so the fragment must be built through
     * this factory. Otherwise getArguments() returns null and onCreate throws.
     */
    public static ArticleBrowseFragment newInstance(SearchItem article) {
        ArticleBrowseFragment fragment = new ArticleBrowseFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", article);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        article = (SearchItem) getArguments().getSerializable("data");
        details = null;
        // Must exist before setupRows, because the item adapter of every row built during loading
        // uses this selector.
        presenterSelector = new ContentPresenterSelector(this);

        // setupBackground has to run here because onResume uses backgroundManager on every resume.
        setupBackground();
        setupHeaders();
        setupRows();
    }

    @Override
    public void onStart() {
        super.onStart();

        setTitle(getString(R.string.kinopoisk).toUpperCase());
        setBadgeDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.title_badge_kinopoisk));
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // Reapplied on each resume, so the background follows the current theme's drawable.
        backgroundManager.setDrawable(AppCompatResources.getDrawable(activity,
                ThemeHelper.getBackgroundDrawable(activity)));
    }

    @Override
    public View onInflateTitleView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return TitleViewInflater.inflateArticleTitleView(inflater, parent, true);
    }

    //SETUP
    private void setupHeaders() {
        clickHandler = new ItemViewClickListener(getActivity());

        // With headers disabled, rows appear without the side header panel.
        setHeadersState(BrowseFragment.HEADERS_DISABLED);
        setHeadersTransitionOnBackEnabled(true);
        setOnItemViewClickedListener(this);
    }

    private void setupRows() {
        ClassPresenterSelector rowSelector = new ClassPresenterSelector();
        // The info row is a PlainListRow, so it gets the simple presenter. The crew and actor rows
        // are plain ListRow instances, so they get the large-zoom presenter.
        rowSelector.addClassPresenter(ListRow.class, new LargeZoomListRowPresenter());
        rowSelector.addClassPresenter(PlainListRow.class, new SimpleListRowPresenter());

        rowsAdapter = new ArrayObjectAdapter(rowSelector);
        setAdapter(rowsAdapter);

        loadArticle();
    }

    //ROWS
    private void loadArticle() {

        // Paired with startEntranceTransition, which runs only on a successful load. On failure
        // the activity finishes instead.
        prepareEntranceTransition();

        //Кинопоиск
        infoRow = new KinopoiskItem(null);
        // This row is added before any other, so it always sits at index 0. The range notification
        // in the callback depends on that.
        ArrayObjectAdapter ao = new ArrayObjectAdapter(presenterSelector);
        ao.add(infoRow);
        PlainListRow ro = new PlainListRow(null, ao);
        rowsAdapter.add(ro);

        MovieInfoTask.load(article.id, new MovieInfoCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoaded(MovieInfo info) {

                // A null info means the load failed. The error path shows a toast and closes the
                // screen; a result that arrives after detach is dropped there.
                if (info != null && isAdded()) {
                    // Rows after the info row are appended in a fixed order: trailer, creators and
                    // actors (only when crew is present), then photos.
                    startEntranceTransition();

                    //Кинопоиск
                    infoRow.setMovie(info);
                    infoRow.setInfo(article);
                    // Notifying position 0 with count 1 makes the presenter rebind the existing
                    // info card with the movie now set on it.
                    rowsAdapter.notifyArrayItemRangeChanged(0, 1);

                    //Трейлер
                    if (info.trailer != null &&
                            !TextUtils.isEmpty(info.trailer.toString()))
                    {
                        // The trailer is wrapped as the only video file in an unnamed folder, so
                        // RowAdapters can build a row from it like any folder. This runs only when
                        // the trailer string is non-empty.
                        FolderItem fi = new FolderItem("");
                        FileItem vfi = new FileItem(
                                fi,
                                ContentTypes.MediaType.video,
                                info.trailerDuration.toString(),
                                info.trailer.toString());
                        fi.addFile(vfi);
                        rowsAdapter.add(RowAdapters.createFolderRow(
                                presenterSelector, 0L, getString(R.string.video_trailer), fi));
                    }

                    //Создатели
                    if (info.crew != null) {
                        // The four crew lists are appended in order: directors, producers,
                        // operators, writers. Each addAll inserts at the current size, and each
                        // card carries its role label. Null lists add nothing, and the row is
                        // added even when every list is empty.
                        ArrayObjectAdapter crewadapter = new ArrayObjectAdapter(presenterSelector);
                        crewadapter.addAll(
                                crewadapter.size(),
                                toPersonItems(getString(R.string.director), info.crew.directors));
                        crewadapter.addAll(
                                crewadapter.size(),
                                toPersonItems(getString(R.string.producer), info.crew.producers));
                        crewadapter.addAll(
                                crewadapter.size(),
                                toPersonItems(getString(R.string.operator), info.crew.operators));
                        crewadapter.addAll(
                                crewadapter.size(),
                                toPersonItems(getString(R.string.scenatio), info.crew.writers));
                        // The actors row that follows uses addPersonRow, so its cards have no role
                        // label and the row is skipped when actors is null.
                        rowsAdapter.add(new ListRow(
                                new HeaderItem(getString(R.string.сreators)), crewadapter));

                        //Актеры
                        addPersonRow(getString(R.string.actors), info.crew.actors);
                    }

                    //Фото
                    addPhotoRow(info.screens);

                    ((TvArticleTitleView) getTitleView()).setLoadingVisible(false);

                } else {
                    //ошибка загрузки
                    showLoadError();
                }

            }
        });

    }

    /**
     * A null list adds no row. An empty list still adds a row with a header and no cards.
     */
    private void addPersonRow(String category, List<MovieInfo.Person> persons) {
        if (persons != null) {
            ArrayObjectAdapter pa = new ArrayObjectAdapter(presenterSelector);
            for (MovieInfo.Person person : persons) {
                PersonItem pi = new PersonItem(person.name, null, person.photos);
                pa.add(pi);
            }
            rowsAdapter.add(new ListRow(
                    new HeaderItem(category), pa));
        }
    }

    /**
     * Returns an empty list rather than null, so the chained addAll calls in the crew row never
     * need a null check.
     */
    private ArrayList toPersonItems(String personCat, List<MovieInfo.Person> persons) {

        ArrayList result = new ArrayList();

        if (persons != null) {
            for (MovieInfo.Person person : persons) {
                PersonItem pi = new PersonItem(person.name, personCat, person.photos);
                result.add(pi);
            }
        }

        return result;

    }

    /**
     * Each screenshot's preview URL is passed to both path arguments. The photo media type makes a
     * click on the card open the photo viewer.
     */
    private void addPhotoRow(List<MovieInfo.Screenshot> screens) {
        if (screens != null) {
            FolderItem folder  = new FolderItem("");
            for (MovieInfo.Screenshot screenshot : screens) {
                FileItem vfi = new FileItem(
                        folder,
                        ContentTypes.MediaType.photo,
                        "",
                        screenshot.preview,
                        screenshot.preview);
                folder.addFile(vfi);
            }
            rowsAdapter.add(RowAdapters.createFolderRow(
                    presenterSelector, 0L, getString(R.string.article_row_photos), folder));
        }
    }

    private void setupBackground() {
        backgroundManager = BackgroundManager.getInstance(getActivity());
        backgroundManager.attach(getActivity().getWindow());
    }

    /**
     * The isAdded guard covers a callback that arrives after the fragment has left its activity.
     * In that case getActivity() could not be used for the toast or for finish().
     */
    private void showLoadError() {
        if (isAdded()) {
            ToastUtils.showError(getActivity(), getString(R.string.toast_loading_error));
            getActivity().finish();
        }
    }

    // EVENTS

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                              RowPresenter.ViewHolder rowViewHolder, Row row) {
        handleItemClick(itemViewHolder, item, rowViewHolder, row);
    }

    /**
     * File cards are routed by media type: video opens the file options activity and photo opens
     * the photo viewer. Other media types do nothing. Non-file items, such as the info and person
     * cards, go to clickHandler.
     */
    public void handleItemClick(Presenter.ViewHolder itemViewHolder, Object item,
                                RowPresenter.ViewHolder rowViewHolder, Row row) {

        Activity activity = this.getActivity();

        if (item instanceof FileCardItem) {
            FileCardItem fci = (FileCardItem) item;
            switch (fci.getMediaType()) {
                case video:
                    ActivityTvOptionsFile.launch(activity, fci.getFile(), null);
                    break;
                case photo:
                    // The cast assumes photo cards are rendered by FileCardView. The view is
                    // passed to the photo viewer together with the file.
                    FileCardView fcv = (FileCardView) itemViewHolder.view;
                    ActivityTvPhoto.start(getActivity(), fci.getFile(), fcv);
                    break;
            }
        } else {
            clickHandler.dispatchClick(itemViewHolder, item, rowViewHolder, row);
        }
    }

}
