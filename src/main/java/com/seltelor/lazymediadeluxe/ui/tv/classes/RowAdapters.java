/*
 * Static helpers that turn folder trees and article lists into Leanback adapters and rows. Folder
 * contents become one card per child, FileCardItem for files and FolderCardItem for folders, and
 * other node types are skipped. buildFolderItems returns these cards as a list for FolderListRow
 * to insert, while buildAdapter fills a new adapter for a first display. The insert helpers add a
 * list at a position and report that range as changed.
 */
package com.seltelor.lazymediadeluxe.ui.tv.classes;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.PresenterSelector;

import com.seltelor.lazymediadeluxe.model.ItemType;
import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.model.media.FileItem;
import com.seltelor.lazymediadeluxe.model.media.FolderItem;
import com.seltelor.lazymediadeluxe.model.media.Node;
import com.seltelor.lazymediadeluxe.ui.tv.cards.FileCardItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.FolderCardItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.MovieItem;
import com.seltelor.mediaservices.ServerIds.ServerId;

import java.util.ArrayList;

public class RowAdapters {

    public static void prependItems(ArrayObjectAdapter arrayObjectAdapter,
                                    ArrayList loadedObjects) {
        insertItems(arrayObjectAdapter, loadedObjects, 0);
    }

    public static void appendItems(ArrayObjectAdapter arrayObjectAdapter,
                                   ArrayList loadedObjects) {
        insertItems(arrayObjectAdapter, loadedObjects, arrayObjectAdapter.size());
    }

    /**
     * index must lie between 0 and the adapter size. prependItems passes 0 and appendItems passes
     * the size read before the insert.
     */
    public static void insertItems(ArrayObjectAdapter arrayObjectAdapter,
                                   ArrayList loadedObjects,
                                   int index) {
        arrayObjectAdapter.addAll(index, loadedObjects);
        arrayObjectAdapter.notifyArrayItemRangeChanged(index, loadedObjects.size());
    }

    /**
     * A single card for the folder, returned as a list so it can go through the same insert
     * helpers.
     */
    public static ArrayList<ItemType> wrapFolder(FolderItem folderItem) {
        ArrayList<ItemType> itemTypes = new ArrayList<>();
        itemTypes.add(new FolderCardItem(folderItem));
        return itemTypes;
    }

    /**
     * Navigation cards come first and only when withUp is set: the home card needs a grandparent
     * and the up card a parent. A folder two levels below a parentless folder gets both, a folder
     * directly under it only the up card, and the parentless folder neither. Both cards wrap
     * folderItem itself, and the click handler reaches the parent through it.
     */
    public static ArrayList<ItemType> buildFolderItems(FolderItem folderItem, boolean withUp) {
        ArrayList<ItemType> itemTypes = new ArrayList<>();

        if (folderItem.getParent() != null && withUp) {
            if (folderItem.getParent().getParent() != null) {
                // Добавляем кнопку "Домашняя папка"
                itemTypes.add(new FolderCardItem(
                        folderItem,
                        ItemType.Kind.FOLDER_ROOT
                ));
            }
            // Добавляем кнопку "Назад"
            itemTypes.add(new FolderCardItem(
                    folderItem,
                    ItemType.Kind.FOLDER_UP
            ));
        }

        for (Node node : folderItem.getChildren()) {
            if (node instanceof FileItem) {
                itemTypes.add(new FileCardItem((FileItem) node));
            } else if (node instanceof FolderItem) {
                itemTypes.add(new FolderCardItem((FolderItem) node));
            }
        }

        return itemTypes;
    }

    /**
     * Returns a plain ListRow, not a FolderListRow, so the folder branch of ItemViewClickListener
     * does not act on its folder cards.
     */
    public static ListRow createFolderRow(PresenterSelector presenterSelector,
                                          Long headerId,
                                          String headerName,
                                          FolderItem rootFolder
                                          ) {
        ArrayObjectAdapter arrayObjectAdapter = buildAdapter(presenterSelector, rootFolder);
        return new ListRow(new HeaderItem(headerId, headerName), arrayObjectAdapter);
    }

    /**
     * Unlike buildFolderItems with withUp, this never adds the home card; the up card appears
     * whenever rootFolder has a parent.
     */
    public static ArrayObjectAdapter buildAdapter(PresenterSelector presenterSelector,
                                                  FolderItem rootFolder) {
        ArrayObjectAdapter arrayObjectAdapter = new ArrayObjectAdapter(presenterSelector);

        // Для не-корневых item'ов добавим специальную кнопку "Назад"
        if (rootFolder.getParent() != null) {
            arrayObjectAdapter.add(new FolderCardItem(
                    rootFolder,
                    ItemType.Kind.FOLDER_UP
            ));
        }

        for (Node node : rootFolder.getChildren()) {
            if (node instanceof FileItem) {
                arrayObjectAdapter.add(new FileCardItem((FileItem) node));
            } else if (node instanceof FolderItem) {
                arrayObjectAdapter.add(new FolderCardItem((FolderItem) node));
            }
        }

        return arrayObjectAdapter;
    }

    public static ListRow createArticleRow(PresenterSelector presenterSelector,
                                           long id,
                                           String headerName,
                                           ServerId serverId,
                                           ArrayList<Article> items) {
        // Returns null for a null or empty list, so callers must check before adding the row. Each
        // article becomes a MovieItem tagged with serverId, in list order.
        if (items != null && items.size() > 0) {
            ArrayObjectAdapter arrayObjectAdapter = new ArrayObjectAdapter(presenterSelector);
            for (Article article : items) {
                arrayObjectAdapter.add(new MovieItem(serverId, article));
            }

            return new ListRow(new HeaderItem(id, headerName), arrayObjectAdapter);
        }
        return null;
    }

}
