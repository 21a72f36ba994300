/*
 * Finds installed apps that can play video or open magnet links, looks up their labels, icons and
 * TV banners, and launches apps or their store page. getVideoPlayers merges a PackageManager query
 * with the known packages in PlayerPackages, using isPackageInstalled. getAppIcon and getAppBanner
 * try several image sources in turn, reaching getLeanbackBanner, which uses getActivityIcon, and
 * getResourceIconByPackage. Most lookups catch exceptions and return null or a default instead of
 * throwing.
 */
package com.seltelor.lazymediadeluxe.util;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.seltelor.lazymediadeluxe.PlayerPackages;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    /**
     * Проверка списка известных плееров, установленных на текущем устройстве
     * @return List of Packages
     */
    public static List<String> getVideoPlayers(Context context) {
        // Получение явно прописанных видеоплееров
        Intent videoIntent = new Intent(Intent.ACTION_VIEW);
        // Only a MIME type is set, with no data URI, so the query matches activities whose filters
        // declare a video type.
        videoIntent.setType("video/*");
        // A package can appear more than once, once per matching activity; a known player that is
        // listed already is not added again.
        List<ResolveInfo> viewers = context.getPackageManager().queryIntentActivities(videoIntent, PackageManager.MATCH_DEFAULT_ONLY|PackageManager.GET_RESOLVED_FILTER);

        // Handlers from the query come first, and installed known players are appended after them
        // in PlayerPackages order.
        List<String> players = new ArrayList<>();
        for (ResolveInfo viewer : viewers) {
            players.add(viewer.activityInfo.applicationInfo.packageName);
        }

        // Добавление известных установленных видеоплееров
        PackageManager packageManager = context.getPackageManager();
        for (String playerPackage : PlayerPackages.videoPlayerPackages) {
            if (AppUtils.isPackageInstalled(packageManager, playerPackage) && !players.contains(playerPackage)) {
                players.add(playerPackage);
            }
        }

        return players;
    }

    /**
     * Resolves the activities that accept a magnet: URI and keeps only those whose application
     * lacks the FLAG_SYSTEM bit, so apps preinstalled as system apps are left out.
     */
    public static List<ResolveInfo> getMagnetHandlers(Context context) {
        Intent magnetIntent = new Intent(Intent.ACTION_VIEW);
        magnetIntent.setData(Uri.parse("magnet:*"));
        List<ResolveInfo> handlers = context.getPackageManager().queryIntentActivities(magnetIntent, PackageManager.MATCH_DEFAULT_ONLY);
        List<ResolveInfo> result = new ArrayList<>();
        for (ResolveInfo handler : handlers) {
            int flags = handler.activityInfo.applicationInfo.flags;
            if ((flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                result.add(handler);
            }
        }
        return result;
    }

    public static String getAppLabel(Context context, String packageName) {
        // Returned when the package is not installed, since getApplicationInfo then throws
        // NameNotFoundException.
        String appName = "unknown";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            appName = packageManager.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException nnfe) {
            nnfe.printStackTrace();
        }
        return appName;
    }

    /**
     * Prefers the activity's banner over its logo and returns null when neither is declared or the
     * intent is null. An intent without a component makes comp null, and the resulting exception
     * is caught so null is returned.
     */
    public static Drawable getActivityIcon(Context context, Intent resolveIntent) {
        Resources resources;
        if (resolveIntent == null)
            return  null;
        try {
            ComponentName comp = resolveIntent.getComponent();
            resources = context.getPackageManager().getResourcesForApplication(comp.getPackageName());
            ActivityInfo info = context.getPackageManager().getActivityInfo(comp, PackageManager.GET_ACTIVITIES);
            // A resource id of 0 means the attribute was not declared in the manifest.
            if (info.banner != 0)
                return resources.getDrawable(info.banner);
            if (info.logo != 0)
                return resources.getDrawable(info.logo);
        } catch (Exception nfe) {
            nfe.printStackTrace();
        }
        return null;
    }

    /**
     * Tries the leanback launch activity first, then the regular launcher activity. A missing
     * intent is null, which getActivityIcon turns into null, so the lookup falls through to the
     * next source.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable getLeanbackBanner(Context context, String packageName) {
        Drawable banner = null;
        try {
            Intent leanbackIntent = context.getPackageManager().getLeanbackLaunchIntentForPackage(packageName);
            banner = getActivityIcon(context, leanbackIntent);
            if (banner == null) {
                Intent signalIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                banner = getActivityIcon(context, signalIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return banner;
    }

    public static Drawable getResourceIconByPackage(Context context, String packageName) {
        try {
            // Builds a drawable name in this app's own resources from the package, for example
            // "com.example.player" becomes "com_example_player".
            String stringId = packageName.replace(".", "_");
            int id = context.getResources().getIdentifier(stringId, "drawable", context.getPackageName());
            // getIdentifier returns 0 when no drawable has that name, so the method returns null.
            if (id > 0) {
                return context.getResources().getDrawable(id);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    /**
     * Tries the application icon, then a drawable bundled under the package's name, then on API
     * 21+ the application banner, and finally the application logo. The logo is only tried when a
     * launch activity of the package exposes a banner or logo.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        PackageManager packageManager;
        try {
            packageManager = context.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            // Первый шанс
            Drawable icon = info.applicationInfo.loadIcon(packageManager);
            if (icon != null)
                return icon;
            // Второй шанс
            icon = getResourceIconByPackage(context, packageName);
            if (icon != null)
                return icon;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                icon = info.applicationInfo.loadBanner(packageManager);
                if (icon != null)
                    return icon;
                boolean leanbackExists = getLeanbackBanner(context, packageName) != null;
                if (leanbackExists) {
                    icon = info.applicationInfo.loadLogo(packageManager);
                    if (icon != null)
                        return icon;
                }
            }
        } catch (Exception nnfe) {
            nnfe.printStackTrace();
        }
        return null;
    }

    public static Drawable getAppBanner(Context context, PackageInfo info) {
        Drawable banner = null;
        try {
            // Banner and logo lookups run only on API 20+. On older versions, or when all of them
            // give null, the bundled drawable is the last resort.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                banner = info.applicationInfo.loadBanner(context.getPackageManager());
                if (banner == null) {
                    banner = getLeanbackBanner(context, info.packageName);
                    if (banner == null) {
                        banner = info.applicationInfo.loadLogo(context.getPackageManager());
                    }
                }
            }
            if (banner == null)
                banner = getResourceIconByPackage(context, info.packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return banner;
    }

    /**
     * Reports true unless getPackageInfo throws, which it does with NameNotFoundException for a
     * package that is not installed.
     */
    public static boolean isPackageInstalled(PackageManager packageManager, String packageName) {
        boolean found = true;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            found = false;
        }
        return found;
    }

    public static boolean runAppLeanbackFirst(Context context, String packageName) {
        // On API 21+ the leanback launch intent is preferred, and runApp is used when the package
        // has none. Below API 21 the result of runApp is returned directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Intent leanbackIntent = context.getPackageManager().getLeanbackLaunchIntentForPackage(packageName);
                if (leanbackIntent != null) {
                    context.startActivity(leanbackIntent);
                } else {
                    runApp(context, packageName);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return runApp(context, packageName);
        }
        return false;
    }

    /**
     * Returns false only when starting the activity throws. A package without a launch intent
     * shows the toast and still returns true.
     */
    public static boolean runApp(Context context, String packageName) {
        try
        {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "Can't run application", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(context, "Can't run application", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public static void openPlayStore(Context context, String packageName) {
        try {
            // Tries the market: scheme first. If no app handles it, the https store page is opened
            // instead, and that second start is not guarded.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
