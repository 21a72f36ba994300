/*
 * Keeps recommendations refreshing every three hours on TV devices. scheduleUpdates asks the
 * recommendations service for a refresh. When the stored next time is missing or has passed, it
 * also sets a wake-up alarm that broadcasts back to this receiver, whose onReceive calls
 * scheduleUpdates again, which closes the loop. The next time is kept in the default shared
 * preferences, so the schedule carries over between calls.
 */
package com.seltelor.lazymediadeluxe.ui.tv.recommendations;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.seltelor.lazymediadeluxe.util.SystemUtils;

public class RecommendationsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Passes isActive as true, so every broadcast, alarm or not, requests a refresh.
        scheduleUpdates(context, true);
    }

    public static void scheduleUpdates(Context context, boolean isActive) {
        if (SystemUtils.isLeanbackDevice(context)) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            final String RECOMMENDATIONS_NEXT = "recommendations_next_time";
            // 0 means no alarm time has been stored yet.
            long nextTime = sharedPreferences.getLong(RECOMMENDATIONS_NEXT, 0);
            long currentTime = System.currentTimeMillis();
            // A refresh runs when the caller asks for one or nothing has been scheduled; an
            // inactive call with a future time stored does nothing here.
            if (isActive || nextTime == 0) {
                RecommendationsService.requestUpdate(context.getApplicationContext());
            }
            // The comparison is strict: if currentTime equals nextTime, no new alarm is set.
            if ((nextTime == 0) || (currentTime > nextTime)) {
                cancelUpdates(context);
                // next update in 3 hours
                long nextUpdatetime = currentTime + 10800000;
                final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // FLAG_CANCEL_CURRENT drops any existing matching PendingIntent before making a
                // new one, and the cancel below clears an alarm still tied to it.
                final PendingIntent recommendationIntent = PendingIntent.getBroadcast(context, 0,
                        new Intent(context.getApplicationContext(), RecommendationsReceiver.class),
                        PendingIntent.FLAG_CANCEL_CURRENT);
                alarmManager.cancel(recommendationIntent);
                alarmManager.set(AlarmManager.RTC_WAKEUP,
                        nextUpdatetime,
                        recommendationIntent);
                // This stored time is what later calls compare against; apply writes it
                // asynchronously.
                sharedPreferences.edit().putLong(RECOMMENDATIONS_NEXT, nextUpdatetime).apply();
            }
        }
    }

    public static void cancelUpdates(Context context) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent alarmIntent = new Intent(context.getApplicationContext(), RecommendationsReceiver.class);
        // It uses the same component and request code 0 as the scheduled alarm, so it matches that
        // alarm and cancel removes it.
        PendingIntent alarmPending = PendingIntent.getBroadcast(context.getApplicationContext(), 0,
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(alarmPending);
    }
}
