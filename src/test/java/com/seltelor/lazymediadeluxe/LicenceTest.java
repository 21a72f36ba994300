/*
 * Checks the licence screen of the TV settings activity. A helper opens that activity, checks the
 * entry beside Full version and clicks it; one test then types and applies a code and checks the
 * toast, the stored code, the verification state and the main screen, and the other adds device
 * accounts and reads which identities the screen lists. Before each test the database helper is
 * dropped through Screens.fresh, because the app's singletons outlive each test's application.
 */
package com.seltelor.lazymediadeluxe;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidedAction;

import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvSettings;
import com.seltelor.lazymediadeluxe.ui.tv.browse.MainBrowseFragment;
import com.seltelor.lazymediadeluxe.util.AccountVerifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The licence screen (Tools, Full version): the check stays in force and refuses every code. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    /**
     * Screens.fresh does its work only once per application instance, so the later call inside
     * Screens.start does nothing more.
     */
    @Before
    public void freshDatabase() {
        Screens.fresh();
    }

    private static ActivityTvSettings openLicenceScreen() throws Exception {
        // The page opened by the setting extra must hold the Full version entry, or the lookups
        // below fail.
        Intent intent = new Intent(BaseApplication.getAppContext(), ActivityTvSettings.class).putExtra("setting", 105);
        ActivityTvSettings tools = Screens.start(ActivityTvSettings.class, intent);
        List<String> shown = Screens.texts(tools.getWindow().getDecorView());
        // In layout order the text right after the Full version label must be the auth_disable
        // string. If the label is missing, indexOf gives -1 and the test reads index 0, so the
        // assertion fails instead of throwing.
        assertEquals(tools.getString(R.string.auth_disable), shown.get(shown.indexOf("Full version") + 1));
        // Screens.click walks up to the label's nearest clickable parent and then waits for the
        // main looper, so the licence page is shown when this returns.
        Screens.click(tools.getWindow().getDecorView(), "Full version");
        return tools;
    }

    @Test
    public void typedCodeIsRefusedAndTheAppStaysUnverified() throws Exception {
        // With a device id the check runs its cipher on it, and still refuses.
        Settings.Secure.putString(BaseApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID, "8af3c21d");
        View screen = openLicenceScreen().getWindow().getDecorView();
        Screens.click(screen, "Activation code");
        // Clicking Activation code gives its edit field the focus, so findFocus returns it. The
        // cast throws if focus lands anywhere else.
        EditText code = (EditText) screen.findFocus();
        code.setText("0");
        // IME_ACTION_DONE confirms the value as a remote's keyboard would, and idle lets that
        // settle before Apply.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Screens.idle();
        Screens.click(screen, "Apply");

        // Apply shows exactly one toast with the auth_disable text and leaves the app unverified.
        // The code "0" is still stored, and Apply stays on screen.
        assertEquals(Arrays.asList(BaseApplication.getAppContext().getString(R.string.auth_disable)), UpdateTest.toasts());
        assertFalse(AccountVerifier.isVerified());
        assertEquals("0", AppPreferences.getAuth(BaseApplication.getAppContext()));
        assertTrue(Screens.texts(screen).contains("Apply"));

        // Back on the main screen: the plain badge, and the dashboard keeps its ads row.
        ActivityMain main = Screens.start(ActivityMain.class, null);
        MainBrowseFragment browse = (MainBrowseFragment) main.getFragmentManager().findFragmentById(R.id.container);
        // The badge comes from the plain app drawable, and the dashboard headers still include
        // RECOMMENDED.
        assertEquals(R.drawable.lazymediadeluxe, shadowOf(browse.getBadgeDrawable()).getCreatedFromResId());
        assertTrue(DashboardTest.headers(browse.getMainFragment()).contains("RECOMMENDED"));
    }

    @Test
    public void licenceScreenListsTheDeviceAccounts() throws Exception {
        Context app = BaseApplication.getAppContext();
        AccountManager accounts = AccountManager.get(app);
        shadowOf(accounts).addAccount(new Account("viewer@amazon.example", "com.amazon.account"));
        shadowOf(accounts).addAccount(new Account("viewer@gmail.com", "com.google"));
        shadowOf(accounts).addAccount(new Account("viewer@mail.example", "com.example.mail"));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "8af3c21d");

        ActivityTvSettings tools = openLicenceScreen();
        GuidedStepFragment auth = (GuidedStepFragment) tools.getFragmentManager().findFragmentById(android.R.id.content);
        List<String> listed = new ArrayList<>();
        for (GuidedAction action : auth.getActions()) {
            // Only actions with id 0 count as listed identities, each turned into "title:
            // description".
            if (action.getId() == 0) listed.add(action.getTitle() + ": " + action.getDescription());
        }
        // The account added second comes first, then the one added first, then the device id. The
        // third account is not listed.
        assertEquals(Arrays.asList("viewer@gmail.com: Recommended for activation",
                "viewer@amazon.example: Recommended for activation",
                "8af3c21d: Device id: the code is lost after a reset"), listed);
    }
}
