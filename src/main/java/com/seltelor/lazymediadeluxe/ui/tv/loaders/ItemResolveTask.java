/*
 * Resolves a torrent row's magnet link off the UI thread and hands the magnet and torrent links to
 * a callback. The static start method calls back at once when the row already has a magnet link.
 * Otherwise, building a task starts it on the thread-pool executor: it shows a progress dialog,
 * runs the row's resolve step in the background, then dismisses the dialog and fires the callback
 * on the UI thread.
 */
package com.seltelor.lazymediadeluxe.ui.tv.loaders;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.ui.tv.cards.TorrentRow;

import java.lang.ref.WeakReference;

public class ItemResolveTask extends AsyncTask<Void, Void, Boolean> {

    public interface Callback {
        public void onResolved(String magnetlink, String torrentlink);
    }

    /**
     * Held weakly so a pending task does not keep its activity reachable; every use checks for
     * null first.
     */
    private final WeakReference<Activity> activityRef;

    private TorrentRow item;
    private ItemResolveTask.Callback callback;
    private ProgressDialog progressDialog;

    /**
     * The caller gets no task back, because the constructor already executes it; the short path
     * calls back synchronously and shows no dialog.
     */
    public static void start(Activity activity, TorrentRow item, ItemResolveTask.Callback callback) {
        if (!item.hasMagnetLink()) {
            new ItemResolveTask(activity, item, callback);
        } else {
            callback.onResolved(item.magnetLink, item.torrentUrl);
        }
    }

    public ItemResolveTask(Activity activity, TorrentRow item, ItemResolveTask.Callback callback) {
        activityRef = new WeakReference<>(activity);
        this.item = item;
        this.callback = callback;
        // Starting here means each instance runs exactly once, as an AsyncTask cannot be executed
        // a second time.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (activityRef.get() != null) {
            progressDialog = new ProgressDialog(activityRef.get());
            progressDialog.setMessage(activityRef.get().getString(R.string.loading));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return resolve(voids);
    }

    /**
     * An exception is logged and reported as false, while finish still hands on whatever links the
     * row holds.
     */
    protected Boolean resolve(Void[] objects) {
        try {
            item.resolveMagnetLink();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        finish(result);
    }

    protected void finish(Boolean result) {
        // The dialog exists only if the activity was alive in onPreExecute, hence the null check.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        callback.onResolved(item.magnetLink, item.torrentUrl);
    }
}
