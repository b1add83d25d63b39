/*
 * Exercises the PIN screen in three uses: setting a PIN, checking a stored one by typed digits or
 * fingerprint, and cancelling with back. Before each test a user with customer ID 7 is placed in
 * Globals.currentUser, and the stored PIN and fingerprint switch are written through Tools before
 * the screen launches. The screen checks when a PIN is stored and sets one when none is, or when
 * the setPin extra is true. Fingerprint tests make Robolectric's shadow sensor report failures and
 * successes, and every outcome is read from the result code and intent the screen sets.
 */
package eu.beltavex.act365.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import eu.beltavex.act365.AppTest;
import eu.beltavex.act365.R;
import eu.beltavex.act365.api.models.User;
import eu.beltavex.act365.ui.activities.EnterPinActivity;
import eu.beltavex.act365.utils.Globals;
import eu.beltavex.act365.utils.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the PIN pad sets, checks (by PIN or fingerprint) and cancels. */
public class PinTest extends AppTest {

    @Before
    public void user() {
        // Gson fills only the customer ID; every other field of the User keeps its default.
        Globals.currentUser = new Gson().fromJson("{\"CustomerID\":7}", User.class);
    }

    /**
     * Sets the whole field at once; the screen reacts to the text change itself, as the stored-PIN
     * test shows by checking a PIN with no button press.
     */
    private static void type(EnterPinActivity pin, String digits) {
        ((EditText) pin.findViewById(R.id.edit_text_pin)).setText(digits);
    }

    @Test
    public void newPinIsSavedOnContinue() {
        EnterPinActivity pin = launch(EnterPinActivity.class, new Intent());
        type(pin, "4321");
        TextView button = pin.findViewById(R.id.text_view_cancel);
        // With no stored PIN the bottom button reads continue, and nothing is saved until it is
        // tapped.
        assertEquals(pin.getString(R.string.continue_string), button.getText().toString());
        assertEquals("", Tools.getPin(pin));
        button.performClick();
        assertEquals("4321", Tools.getPin(pin));
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
    }

    @Test
    public void storedPinIsCheckedAndBackCancels() {
        Tools.setPin(RuntimeEnvironment.getApplication(), "4321");
        EnterPinActivity pin = launch(EnterPinActivity.class, new Intent());
        type(pin, "1111");
        // A wrong four-digit entry is checked as soon as it is typed: the incorrect notice shows,
        // the field is cleared for another try and the screen stays open.
        assertTrue(pin.findViewById(R.id.text_view_incorrect).isShown());
        assertEquals("", ((EditText) pin.findViewById(R.id.edit_text_pin)).getText().toString());
        assertFalse(pin.isFinishing());
        type(pin, "4321");
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        // The right PIN finishes the screen with RESULT_OK and a "pin correct" extra.
        assertEquals("pin correct", shadowOf(pin).getResultIntent().getStringExtra("result"));

        EnterPinActivity again = launch(EnterPinActivity.class, new Intent());
        // Back on a checking screen cancels instead of passing.
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    /** PIN 4321 with fingerprint switched on and one finger enrolled on the sensor. */
    private static ShadowFingerprintManager fingerprintOn() {
        // Sets up the conditions the fingerprint tests rely on: a stored PIN of 4321, the
        // "fingerprint" setting on, and a sensor that reports hardware with one enrolled finger.
        Tools.setPin(RuntimeEnvironment.getApplication(), "4321");
        Tools.saveBoolean(RuntimeEnvironment.getApplication(), "fingerprint", true);
        ShadowFingerprintManager sensor = Shadow.extract((FingerprintManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        return sensor;
    }

    @Test
    public void fingerprintUnlocksWhenSwitchedOn() {
        ShadowFingerprintManager sensor = fingerprintOn();

        EnterPinActivity pin = launch(EnterPinActivity.class, new Intent());
        // A failed read sets an animation on the pad's base and leaves the screen open; a later
        // success finishes it with RESULT_OK.
        sensor.authenticationFails();
        assertNotNull(pin.findViewById(R.id.rel_pin_base).getAnimation());
        assertFalse(pin.isFinishing());
        sensor.authenticationSucceeds();
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
    }

    @Test
    public void fingerprintWorksAfterAPauseButCannotSetAPin() {
        ShadowFingerprintManager sensor = fingerprintOn();

        ActivityController<EnterPinActivity> screen = Robolectric.buildActivity(EnterPinActivity.class, new Intent()).setup();
        // Pausing and resuming before the finger is read checks that the screen still listens
        // after coming back to the front.
        screen.pause().resume();
        sensor.authenticationSucceeds();
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());

        // A new PIN is typed: a finger sets none.
        EnterPinActivity setting = launch(EnterPinActivity.class, new Intent().putExtra("setPin", true));
        // With setPin the screen ignores a fingerprint success and stays open until digits are
        // typed and continue is tapped.
        sensor.authenticationSucceeds();
        assertFalse(setting.isFinishing());
        type(setting, "5678");
        setting.findViewById(R.id.text_view_cancel).performClick();
        assertEquals("5678", Tools.getPin(setting));
    }
}
