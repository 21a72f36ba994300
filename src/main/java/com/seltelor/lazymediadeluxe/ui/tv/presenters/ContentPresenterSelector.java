/*
 * Supplies Leanback card presenters for items that implement ItemType, creating one presenter per
 * ItemType.Kind on first use and reusing it afterwards. Presenters that take a ViewMode get the
 * default style unless setStyleFor has stored an override for that kind. Presenters that accept
 * one share a single long-click listener, which opens an options screen chosen by the item's
 * class. The context comes from fragment.getActivity(), which returns null while the fragment is
 * detached.
 */
package com.seltelor.lazymediadeluxe.ui.tv.presenters;

import android.app.Activity;
import android.app.Fragment;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import android.view.View;

import com.seltelor.lazymediadeluxe.model.ItemType;
import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.ui.tv.cards.FolderCardItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.MovieItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.SearchHistoryItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.TorrentCardItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.AppCardItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.BaseCardPresenter.OnCardLongClickListener;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.SetCardPresenter;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.SearchHistoryCardPresenter;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.SettingCardPresenter;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.TorrentCardPresenter;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.AdCardPresenter;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.AppCardPresenter;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.CategoryCardPresenter;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.FileCardPresenter;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.FolderCardPresenter;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.ActionCardPresenter;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.KinopoiskCardPresenter;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.LoadingCardPresenter;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.MovieCardPresenter;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.PersonCardPresenter;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.ReviewCardPresenter;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvOptionsAppCard;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvOptionsBookmark;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvOptionsMovieCard;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvOptionsSearchCard;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvOptionsTorrent;

import java.util.HashMap;

public class ContentPresenterSelector extends PresenterSelector {
    private final Fragment fragment;

    /**
     * Presenters are cached per kind and stay until setDefaultStyle clears the cache.
     */
    private HashMap<ItemType.Kind, Presenter> presenterCache = new HashMap<>();
    /**
     * getStyleFor reads these overrides only when it builds a new presenter.
     */
    private HashMap<ItemType.Kind, ViewMode> styleOverrides = new HashMap<>();
    private ViewMode mDefaultStyle;
    private OnCardLongClickListener longClickListener;

    public ContentPresenterSelector(Fragment fragment) {
        this(fragment,ViewMode.DEFAULT);
    }

    public ContentPresenterSelector(final Fragment fragment, ViewMode defaultStyle) {
        this.fragment = fragment;
        mDefaultStyle = defaultStyle;
        presenterCache = new HashMap<>();
        styleOverrides = new HashMap<>();
        // One listener instance is shared by every presenter that receives it, and it dispatches
        // on the runtime class of the long-clicked object.
        longClickListener = new OnCardLongClickListener() {
            @Override
            public void onCardLongClick(View card, Object object) {
                if (object instanceof MovieItem){
                    MovieItem item = (MovieItem)object;
                    ActivityTvOptionsMovieCard.launch(fragment, item);
                } else if (object instanceof AppCardItem){
                    AppCardItem item = (AppCardItem)object;
                    ActivityTvOptionsAppCard.launch(fragment, item);
                } else if (object instanceof  SearchHistoryItem){
                    SearchHistoryItem item = (SearchHistoryItem)object;
                    // Only search-history cards in query mode open the options screen; other modes
                    // ignore the long click.
                    if (item.getMode() == SearchHistoryItem.SearchMode.ModeQuery) {
                        ActivityTvOptionsSearchCard.launch(fragment, item);
                    }
                } else if (object instanceof FolderCardItem){
                    FolderCardItem item = (FolderCardItem)object;
                    // Only FOLDER_FULL cards open the bookmark folder, identified by the file's
                    // sort order.
                    if (item.getKind() == ItemType.Kind.FOLDER_FULL){
                        ActivityTvOptionsBookmark.openFolder(fragment, item.getFile().getSortOrder());
                    }
                }

                // This check is independent of the else-if chain above.
                if (object instanceof TorrentCardItem){
                    TorrentCardItem item = (TorrentCardItem)object;
                    ActivityTvOptionsTorrent.launch(fragment, item.getTorrent());
                }
            }
        };
    }

