/*
 * Drives the signed-in menu's account and web portal pages as the remembered user. Each PIN or
 * password check starts another screen for a result; answer launches that screen from the started
 * intent, fills it in and hands its result back to the menu, so every protected action is followed
 * by one or more answer calls in the order the menu asks. The assertions then read the stored
 * preferences and Globals.
 */
package eu.beltavex.act365.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import eu.beltavex.act365.AppTest;
import eu.beltavex.act365.R;
import eu.beltavex.act365.ui.activities.EnterPasswordActivity;
import eu.beltavex.act365.ui.activities.EnterPinActivity;
import eu.beltavex.act365.ui.activities.LoginActivity;
import eu.beltavex.act365.ui.activities.MenuActivity;
import eu.beltavex.act365.utils.Globals;
import eu.beltavex.act365.utils.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 21 and 22: the account page, the web portal page and log out, inside the signed-in menu. */
public class AccountTest extends AppTest {

    @Before
    public void noData() {
        // Clearing the site list lets menu wait for the sign-in to load it afresh rather than pass
        // on data from an earlier test.
        Globals.customers = null;
        Globals.sites = null;
    }

    private MenuActivity menu(int page) {
        remember("kestrel", "Kestrel#1");
        MenuActivity menu = launch(MenuActivity.class, new Intent());
        // The page can only be switched once the sites are loaded, the user is signed in and the
        // fragment container exists.
        waitFor(() -> Globals.sites != null && Globals.loggedIn && menu.findViewById(R.id.container) != null);
        menu.gotoPage(page);
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    /** Runs the screen the menu started for a result, then hands its result back. */
    private static <T extends Activity> T answer(MenuActivity menu, Class<T> type, String pin) {
        Intent request = started(menu);
        // Fails early if the menu asked for a different screen than the test is about to answer.
        assertEquals(type.getName(), request.getComponent().getClassName());
        T screen = launch(type, request);
        if (screen instanceof EnterPinActivity) {
            ((EditText) screen.findViewById(R.id.edit_text_pin)).setText(pin);
            // Only a request carrying setPin gets the cancel click after typing; the later
            // assertions still expect the typed PIN to end up stored.
            if (request.hasExtra("setPin")) {
                screen.findViewById(R.id.text_view_cancel).performClick();
            }
        } else {
            ((EditText) screen.findViewById(R.id.edit_text_password)).setText(pin);
            screen.findViewById(R.id.button_login).performClick();
        }
        // Robolectric does not deliver results between activities by itself, so the screen's
        // result code and intent are passed to the menu by hand and the looper runs its handler.
        shadowOf(menu).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void accountPageSwitchesAndPinsGoThroughThePin() {
        ShadowFingerprintManager sensor = Shadow.extract((FingerprintManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.FINGERPRINT_SERVICE));
        // Set before the menu starts, so the account page sees a sensor with one enrolled
        // fingerprint.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        MenuActivity menu = menu(1);
        // A known PIN for the checks below to answer with.
        Tools.setPin(menu, "1234");
        // The page shows the user name, not the stored email that remember built from it.
        assertEquals("kestrel", ((TextView) menu.findViewById(R.id.text_view_user_email)).getText().toString());
        assertEquals("demo", ((TextView) menu.findViewById(R.id.text_view_server_address)).getText().toString());

        menu.findViewById(R.id.switch_compat_remember).performClick();
        answer(menu, EnterPinActivity.class, "1234");
        // remember had stored true, so the switch turned it off once the PIN was given.
        assertFalse(Tools.retrieveBoolean(menu, "remember"));

        menu.findViewById(R.id.switch_compat_fingerprint).performClick();
        answer(menu, EnterPinActivity.class, "1234");
        assertTrue(Tools.retrieveBoolean(menu, "fingerprint"));

        menu.findViewById(R.id.text_change_pin).performClick();
        answer(menu, EnterPinActivity.class, "1234");
        // Changing the PIN takes two screens: the old PIN first, then the new one.
        answer(menu, EnterPinActivity.class, "5678");
        assertEquals("5678", Tools.getPin(menu));

        menu.findViewById(R.id.text_reset_pin).performClick();
        // Resetting instead starts with the account password and then asks for the new PIN.
        answer(menu, EnterPasswordActivity.class, "Kestrel#1");
        answer(menu, EnterPinActivity.class, "2468");
        assertEquals("2468", Tools.getPin(menu));

        menu.findViewById(R.id.bt_view_pp).performClick();
        assertEquals(Intent.ACTION_VIEW, started(menu).getAction());
    }

    @Test
    public void webPortalLoadsAndLogOutReturnsToSignIn() {
        MenuActivity menu = menu(2);
        WebView web = menu.findViewById(R.id.main_web_view);
        // The portal page loads its address into the web view as soon as it is shown.
        assertEquals("https://company-portal.example/", shadowOf(web).getLastLoadedUrl());

        menu.findViewById(R.id.selection_3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(menu, menu.getString(R.string.log_out_now)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), started(menu).getComponent().getClassName());
        // Logging out also forgets the remembered sign-in and clears the signed-in flag.
        assertFalse(Tools.retrieveBoolean(menu, "remember"));
        assertFalse(Globals.loggedIn);
    }
}
