/*
 * Shows a folder tree as one Leanback row whose cards are replaced in place as the user opens a
 * folder, goes up or jumps home. onFolderClick is the entry point. It updates two stacks kept in
 * step, one of saved grid selections and one of path labels, and rewrites the row header from the
 * labels. It then refills the adapter from RowAdapters.buildFolderItems and starts a
 * FolderLoadTask when the folder has no children but has a transformer. The task reports back
 * through mFolderLoadListener on the main thread, which appends the loaded cards only while that
 * folder is still shown. setHorizontalView must be called before any navigation, because selection
 * changes go to that grid.
 */
package com.seltelor.lazymediadeluxe.ui.tv.classes;

import android.os.AsyncTask;
import android.os.Handler;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.PresenterSelector;

import com.seltelor.lazymediadeluxe.model.ItemType;
import com.seltelor.lazymediadeluxe.model.media.FolderItem;
import com.seltelor.lazymediadeluxe.model.media.ItemTransformer;
import com.seltelor.lazymediadeluxe.ui.tv.cards.FolderCardItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards.LoadingItem;
import com.seltelor.lazymediadeluxe.util.ReflectUtils;

import java.util.ArrayList;
import java.util.Stack;

public class FolderListRow extends ListRow {

    public interface FolderCallback {
        void onPathChanged();
    }

    public interface FolderParserListener {
        void onLoadStart();
        void onLoadComplete(FolderItem root, FolderItem details);
    }

    public FolderItem mRootFolder;
    // The folder on screen; a load that finishes for another folder adds nothing to the row.
    FolderItem mShownFolder;
    /**
     * Root label of the path. setStaticTitle pushes it as the bottom entry of mLevelStack, and
     * getPath falls back to it when the stack is empty.
     */
    String mStaticTitle;
    /**
     * Selection that mRunnable applies to the grid; setPosition writes it just before posting the
     * runnable.
     */
    int mPosition = 0;
    FolderCallback mCallback;
    HorizontalGridView mHorizontalGridView;
    /**
     * Runs on mHandler's looper after the current click handling has finished, so the selection is
     * applied after the adapter has been cleared and refilled. It reads mHorizontalGridView, which
     * setHorizontalView must have set.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mHorizontalGridView.setSelectedPosition(mPosition);
        }
    };
    
    /**
     * Grid selection saved each time a subfolder is opened and popped when going up, so the user
     * lands back on the card they opened. mLevelStack below it holds the static title at the
     * bottom and one label per opened level above it.
     */
    Stack mPositionStack = new Stack();
    Stack mLevelStack = new Stack();
    /**
     * Built without a Looper argument, so it posts to the looper of the thread that creates the
     * row.
     */
    Handler mHandler = new Handler();

    public FolderListRow(HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
    }

    /**
     * buildAdapter adds an up card only when rootFolder has a parent. setStaticTitle then seeds
     * the path with headerName.
     */
    public static FolderListRow newInstance(Long headerId,
                                            String headerName,
                                            PresenterSelector presenterSelector,
                                            FolderItem rootFolder
                                            ) {
        ArrayObjectAdapter arrayObjectAdapter = RowAdapters.buildAdapter(presenterSelector, rootFolder);
        FolderListRow row = new FolderListRow(new HeaderItem(headerId, headerName), arrayObjectAdapter);
        row.mRootFolder = rootFolder;
        row.setStaticTitle(headerName);
        return row;
    }

    public void addFolder(FolderItem newFolder) {
        if (mRootFolder != null) {
            mRootFolder.addFolder(newFolder);
        }
    }

    /**
     * Empties both stacks, the static title included, so getPath returns mStaticTitle alone until
     * a label is pushed again. Unlike addFolder, it needs a root folder. The adapter's cards are
     * not touched.
     */
    public void clear() {
        mPositionStack.clear();
        mLevelStack.clear();
        mRootFolder.clearChildren();
    }
    
