package com.seltelor.lazymediadeluxe;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The application object, reachable statically from code that has no Context at hand.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * Row headers are shown in capitals, like the custom page headers.
     */
    public static String formatHeader(String title) {
        return title.toUpperCase();
    }

    /**
     * Where updates are downloaded; the FileProvider shares this folder with the installer.
     */
    public static File getDownloadDir() {
        return instance.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    public static File getLogsDirectory() {
        return instance.getExternalFilesDir("logs");
    }
}