    @Override
    public Presenter getPresenter(Object item) {
        Activity context = fragment.getActivity();

        // Anything that does not implement ItemType is rejected instead of receiving a fallback
        // presenter.
        if (!(item instanceof ItemType)) {
            throw new RuntimeException(String.format(
                    "The PresenterSelector only supports data items of type '%s'",
                    ItemType.class.getName()));
        }
        ItemType type = (ItemType) item;

        Presenter presenter = presenterCache.get(type.getKind());
        if (presenter == null) {
            switch (type.getKind()) {
                case SET:
                    presenter = new SetCardPresenter(context,
                            getStyleFor(ItemType.Kind.SET));
                    break;
                case AD:
                    presenter = new AdCardPresenter(context,
                            getStyleFor(ItemType.Kind.AD));
                    break;
                case TORRENT:
                    presenter = new TorrentCardPresenter(context,
                            getStyleFor(ItemType.Kind.TORRENT),longClickListener);
                    break;
                case MOVIE_MORE:
                // MOVIE_MORE gets its own cached instance of the movie presenter but is styled
                // with the MOVIE kind's style.
                case MOVIE:
                    presenter = new MovieCardPresenter(context,
                            getStyleFor(ItemType.Kind.MOVIE),longClickListener);
                    break;
                case CATEGORY:
                    presenter = new CategoryCardPresenter(context);
                    break;
                case SETTING:
                    presenter = new SettingCardPresenter(context);
                    break;
                case SEARCHHISTORY:
                    presenter = new SearchHistoryCardPresenter(context,longClickListener);
                    break;
                case LOADING:
                    presenter = new LoadingCardPresenter(context);
                    break;
                case FILE:
                    presenter = new FileCardPresenter(context);
                    break;
                case REVIEW:
                    presenter = new ReviewCardPresenter(context);
                    break;
                case FOLDER:
                case FOLDER_ROOT:
                case FOLDER_UP:
                    // The boolean selects the full folder variant: false for these three kinds,
                    // true for the three *_FULL kinds below.
                    presenter = new FolderCardPresenter(context,false,longClickListener);
                    break;
                case FOLDER_FULL:
                case FOLDER_ROOT_FULL:
                case FOLDER_UP_FULL:
                    presenter = new FolderCardPresenter(context,true,longClickListener);
                    break;
                case APP:
                    presenter = new AppCardPresenter(context,longClickListener);
                    break;
                case ICONTEXT:
                    presenter = new ActionCardPresenter(context);
                    break;
                case KINOPOISK:
                    presenter = new KinopoiskCardPresenter(context);
                    break;
                case PERSON:
                    presenter = new PersonCardPresenter(context);
                    break;
            }

        }
        // The result is written back even when it came from the cache. A kind with no case stores
        // null, so each call for it rebuilds nothing and returns null.
        presenterCache.put(type.getKind(), presenter);

        return presenter;
    }

    /**
     * Clearing the cache makes every presenter built afterwards use the new default style.
     */
    public void setDefaultStyle(ViewMode defaultStyle) {
        this.mDefaultStyle = defaultStyle;
        presenterCache.clear();
    }

    /**
     * An override wins over the default. For example, with default DEFAULT and an override for
     * TORRENT, TORRENT gets the override while SET gets DEFAULT.
     */
    public ViewMode getStyleFor(ItemType.Kind kind) {
        ViewMode style = mDefaultStyle;
        if (styleOverrides.containsKey(kind)) {
            style = styleOverrides.get(kind);
        }
        return style;
    }

    public ViewMode getDefaultStyle() {
        return mDefaultStyle;
    }

    /**
     * The cache is not cleared here, so an override affects only presenters created later, such as
     * after the next setDefaultStyle.
     */
    public void setStyleFor(ItemType.Kind kind, ViewMode style) {
        styleOverrides.put(kind, style);
    }
}