    public void setCallback(FolderCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Each call pushes another entry, so calling it twice puts the title on the path twice.
     */
    public void setStaticTitle(String staticTitle) {
        this.mStaticTitle = staticTitle;
        mLevelStack.push(mStaticTitle);
    }

    public void setHorizontalView(HorizontalGridView horizontalGridView) {
        this.mHorizontalGridView = horizontalGridView;
    }

    public FolderItem getRootFolder() {
        return mRootFolder;
    }

    /**
     * Joins the labels from bottom to top, each trimmed, with a spaced bullet between them. For
     * example, a stack of Movies, Action, Drama gives "Movies • Action • Drama".
     */
    public String getPath() {

        String label = "";

        if (mLevelStack.size() == 0) {
            label = mStaticTitle;
        } else {
            int i = 0;
            for (Object item : mLevelStack) {
                String itemLabel = item.toString().trim();
                if (i++ > 0) {
                    label += " \u2022 ";
                }
                label += itemLabel;
            }
        }

        return label;
    }

    public void setPosition(int position) {
        this.mPosition = position;
        mHandler.post(mRunnable);
    }

    /**
     * Returns the selection saved by storePosition, or 0 when nothing is saved.
     */
    private int getPosition() {
        return mPositionStack.size() > 0 ? (Integer) mPositionStack.pop() : 0;
    }

    private void clearLabel() {
        if (!mLevelStack.isEmpty())
            mLevelStack.clear();
    }
    
    private void popLabel() {
        if (!mLevelStack.isEmpty())
            mLevelStack.pop();
    }

    /**
     * Reads the grid's current selection, the card just clicked, and pushes the folder label, so
     * both stacks grow by one together.
     */
    private void storePosition(String itemLabel) {
        mPositionStack.push(mHorizontalGridView.getSelectedPosition());
        mLevelStack.add(itemLabel);
    }

    /**
     * The existing HeaderItem object is changed in place, so the row keeps the same header
     * instance with the new name.
     */
    private void showPath() {
        String label = getPath();
        // Заменяем заголовок строки
        ReflectUtils.setField(this.getHeaderItem(), HeaderItem.class, "mName", label);
        // Вызываем обработчик события изменения пути
        if (mCallback != null)
            mCallback.onPathChanged();
    }
    
    /**
     * True when the stack holds only the static title, or nothing at all after clear().
     */
    public boolean isTopLevel() {
        return mLevelStack.size() <= 1;
    }

    /**
     * Открывает выбранную папку (или переходит в корень / на уровень вверх),
     * заполняет строку её содержимым и при необходимости догружает его в фоне.
     *
     * @param folderItem нажатый item
     */
    public void onFolderClick(FolderCardItem folderItem) {

        FolderItem folderToLoad;

        if (folderItem.getKind() == ItemType.Kind.FOLDER_ROOT) {

            // Root clears every label but the static title, which heads the path as at the start.
            folderToLoad = mRootFolder;
            setPosition(0);
            clearLabel();
            mLevelStack.push(mStaticTitle);

        } else if (folderItem.getKind() == ItemType.Kind.FOLDER_UP) {

            // The up card wraps the folder currently shown, so its parent is the level above. The
            // saved selection and the last label are popped together.
            folderToLoad = folderItem.getFile().getParent();
            setPosition(getPosition());
            popLabel();

        } else {

            // Opening a subfolder saves the current selection and label first, then asks for the
            // first card of the new folder.
            folderToLoad = folderItem.getFile();
            storePosition(folderToLoad.getDisplayName());
            setPosition(0);

        }

        showPath();
        // Set before any load starts, so mFolderLoadListener can tell whether a result still
        // belongs to the folder on screen.
        mShownFolder = folderToLoad;

        // The cards are swapped by clearing and prepending rather than by setting a new adapter,
        // so the row keeps the same ArrayObjectAdapter instance.
        ArrayObjectAdapter arrayObjectAdapter = (ArrayObjectAdapter) getAdapter();
        arrayObjectAdapter.clear();
        arrayObjectAdapter.notifyArrayItemRangeChanged(0, arrayObjectAdapter.size());

        // With withUp true, the home and up cards come ahead of the children;
        // RowAdapters.buildFolderItems decides when each appears.
        ArrayList<ItemType> loadedObjects = RowAdapters.buildFolderItems(folderToLoad, true);
        RowAdapters.prependItems(arrayObjectAdapter, loadedObjects);

        ItemTransformer itemTransformer = folderToLoad.getTransformer();
        // A folder that already has children, whether from an earlier load or from the start, is
        // shown from memory and not loaded again.
        if (!folderToLoad.hasChildren() && (itemTransformer != null)) {

            // Если найдем трансформер, применим его для загрузки
            FolderLoadTask folderLoadTask = new FolderLoadTask(folderToLoad, mFolderLoadListener);
            folderLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    FolderParserListener mFolderLoadListener = new FolderParserListener() {

        LoadingItem loadingItem;

        @Override
        public void onLoadStart() {

            // The loading card is appended after the cards already shown. It is kept in this field
            // so that onLoadComplete removes that same instance.
            loadingItem = new LoadingItem(LoadingItem.State.LOADING, LoadingItem.Kind.FILE, null);

            ArrayObjectAdapter arrayObjectAdapter = (ArrayObjectAdapter) getAdapter();
            arrayObjectAdapter.add(loadingItem);
            arrayObjectAdapter.notifyArrayItemRangeChanged(arrayObjectAdapter.size(), 1);

        }

        @Override
        public void onLoadComplete(FolderItem root, FolderItem folder) {

            // If the transformer returned null, folder is null here. The exception is caught after
            // the loading card is removed, so only the earlier items stay. A folder no longer on
            // screen, or already filled by an earlier load, leaves the row as it is.
            if (root != mShownFolder || root.hasChildren()) {
                if (folder != null) folder.setParent(root.getParent());
                return;
            }
            try {
                ArrayObjectAdapter arrayObjectAdapter = (ArrayObjectAdapter) getAdapter();

                // Удаляем элемент-прелоадер
                arrayObjectAdapter.remove(loadingItem);
                arrayObjectAdapter.notifyArrayItemRangeChanged(arrayObjectAdapter.size(), 1);

                // Добавляем загруженные данные в конец списка
                folder.setParent(root.getParent());

                // withUp is false here because onFolderClick already prepended the home and up
                // cards. The loaded folder was given root's parent just above, so its cards point
                // to the same level above as the shown folder.
                ArrayList<ItemType> loadedObjects = RowAdapters.buildFolderItems(folder, false);
                RowAdapters.appendItems(arrayObjectAdapter, loadedObjects);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * One task per load. onPreExecute and onPostExecute run on the main thread; only
     * doInBackground runs on the pool thread.
     */
    private class FolderLoadTask extends AsyncTask<Void, Void, FolderItem> {

        private FolderItem mFolder;
        private FolderParserListener mListener;

        public FolderLoadTask(FolderItem folder, FolderParserListener listener) {
            mFolder = folder;
            mListener = listener;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            mListener.onLoadStart();
        }

        protected FolderItem loadFolder(Void... voids) {

            ItemTransformer itemTransformer = mFolder.getTransformer();

            // Checks again on the pool thread, so a folder filled between the click and this run
            // is not loaded twice; in that case the result is null.
            if (!mFolder.hasChildren() && (itemTransformer != null)) {

                // Если найдем трансформер, применим его для загрузки
                return itemTransformer.apply(mFolder);
            }

            return null;
        }

        @Override
        protected FolderItem doInBackground(Void... voids) {
            return loadFolder(voids);
        }

        @Override
        protected void onPostExecute(FolderItem folderItem) {
            onResult(folderItem);
        }

        protected void onResult(FolderItem loadedFolder) {

            // The listener runs before the merge. Children are copied into mFolder only when
            // something was loaded and no earlier load filled it, so an empty result loads again
            // on the next visit.
            mListener.onLoadComplete(mFolder, loadedFolder);

            if (loadedFolder != null && loadedFolder.getChildCount() > 0 && !mFolder.hasChildren()) {
                mFolder.addAllFrom(loadedFolder);
            }
        }
    }
}
