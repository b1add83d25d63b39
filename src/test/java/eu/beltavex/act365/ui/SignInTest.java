/*
 * Signs in through the login screen against the test server and follows what comes next: the PIN
 * screen on success, an error message on bad credentials, and what remember keeps in stored
 * settings. signIn fills and submits the form and returns at once, so each test waits for the
 * outcome it expects. The first test plays the PIN screen itself and hands its result back to the
 * login screen, which only then opens the menu.
 */
package eu.beltavex.act365.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import eu.beltavex.act365.AppTest;
import eu.beltavex.act365.R;
import eu.beltavex.act365.ui.activities.EnterPinActivity;
import eu.beltavex.act365.ui.activities.LoginActivity;
import eu.beltavex.act365.ui.activities.MenuActivity;
import eu.beltavex.act365.utils.Globals;
import eu.beltavex.act365.utils.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: sign in through the login screen (password shown, remembered), set a PIN, reach the menu; bad credentials are shown. */
public class SignInTest extends AppTest {

    /**
     * Always selects the "demo" server first, and checks the password toggle on the way: after a
     * tap the field's input type is plain text with no password variation.
     */
    private LoginActivity signIn(String user, String password, boolean remember) {
        Tools.saveString(RuntimeEnvironment.getApplication(), "server_address", "demo");
        LoginActivity login = launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.edit_text_email_address)).setText(user);
        EditText passwordField = login.findViewById(R.id.edit_text_password);
        passwordField.setText(password);
        login.findViewById(R.id.visibility).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, passwordField.getInputType());
        if (remember) {
            login.findViewById(R.id.remember_clicker).performClick();
        }
        // Returns right after submitting; the reply arrives later.
        login.findViewById(R.id.button_login).performClick();
        return login;
    }

    @Test
    public void firstSignInSetsPinAndOpensMenu() {
        LoginActivity login = signIn("kestrel", "Kestrel#1", true);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        // A first sign-in asks for a new PIN before the menu; by then the user (a Customer) and a
        // non-empty site list are set globally.
        Intent pin = started(login);
        assertEquals(EnterPinActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("Customer", Globals.currentUser.getServiceUserType());
        assertTrue(Globals.sites.size() > 0);

        EnterPinActivity pinScreen = launch(EnterPinActivity.class, pin);
        ((EditText) pinScreen.findViewById(R.id.edit_text_pin)).setText("1234");
        pinScreen.findViewById(R.id.text_view_cancel).performClick();
        assertEquals("1234", Tools.getPin(pinScreen));

        // The PIN screen's OK result is delivered to the login screen by hand, which then opens
        // the menu.
        shadowOf(login).receiveResult(pin, Activity.RESULT_OK, shadowOf(pinScreen).getResultIntent());
        assertEquals(MenuActivity.class.getName(), started(login).getComponent().getClassName());
        assertTrue(Tools.retrieveBoolean(login, "remember"));
        // Remember leaves the flag set and stores an email that is not the name typed in.
        assertEquals("ent_kestrel@demo.com", Tools.retrieveString(login, "email"));
    }

    @Test
    public void badCredentialsShowTheServersReason() {
        LoginActivity login = signIn("kestrel", "wrong", true);
        // Both the failure message and the server's wording containing "incorrect" are shown.
        waitFor(() -> shows(login, login.getString(R.string.sign_in_failed)));
        assertTrue(shows(login, "incorrect"));
    }

    @Test
    public void signInWithoutRememberDropsTheRememberedPassword() {
        LoginActivity remembered = signIn("kestrel", "Kestrel#1", true);
        waitFor(() -> shadowOf(remembered).peekNextStartedActivity() != null);
        // A remembered sign-in stores the password.
        assertFalse(Tools.retrieveString(remembered, "password").isEmpty());

        LoginActivity login = signIn("kestrel", "Kestrel#1", false);
        // Signing in again without the tick clears the password, the flag and the saved login
        // object; the wait is on the password because the clearing happens after the click
        // returns.
        waitFor(() -> Tools.retrieveString(login, "password").isEmpty());
        assertFalse(Tools.retrieveBoolean(login, "remember"));
        assertEquals("", Tools.retrieveJson(login, "loginObject"));
    }
}
