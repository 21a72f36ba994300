/*
 * Robolectric tests cover the update check, both when the user starts it from the tools settings
 * and when the main screen starts. PlayerPackages.updateUrls[0] is the address the checker reads,
 * and the array is static. offerTheSameVersion swaps that slot for a local HttpServer that serves
 * a release of version_code 27, and the @After method puts back the saved value and stops the
 * server, so no test sees another test's address. toasts gathers the message of every toast shown
 * so far.
 */
package com.seltelor.lazymediadeluxe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.widget.Toast;

import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvSettings;
import com.seltelor.lazymediadeluxe.util.SystemUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check against update.example (stand-in: version 28, an unsigned APK) and, for the
 * same version as the app's 27, against a release served here.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Read once when the class loads, before any test overwrites the shared array slot.
     */
    private static final String STAND_IN = PlayerPackages.updateUrls[0];
    private HttpServer server;

    /** The texts of the toasts shown so far. */
    static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(BaseApplication.getInstance()).getShownToasts()) {
            // The toast's text is read from its R.id.message TextView.
            texts.add(((TextView) toast.getView().findViewById(R.id.message)).getText().toString());
        }
        return texts;
    }

    /** Points the checker at a release of the app's own version, 27. */
    private void offerTheSameVersion() throws Exception {
        // Port 0 makes the system pick a free port, and the real port is read back when the URL is
        // built below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/release.json", exchange -> {
            byte[] body = ("{\"release\":{\"version_code\":27,\"version_name\":\"0.27\",\"date\":\"01.01.2021\","
                    + "\"description\":\"\",\"urls\":[\"http://update.example/LazyMediaDeluxe-0.27.apk\"]}}").getBytes("UTF-8");
            // The exact body length is sent in the headers before the body is written, and close
            // ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        PlayerPackages.updateUrls[0] = "http://127.0.0.1:" + server.getAddress().getPort() + "/release.json";
    }

    @After
    public void backToTheStandIn() {
        PlayerPackages.updateUrls[0] = STAND_IN;
        if (server != null) server.stop(0);
    }

    private static ActivityTvSettings checkInTools() throws Exception {
        Intent intent = new Intent(BaseApplication.getAppContext(), ActivityTvSettings.class).putExtra("setting", 105);
        ActivityTvSettings tools = Screens.start(ActivityTvSettings.class, intent);
        // The check is started by clicking the button's label on the tools screen.
        Screens.click(tools.getWindow().getDecorView(), "Check for updates");
        return tools;
    }

    @Test
    public void toolsOfferTheNewerReleaseAndRejectItsUnsignedApk() throws Exception {
        checkInTools();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update available", shadowOf(dialog).getTitle());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Version 28 from 01.06.2021"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download and the APK check run asynchronously, so the test idles up to 10 rounds
        // until the two expected toasts appear.
        for (int i = 0; i < 10 && toasts().size() < 2; i++) Screens.idle();
        // The APK names the app's package but carries no signature: it is refused, nothing installs.
        assertTrue(new File(BaseApplication.getDownloadDir(), "update.apk").length() > 0);
        assertEquals(Arrays.asList("Downloaded update file is invalid", "Update failed"), toasts());
        assertNull(Screens.nextStarted());
    }

    @Test
    public void startChecksSilently() throws Exception {
        Screens.start(ActivityMain.class, null);
        assertEquals("Update available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Resetting clears the latest dialog, so the null check below can only pass if the second
        // start opened none.
        ShadowAlertDialog.reset();
        offerTheSameVersion();
        Screens.start(ActivityMain.class, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Collections.emptyList(), toasts());
    }

    @Test
    public void sameVersionIsUpToDate() throws Exception {
        offerTheSameVersion();
        checkInTools();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList("No updates"), toasts());
    }

    @Test
    public void installerGetsTheDownloadThroughTheFileProvider() throws Exception {
        ActivityMain main = Screens.start(ActivityMain.class, null);
        File apk = new File(BaseApplication.getDownloadDir(), "update.apk");
        // An empty file is enough, because only the intent that installApk builds is checked.
        new FileOutputStream(apk).close();
        SystemUtils.installApk(main, apk);
        Intent install = Screens.nextStarted();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals(Uri.parse("content://com.seltelor.lazymediadeluxe.provider/download/update.apk"), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets only read permission on the content URI, and no other flag is set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());
    }
}
