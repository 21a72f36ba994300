/*
 * Shows custom toasts with a themed layout. The warning and error helpers pick a theme color with
 * a fallback and pass it to showToast, which inflates the layout, colors it and shows it.
 * showWarningOnMainThread posts the same work to the main looper, so it can be called from any
 * thread.
 */
package com.seltelor.lazymediadeluxe.util;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.seltelor.lazymediadeluxe.R;

public class ToastUtils {

    public static void showWarningOnMainThread(final Context context, final int stringId) {
        // Posting to the main looper lets background threads request a toast, since Toast needs a
        // thread with a Looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showToast(context, ThemeHelper.resolveColor(context.getApplicationContext(), R.attr.colorToastIconWarningBackground, R.color.green_soft),
                        context.getResources().getString(stringId), Toast.LENGTH_SHORT);
            }
        });
    }

    public static void showWarningRes(Context context, int stringId) {
        showWarning(context, context.getResources().getString(stringId));
    }

    public static void showWarning(Context context, String text) {
        // Despite the name, the value is passed to setBackgroundColor, so it is a color value and
        // not a resource id.
        int backgroundIconResource = ThemeHelper.resolveColor(context, R.attr.colorToastIconWarningBackground,(R.color.green_soft));
        showToast(context, backgroundIconResource, text, Toast.LENGTH_SHORT);
    }

    public static void showErrorRes(Context context, int stringId) {
        showError(context, context.getResources().getString(stringId));
    }

    public static void showError(Context context, String text) {
        int backgroundIconResource = ThemeHelper.resolveColor(context, R.attr.colorToastIconErrorBackground,(R.color.red_soft));
        showToast(context, backgroundIconResource, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int backgroundIconResource, String messageText, int messageDuration) {
        LayoutInflater li = LayoutInflater.from(context);
        // Inflated with no parent, because the Toast itself hosts the view.
        View rootLayout = li.inflate(R.layout.tv_toast_extended2, null);

        TextView tv = rootLayout.findViewById(R.id.message);
        tv.setText(messageText);
        int textColor = ThemeHelper.resolveColor(context, R.attr.colorToastText, android.R.color.black);
        tv.setTextColor(textColor);

        View icon = rootLayout.findViewById(R.id.icon_container);
        // The icon area and the whole container get the same color, so warning and error toasts
        // differ only by background color.
        icon.setBackgroundColor(backgroundIconResource);

        View container = rootLayout.findViewById(R.id.container);
        container.setBackgroundColor(backgroundIconResource);

        int marginExternal = context.getResources().getDimensionPixelOffset(R.dimen.toast_external_margin);

        TypefaceCache.applyFontStyle(rootLayout, Typeface.BOLD);
        Toast toast = new Toast(context);
        toast.setView(rootLayout);
        // Anchors the toast to the bottom-right corner, offset on both axes by the
        // toast_external_margin dimension.
        toast.setGravity(Gravity.BOTTOM|Gravity.RIGHT, marginExternal, marginExternal);
        toast.setDuration(messageDuration);
        toast.show();
    }
}
