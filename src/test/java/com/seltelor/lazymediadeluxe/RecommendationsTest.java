/*
 * Checks home-screen recommendations on a TV. Starting the main activity starts
 * RecommendationsService and sets an RTC_WAKEUP alarm for RecommendationsReceiver at least three
 * hours ahead. Running the service posts four recommendation notifications, each opening
 * ActivityTvArticle with a movie card of the same title. A boot broadcast also starts the service
 * and sets the alarm; after that, starting the main activity neither starts the service again nor
 * moves the one alarm.
 */
package com.seltelor.lazymediadeluxe;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvArticle;
import com.seltelor.lazymediadeluxe.ui.tv.cards.MovieItem;
import com.seltelor.lazymediadeluxe.ui.tv.recommendations.RecommendationsReceiver;
import com.seltelor.lazymediadeluxe.ui.tv.recommendations.RecommendationsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home-screen recommendations: scheduled at start and at boot, read from m.filmix.cc (stand-in). */
@RunWith(RobolectricTestRunner.class)
public class RecommendationsTest {

    /**
     * This is the application context, read when each test instance is made.
     */
    private final Context app = BaseApplication.getAppContext();

    @Before
    public void aTv() {
        // Before each test the device reports the leanback feature, so the app acts as on a TV.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private Intent startedService() {
        // Each call takes the next started service off the shadow's queue, so a later call returns
        // the following one or null.
        return shadowOf(BaseApplication.getInstance()).getNextStartedService();
    }

    @Test
    public void startPostsRecommendationsThatOpenTheirArticle() throws Exception {
        long start = System.currentTimeMillis();
        Screens.start(ActivityMain.class, null);
        Intent service = startedService();
        assertEquals(RecommendationsService.class.getName(), service.getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // 3 * 3600 * 1000L is 10,800,000 ms, three hours. The L keeps the sum with start in long
        // arithmetic.
        assertTrue(alarm.getTriggerAtMs() >= start + 3 * 3600 * 1000L);
        assertEquals(RecommendationsReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The service is built from the same intent the app started, so it gets the same extras.
        Robolectric.buildService(RecommendationsService.class, service).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Posting waits on loads from other threads. The loop runs up to twenty rounds of
        // Screens.idle, each at least 2.5 s of looper time, and stops once four notifications are
        // posted.
        for (int i = 0; i < 20 && posted.size() < 4; i++) {
            Screens.idle();
            posted = shadowOf(manager).getAllNotifications();
        }
        // The stand-in lists five films; the service posts at most four.
        assertEquals(4, posted.size());
        for (Notification notification : posted) {
            assertEquals(Notification.CATEGORY_RECOMMENDATION, notification.category);
            // The intent saved in the content PendingIntent must name the article activity, and
            // its movie_card extra must carry the notification's title.
            Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(ActivityTvArticle.class.getName(), opens.getComponent().getClassName());
            MovieItem movie = (MovieItem) opens.getSerializableExtra("movie_card");
            assertEquals(notification.extras.getString(Notification.EXTRA_TITLE), movie.getTitle());
        }
    }

    @Test
    public void bootRefreshesAndSchedulesThenAStartWaitsForTheAlarm() throws Exception {
        // Screens.idle lets the boot receiver run before the queue of started services is read.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Screens.idle();
        assertEquals(RecommendationsService.class.getName(), startedService().getComponent().getClassName());
        // This alarm is kept so its trigger time can be compared after the start below.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();

        // Before the stored time has come, a start neither refreshes nor moves the alarm.
        Screens.start(ActivityMain.class, null);
        // The boot's service was already taken off the queue above, so null means the start queued
        // no new service.
        assertNull(startedService());
        assertEquals(1, alarms().getScheduledAlarms().size());
        // There is still one alarm with the same trigger time, so the start did not reschedule it.
        assertEquals(alarm.getTriggerAtMs(), alarms().peekNextScheduledAlarm().getTriggerAtMs());
    }
}
