/*
 * Static device and app helpers. They restart the app from its launch intent, read a package name
 * from an APK file and open the system installer for an APK. They also check the SDK level and
 * Leanback support and dump logcat to a timestamped file. None of them keep state between calls.
 */
package com.seltelor.lazymediadeluxe.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import androidx.core.content.FileProvider;

import com.seltelor.lazymediadeluxe.BaseApplication;
import com.seltelor.lazymediadeluxe.R;

import java.io.File;

public class SystemUtils {

    static String[] thermalPaths =
            {
                    "sys/devices/system/cpu/cpu0/cpufreq/cpu_temp",
                    "sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_cpu_temp",
                    "sys/class/thermal/thermal_zone0/temp",
                    "sys/class/i2c-adapter/i2c-4/4-004c/temperature",
                    "sys/devices/platform/tegra-i2c.3/i2c-4/4-004c/temperature",
                    "sys/devices/platform/omap/omap_temp_sensor.0/temperature",
                    "sys/devices/platform/tegra_tmon/temp1_input",
                    "sys/kernel/debug/tegra_thermal/temp_tj",
                    "sys/devices/platform/s5p-tmu/temperature",
                    "sys/class/thermal/thermal_zone1/temp",
                    "sys/class/hwmon/hwmon0/device/temp1_input",
                    "sys/devices/virtual/thermal/thermal_zone1/temp",
                    "sys/devices/platform/s5p-tmu/curr_temp",
                    "sys/devices/virtual/thermal/thermal_zone0/temp",
                    "sys/class/thermal/thermal_zone3/temp",
                    "sys/class/thermal/thermal_zone4/temp"
            };

    /**
     * The current activity is finished first, then the package's launch activity is started.
     * CLEAR_TOP removes any activities above it if it is already in the task.
     */
    public static void restartApp(Activity activity) {
        activity.finish();
        Intent mStartActivity = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
        mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(mStartActivity);
    }

    /**
     * Returns null when the archive can't be read, because any exception there, including a
     * missing package info, leaves result unset.
     */
    public static String getPackageNameFromApk(Context context, String path) {
        String result = null;
        try {
            result = context.getPackageManager().getPackageArchiveInfo(path, 0).packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // Установка apk
    public static void installApk(Context context, File file) {
        // From Nougat on, file URIs can't be handed to other apps, so the file is shared through a
        // FileProvider content URI. Its authority must match the provider declared for this app,
        // and the installer gets read permission on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(context, "com.seltelor.lazymediadeluxe.provider", file);
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);

            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            context.startActivity(intent);
        } else {
            // Before Nougat the raw file URI works. NEW_TASK lets a non-activity context start the
            // installer, and the extra asks the installer not to treat the app as an unknown
            // source.
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);

            intent.setData(Uri.fromFile(file));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);

            context.startActivity(intent);
        }
    }

    public static boolean isLollipopOrHigher() {
        // True from API 21 on; the two checks below use API 24 and API 23 the same way.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? true : false;
    }

    public static boolean isNougatOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? true : false;
    }

    public static boolean isMarshmallowOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? true : false;
    }

    public static boolean isLeanbackDevice(Context context) {
        // Below Lollipop this returns false without asking the package manager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;
        return context.getApplicationContext().getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }


    public static void saveLogcat(Context context, boolean showMessage) {
        // The timestamp uses a two-digit day, month and year, then hour and minute, so the file is
        // named lmdeluxe_0.27_ followed by that stamp and .logcat.
        String timeStamp = DateFormatUtils.formatDate(System.currentTimeMillis(), "ddMMyy-HHmm");

        String filename = "lmdeluxe_".concat("0.27")
                .concat("_").concat(timeStamp).concat(".logcat");

        try {
            File targetFile = new File(BaseApplication.getLogsDirectory(), filename);
            if (targetFile != null) {
                // logcat -d writes the current log buffer to the file and exits.
                String cmd = "logcat -d -f " + targetFile.getAbsolutePath();
                // exec returns without waiting for logcat, so the message below can appear before
                // the file is fully written.
                Runtime.getRuntime().exec(cmd);

                if (showMessage) {
                    ToastUtils.showWarning(context, context.getString(R.string.toast_logcat_build).concat(targetFile.getAbsolutePath()));
                }
            } else if (showMessage) {
                ToastUtils.showErrorRes(context, R.string.toast_logcat_error);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
