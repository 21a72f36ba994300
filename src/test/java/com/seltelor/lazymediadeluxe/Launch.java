package com.seltelor.lazymediadeluxe;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.app.Service;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;


/**
 * Starts the app as a user would: the LEANBACK_LAUNCHER activity of the manifest, or the activity
 * named by -Dlaunch.activity, then presses the keys of -Dlaunch.keys (KeyEvent names without
 * KEYCODE_, comma separated; LONG presses the focused view long; TEXT:words types into it;
 * -Dlaunch.extras=name=value,name:int=1 gives the started activity extras; -Dlaunch.query=words
 * first asks the global search provider, as the system's search does, and prints its rows;
 * -Dlaunch.row=N then opens row N as the system's search does). While a dialog is shown, the keys go
 * to it. After each step the services that the app started run, and it prints the
 * screen as an outline and writes target/screens/NN-Activity.png. An activity that the app starts
 * is followed, and when it finishes its result goes back to the screen below; an Intent for
 * another app is printed, and so are toasts, dialogs and notifications.
 * -Dlaunch.apps=package=video|magnet|launcher,... installs apps on the device first: a video player,
 * a torrent client or a launchable app.
 * Run: mvn -B -q test -Dtest=Launch [-Dlaunch.keys=DPAD_RIGHT,DPAD_CENTER] [-Dlaunch.activity=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    private int step;
    private int toastsShown;

    @Test
    public void launch() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // The device is a TV.
        shadowOf(BaseApplication.getInstance().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        for (String app : System.getProperty("launch.apps", "").split(",")) {
            if (!app.contains("=")) continue;
            String[] parts = app.split("=");
            IntentFilter filter = new IntentFilter(parts[1].equals("launcher") ? Intent.ACTION_MAIN : Intent.ACTION_VIEW);
            if (parts[1].equals("video")) filter.addDataType("video/*");
            if (parts[1].equals("magnet")) filter.addDataScheme("magnet");
            filter.addCategory(parts[1].equals("launcher") ? Intent.CATEGORY_LEANBACK_LAUNCHER : Intent.CATEGORY_DEFAULT);
            Screens.installApp(parts[0], parts[0], filter);
        }
        Intent intent;
        String named = System.getProperty("launch.activity", "");
        if (named.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                    .setPackage(BaseApplication.getAppContext().getPackageName());
            List<ResolveInfo> found = BaseApplication.getAppContext().getPackageManager().queryIntentActivities(intent, 0);
            intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        } else {
            intent = new Intent().setClassName(BaseApplication.getAppContext(), named);
        }
        for (String extra : System.getProperty("launch.extras", "").split(",")) {
            if (!extra.contains("=")) continue;
            String name = extra.substring(0, extra.indexOf('=')), value = extra.substring(extra.indexOf('=') + 1);
            if (name.endsWith(":int")) intent.putExtra(name.substring(0, name.length() - 4), Integer.parseInt(value));
            else intent.putExtra(name, value);
        }
        String query = System.getProperty("launch.query", "");
        if (!query.isEmpty()) {
            // What the system's global search asks the app's suggestion provider.
            Cursor rows = BaseApplication.getAppContext().getContentResolver().query(
                    Uri.parse("content://com.seltelor.lazymediadeluxe.search/" + SearchManager.SUGGEST_URI_PATH_QUERY),
                    null, " ?", new String[]{query}, null);
            System.out.println("== global search for " + query + ": " + rows.getCount() + " rows");
            while (rows.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < rows.getColumnCount(); i++) row.append(rows.getColumnName(i)).append('=').append(rows.getString(i)).append("  ");
                System.out.println(row);
            }
            int chosen = Integer.parseInt(System.getProperty("launch.row", "0"));
            if (chosen > 0 && rows.moveToPosition(chosen - 1)) {
                // The system opens the searchable activity on the row's data.
                List<ResolveInfo> searchable = BaseApplication.getAppContext().getPackageManager().queryIntentActivities(
                        new Intent(Intent.ACTION_SEARCH).setPackage(BaseApplication.getAppContext().getPackageName()), 0);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rows.getString(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA))))
                        .setClassName(searchable.get(0).activityInfo.packageName, searchable.get(0).activityInfo.name);
            }
            rows.close();
        }
        Deque<Activity> screens = new ArrayDeque<>();
        Deque<Intent> requests = new ArrayDeque<>();
        Activity activity = start(intent);
        for (String key : System.getProperty("launch.keys", "").split(",")) {
            if (key.trim().isEmpty()) continue;
            press(activity, key.trim());
            Intent next = Screens.nextStarted();
            if (next != null) {
                ComponentName target = next.getComponent();
                System.out.println("== started: " + next + " extras=" + next.getExtras());
                if (target != null && target.getPackageName().equals(activity.getPackageName())) {
                    screens.push(activity);
                    requests.push(next);
                    activity = start(next);
                    continue;
                }
            }
            // A finished screen hands its result to the one below it, which comes back.
            while (activity.isFinishing() && !screens.isEmpty()) {
                Activity done = activity;
                activity = screens.pop();
                try {
                    shadowOf(activity).receiveResult(requests.pop(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without asking for a result
                }
                Screens.back(activity);
            }
            show(activity, key.trim());
        }
    }

    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Screens.start(type, intent);
        show(activity, "start");
        return activity;
    }

    private void press(Activity activity, String key) throws InterruptedException {
        // A shown dialog has the focus, as on a device.
        Dialog dialog = shownDialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        View focused = root.findFocus();
        if (key.equals("LONG")) {
            if (focused != null) focused.performLongClick();
            Screens.idle();
            return;
        }
        if (key.startsWith("TEXT:")) {
            // Typed into the focused field, else into the screen's text field, which takes focus.
            EditText field = focused instanceof EditText ? (EditText) focused : firstField(activity.getWindow().getDecorView());
            if (field != null) {
                field.requestFocus();
                field.append(key.substring(5));
            } else activity.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), key.substring(5), KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
            Screens.idle();
            return;
        }
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + key);
        Window.Callback target = dialog != null ? dialog : activity;
        boolean handled = target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        if (key.equals("BACK")) {
            if (!handled && dialog != null) dialog.onBackPressed();
            else if (!handled) activity.onBackPressed();
        } else if (key.equals("SEARCH")) {
            // What the window does with a search key that nothing took.
            if (!handled) activity.onSearchRequested();
        } else if (!handled && focused != null) {
            int direction = code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                    : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                    : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : View.FOCUS_DOWN;
            View next = focused.focusSearch(direction);
            if (next != null) next.requestFocus(direction);
        }
        Screens.idle();
    }

    private Dialog shownDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) return dialogs.get(i);
        }
        return null;
    }

    /** Runs the services that the app started, as the system would, and waits for an IntentService's work. */
    private void runServices() throws Exception {
        for (Intent started; (started = shadowOf(BaseApplication.getInstance()).getNextStartedService()) != null; ) {
            System.out.println("== service: " + started);
            Service service = Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started)
                    .create().startCommand(0, 1).get();
            for (int i = 0; i < 300 && service instanceof IntentService && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(100);
            Screens.idle();
        }
    }

    private void show(Activity activity, String after) throws Exception {
        runServices();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " after " + after
                + (activity.isFinishing() ? " (finishing)" : ""));
        outline(root, "");
        // What shows beside the window: a new toast, an open dialog, the posted notifications.
        List<Toast> toasts = shadowOf(BaseApplication.getInstance()).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) System.out.println("== toast: " + Screens.texts(toasts.get(toastsShown).getView()));
        Dialog dialog = shownDialog();
        if (dialog != null) {
            System.out.println("== dialog:");
            outline(dialog.getWindow().getDecorView(), "  ");
        }
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            System.out.println("== notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", step++, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + file.getPath());
    }

    private EditText firstField(View view) {
        if (view instanceof EditText && view.getVisibility() == View.VISIBLE) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText field = firstField(((ViewGroup) view).getChildAt(i));
                if (field != null) return field;
            }
        }
        return null;
    }

    private void outline(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        Rect r = new Rect();
        view.getGlobalVisibleRect(r);
        String id = "";
        if (view.getId() > 0) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + " " + r.toShortString()
                + (view.isFocused() ? " [FOCUSED]" : "") + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) outline(group.getChildAt(i), indent + "  ");
        }
    }
}
