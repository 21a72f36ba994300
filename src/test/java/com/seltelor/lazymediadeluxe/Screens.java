package com.seltelor.lazymediadeluxe;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Starting screens and waiting for them, shared by the tests and the launcher. */
public class Screens {

    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    private static BaseApplication app;

    /**
     * Each test gets a new application, but the app's singletons outlive it: the database helper
     * would keep the last test's database open, so it is dropped once per test.
     */
    public static void fresh() {
        if (app == BaseApplication.getInstance()) return;
        app = BaseApplication.getInstance();
        try {
            Field database = DatabaseHelper.class.getDeclaredField("instance");
            database.setAccessible(true);
            database.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AppPreferences.clearChanged();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        fresh();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Starts a screen and leaves it at once, before its background tasks run; then lets them run and come back. */
    public static void startAndLeave(Class<? extends Activity> type, Intent intent) throws InterruptedException {
        fresh();
        PausedExecutorService held = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(held);
        try {
            Robolectric.buildActivity(type, intent).setup().pause().stop().destroy();
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        held.runAll();
        idle();
    }

    /** Comes back to an activity that another one covered, as the system does once that one ends. */
    public static void back(Activity activity) throws InterruptedException {
        controllers.get(activity).pause().stop().restart().start().resume().visible();
        idle();
    }

    /** Lets the screen's timers run, then gives page loads on other threads time to come back. */
    public static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // Done once the main thread has had nothing to do for a second (at most six in all).
        for (int i = 0, quiet = 0; i < 60 && quiet < 10; i++) {
            Thread.sleep(100);
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Installs an app whose one activity takes this filter, as a player or client on the device. */
    public static void installApp(String packageName, String label, IntentFilter filter) throws Exception {
        fresh();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packages = shadowOf(BaseApplication.getInstance().getPackageManager());
        packages.installPackage(info);
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(activity);
        packages.addIntentFilterForActivity(activity, filter);
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        return Shadows.shadowOf(BaseApplication.getInstance()).getNextStartedActivity();
    }

    /** Clicks the view that shows this text, through its nearest clickable parent. */
    public static void click(View root, String text) throws InterruptedException {
        View view = find(root, text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    /** Replaces the text of the edit field that shows this text and confirms it, as the remote's keyboard does. */
    public static void type(View root, String shown, String text) throws InterruptedException {
        EditText field = (EditText) find(root, shown, EditText.class);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    static View find(View view, String text) {
        return find(view, text, TextView.class);
    }

    static View find(View view, String text, Class<? extends TextView> type) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(view) && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Every text shown under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return result;
        if (view instanceof TextView) result.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) result.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return result;
    }
}
