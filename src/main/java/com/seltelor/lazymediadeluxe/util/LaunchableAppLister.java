/*
 * Lists installed, non-system packages that can be opened from a launcher, sorted by display
 * label, and wraps them as card items. getLaunchableApps sorts everything the package manager
 * returns, then keeps the packages that pass isLaunchable. filterByPackageNames narrows that list
 * to a given set of names, and toLaunchableItems turns packages into cards. The label comparator
 * and the launch checks both use the Context passed to the constructor.
 */
package com.seltelor.lazymediadeluxe.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.seltelor.lazymediadeluxe.ui.tv.cards.AppCardItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class LaunchableAppLister {

    Context context;
    /**
     * Labels are loaded again on every comparison. Plain String.compareTo is case-sensitive, so
     * "Zoo" sorts before "apps".
     */
    Comparator labelComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByLabel((PackageInfo) o1, (PackageInfo) o2);
        }
        public int compareByLabel(PackageInfo a, PackageInfo b) {
            return (a!=null && b!=null) ? a.applicationInfo.loadLabel(context.getPackageManager()).toString().compareTo(b.applicationInfo.loadLabel(context.getPackageManager()).toString()) : 0;
        }
    };

    public LaunchableAppLister(Context context) {
        this.context = context;
    }

    /**
     * Keeps the input order and makes one card per package.
     */
    public ArrayList<AppCardItem> toLaunchableItems(List<PackageInfo> launchableItems) {
        ArrayList<AppCardItem> results = new ArrayList<>();
        for(PackageInfo packageInfo : launchableItems) {
            results.add(new AppCardItem(packageInfo));
        }
        return results;
    }

    public String getAppLabel(PackageInfo packageInfo) {
        return packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The result keeps label order. Names with no launchable package are simply absent, and an
     * empty set gives an empty list.
     */
    public ArrayList<PackageInfo> filterByPackageNames(HashSet<String> packageNames) {
        ArrayList<PackageInfo> results = new ArrayList<>();

        ArrayList<PackageInfo> all = getLaunchableApps();
        for(PackageInfo packageInfo : all) {
            if (packageNames.contains(packageInfo.packageName)) results.add(packageInfo);
        }

        return results;
    }

    public ArrayList<PackageInfo> getLaunchableApps() {
        ArrayList<PackageInfo> results = new ArrayList<>();
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);

        // The full installed list is sorted before filtering, so the kept packages come out in
        // label order.
        Collections.sort(packages, labelComparator);

        for(PackageInfo packageInfo : packages) {
            if (isLaunchable(packageInfo)) {
                try {
                    results.add(packageInfo);
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return results;
    }

    // System apps are skipped; others need a regular or a leanback launch intent
    private boolean isLaunchable(PackageInfo pkgInfo){
        // Either flag excludes the package, so preinstalled apps and updated preinstalled apps are
        // both skipped.
        if ((pkgInfo.applicationInfo.flags & (ApplicationInfo.FLAG_UPDATED_SYSTEM_APP | ApplicationInfo.FLAG_SYSTEM))>0) return false;
            else {
            boolean global = context.getPackageManager().getLaunchIntentForPackage(pkgInfo.packageName) != null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and above, a leanback launch intent also counts, so TV-only apps are
                // listed; below that only the regular launcher intent is checked.
                global = global | (context.getPackageManager().getLeanbackLaunchIntentForPackage(pkgInfo.packageName) != null);
            }
            return global;
        }
    }


}
