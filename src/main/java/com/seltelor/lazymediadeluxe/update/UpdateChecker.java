/*
 * Checks for an app update and installs it. check starts the task on the thread pool. The
 * background step fetches each configured update URL in turn and keeps the first valid release
 * whose version code is above 27, and onPostExecute then shows a dialog for it. Choosing install
 * starts ApkDownloader, which tries the release URLs one by one and installs a download only when
 * its package name and signers match the running app. The silent flag hides the no-update notice,
 * but download failures are always shown.
 */
package com.seltelor.lazymediadeluxe.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Pair;

import com.seltelor.lazymediadeluxe.BaseApplication;
import com.seltelor.lazymediadeluxe.PlayerPackages;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.util.SystemUtils;
import com.seltelor.lazymediadeluxe.util.DisplayUtils;
import com.seltelor.lazymediadeluxe.util.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateChecker extends AsyncTask<Void, Void, ReleaseInfo> {

    private Context context;
    /**
     * When true, only messages passed with force set reach the user.
     */
    private boolean silent;

    public static void check(Context context, boolean silent) {
        new UpdateChecker(context, silent).executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    public UpdateChecker(Context context, boolean silent) {
        this.context = context;
        this.silent = silent;
    }

    @Override
    protected ReleaseInfo doInBackground(Void... voids) {
        return findLatestRelease();
    }

    @Override
    protected void onPostExecute(ReleaseInfo releaseInfo) {
        super.onPostExecute(releaseInfo);
        // A null result means no acceptable release was found, and the no-update notice was
        // already handled in the background step.
        if (releaseInfo != null) showUpdateDialog(releaseInfo);
    }

    /**
     * A null text is skipped, and an invalid or too-old release also moves on to the next URL.
     * Example: URLs that yield version codes 27 and then 28 return the second.
     */
    private ReleaseInfo findLatestRelease() {
        ReleaseInfo result = null;
        for (int i=0; i<PlayerPackages.updateUrls.length; i++) {
            String jsonText = HttpUtils.fetchText(PlayerPackages.updateUrls[i], buildHeaders());
            if (jsonText != null) {
                result = new ReleaseInfo(jsonText);
                if (result.isValid() && (result.versionCode.intValue() > 27)) {
                    return result;
                }
            }
        }
        showMessage("No updates", false);
        return null;
    }

    private void showMessage(String message, boolean force) {
        if (!silent || force) DisplayUtils.showMessage(context, message);
    }

    private void showUpdateDialog(ReleaseInfo releaseInfo) {
        // Final copy so the anonymous click listener can reach the release.
        final ReleaseInfo releaseInfo2 = releaseInfo;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(this.context.getString(R.string.updater_title));
        builder.setMessage(String.format(this.context.getString(R.string.updater_description),
                releaseInfo.versionCode.toString(), releaseInfo.date.toString(), releaseInfo.description));

        final String positive = this.context.getString(R.string.install);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // The download runs on its own thread rather than in the dialog callback, with the
                // same headers used to fetch the release JSON.
                new ApkDownloader(releaseInfo2.urls, getApkFile(), buildHeaders()).start();
            }
        });

        final String negative = this.context.getString(R.string.cancel);
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Every URL writes to the same file. A download whose package name differs, ignoring case, or
     * whose signers differ triggers the incorrect-APK notice, and the next URL is then tried.
     */
    class ApkDownloader extends Thread {

        String[] urls;
        File apkFile;
        ArrayList<Pair<String, String>> headers;

        public ApkDownloader(String[] urls, File apkFile, ArrayList<Pair<String, String>> headers){
            this.urls = urls;
            this.apkFile = apkFile;
            this.headers = headers;
        }

        @Override
        public void run() {
            for (String url : this.urls) {
                File downloadedApk = HttpUtils.downloadFile(url, headers, apkFile);
                if (downloadedApk != null) {
                    String realPackage = SystemUtils.getPackageNameFromApk(context, downloadedApk.getAbsolutePath());
                    if (context.getPackageName().equalsIgnoreCase(realPackage) && hasSameSignature(downloadedApk)) {
                        SystemUtils.installApk(context, downloadedApk);
                        // Stops after the first accepted install so the final error notice is not
                        // shown.
                        return;
                    }
                    showMessage(context.getString(R.string.updater_incorrect_apk), true);
                }
            }
            // Reached when every URL failed or was rejected.
            showMessage(context.getString(R.string.updater_error), true);
        }

    }

    public File getApkFile(){
        // Fixed file name, so each download replaces the previous one.
        return new File(BaseApplication.getDownloadDir(), "update.apk");
    }

    /**
     * Compares the signers as sets, so order and duplicates do not matter. A missing or empty
     * archive signature list, a missing installed list, or a package name that is not found all
     * give false.
     */
    private boolean hasSameSignature(File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) return false;
            return new HashSet<>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A single User-Agent header, shared by the release fetch and the APK downloads.
     */
    private ArrayList<Pair<String, String>> buildHeaders(){
        ArrayList<Pair<String, String>> headers = new ArrayList<>();
        headers.add(Pair.create("User-Agent", "LazyMediaDeluxe"));
        return headers;
    }

}
