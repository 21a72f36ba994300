/*
 * Routes clicks on Leanback cards to the screen or action that fits each card type. onItemClicked
 * hands every click to dispatchClick, which tests the item against card classes in a fixed order
 * and acts on the first match only. An item that matches none of them is ignored. Several branches
 * cast itemViewHolder.view to a specific card view, which holds only when the row's presenter
 * built that view type for the item.
 */
package com.seltelor.lazymediadeluxe.ui.tv.classes;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvArticle;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvOptionsFile;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvPhoto;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvReview;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvSearch;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvSection;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvSet;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvSettings;
import com.seltelor.lazymediadeluxe.ui.tv.cards.ActionItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.AdItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.AppCardItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.CategoryCardItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.CategoryCardView;
import com.seltelor.lazymediadeluxe.ui.tv.cards.FileCardItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.FileCardView;
import com.seltelor.lazymediadeluxe.ui.tv.cards.FolderCardItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.LoadingItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.SetCardView;
import com.seltelor.lazymediadeluxe.ui.tv.cards.MovieItemCardView;
import com.seltelor.lazymediadeluxe.ui.tv.cards.MovieItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.ReviewCardView;
import com.seltelor.lazymediadeluxe.ui.tv.cards.ReviewItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.SearchHistoryItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.SetItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.SettingItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.TorrentCardItem;
import com.seltelor.lazymediadeluxe.util.AppUtils;

public class ItemViewClickListener implements OnItemViewClickedListener {
    
    /**
     * Context for every launch made here, passed to each activity start and to the cards that act
     * on their own.
     */
    Activity mActivity;
    
    public ItemViewClickListener(Activity activity) {
        mActivity = activity;
    }
    
    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        dispatchClick(itemViewHolder, item, rowViewHolder, row);
    }
    
    /**
     * Public, so other code can dispatch a click with the same four arguments that onItemClicked
     * receives.
     */
    public void dispatchClick(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

        if (item instanceof FileCardItem) {
            
            FileCardItem fileCard = (FileCardItem) item;
            
            // Only the photo and video media types act; any other value falls out of the switch
            // with no effect.
            switch (fileCard.getMediaType()) {
            
                case photo:
                    // The photo screen receives the clicked card view along with the file.
                    FileCardView view = (FileCardView) itemViewHolder.view;
                    // Просмотр изображения
                    ActivityTvPhoto.start(mActivity, fileCard.getFile(), view);
                    break;
                
                case video:
                    // Отобразим опции для выбранного файла
                    ActivityTvOptionsFile.launch(mActivity, fileCard.getFile(), null);
                    break;
            } 
            
        } else if (item instanceof FolderCardItem && row instanceof FolderListRow) {
            // Folder cards are handled only inside a FolderListRow, which swaps its own contents.
            // In any other row a folder card goes on to the later checks.
            FolderListRow folderListRow = (FolderListRow) row;
            FolderCardItem folder = (FolderCardItem) item;
            folderListRow.onFolderClick(folder);
        } else if (item instanceof LoadingItem) {
            LoadingItem loadingItem = (LoadingItem) item;
            // A loading card runs its own callback, so what a click on it does is set by the code
            // that created the card.
            loadingItem.runCallback();
        } else if (item instanceof CategoryCardItem) {
            CategoryCardItem categoryCard = (CategoryCardItem) item;
            CategoryCardView view = (CategoryCardView) itemViewHolder.view;
            ActivityTvSection.start(mActivity, categoryCard.getSelection(), view);
        } else if (item instanceof AdItem) {
            AdItem adItem = (AdItem) item;
            adItem.onClick(mActivity);
        } else if (item instanceof SetItem) {
            SetItem set = (SetItem) item;
            SetCardView view = (SetCardView) itemViewHolder.view;
            ActivityTvSet.start(mActivity, set, view);
        } else if (item instanceof MovieItem) {
            MovieItem movieItem = (MovieItem) item;
            MovieItemCardView view = (MovieItemCardView) itemViewHolder.view;
            ActivityTvArticle.launch(mActivity, movieItem, view.getThumbView());
        } else if (item instanceof SettingItem) {
            SettingItem settingItem = (SettingItem) item;
            // Setting id 2 leaves the app for the system Settings screen, and
            // FLAG_ACTIVITY_NEW_TASK lets it run in a task of its own. Every other setting opens
            // ActivityTvSettings with the item.
            if (settingItem.getId() == 2) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
            } else {
                ActivityTvSettings.start(mActivity, settingItem);
            }
        } else if (item instanceof ReviewItem) {
            ReviewItem review = (ReviewItem) item;
            ReviewCardView view = (ReviewCardView) itemViewHolder.view;
            ActivityTvReview.start(mActivity, review.getReview(), view);
        } else if (item instanceof AppCardItem) {
            AppCardItem appCardItem = (AppCardItem) item;
            // Starts the app by its package name through AppUtils.runAppLeanbackFirst.
            AppUtils.runAppLeanbackFirst(mActivity, appCardItem.getPackageInfo().packageName);
        } else if (item instanceof SearchHistoryItem) {
            SearchHistoryItem historyItem = (SearchHistoryItem) item;
            // The clear and order modes open the settings screen with the fixed codes 900 and 901.
            // A query entry runs that search again, and any other mode does nothing.
            switch (historyItem.getMode()) {
            
                case ModeClear:
                    ActivityTvSettings.start(mActivity, 900);
                    break;

                case ModeOrder:
                    ActivityTvSettings.start(mActivity, 901);
                    break;

                case ModeQuery:
                    ActivityTvSearch.start(mActivity, historyItem.getQuery());
                    break;

                default:
                    break;

            }
        } else if (item instanceof ActionItem) {
            ((ActionItem) item).launch(mActivity, itemViewHolder.view);
        } else if (item instanceof TorrentCardItem) {
            // The torrent opens itself, using the activity as context.
            TorrentCardItem torrentCardItem = (TorrentCardItem) item;
            torrentCardItem.getTorrent().open(mActivity);
        }
        
    }
}
