/*
 * Opens a URL with an ACTION_VIEW intent, optionally restricted to one package, and shows an error
 * toast through ToastUtils when starting fails.
 */
package com.seltelor.lazymediadeluxe.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class IntentUtils {

    public static void openUrlInApp(Activity activity, String mPackageName, String url, int failMessageId) {
        // An empty or null URL does nothing at all, not even the error toast.
        if (!TextUtils.isEmpty(url)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // With no package given, the system picks among all apps that handle the URL.
                if (!TextUtils.isEmpty(mPackageName))
                    intent.setPackage(mPackageName);
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                // Any start failure, such as no matching activity, shows the caller's string
                // resource as an error toast.
                ToastUtils.showErrorRes(activity, failMessageId);
            }
        }
    }
}
