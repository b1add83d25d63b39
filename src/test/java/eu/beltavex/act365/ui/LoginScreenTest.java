/*
 * Robolectric tests of the login screen: the server address dialog, the register link, the
 * developer mode reached through the logo, and sign-in failures. dialog returns whichever dialog
 * was shown last, and press clicks one of its buttons and then idles the main looper so the
 * click's follow-up work, including any new dialog, runs. For that reason dialog() is read again
 * after each press instead of a dialog being kept.
 */
package eu.beltavex.act365.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import eu.beltavex.act365.AppTest;
import eu.beltavex.act365.R;
import eu.beltavex.act365.ui.activities.EnterPinActivity;
import eu.beltavex.act365.ui.activities.LoginActivity;
import eu.beltavex.act365.ui.activities.WebActivity;
import eu.beltavex.act365.utils.Globals;
import eu.beltavex.act365.utils.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2, 5 and 6: the login screen's server address dialog, web links and developer mode. */
public class LoginScreenTest extends AppTest {

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        // Idling runs the work the button click posted to the main looper before the test looks at
        // the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serverAddressIsAskedUntilGivenAndSaved() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        // With no saved server address, the dialog opens as soon as the screen starts.
        assertTrue(dialog().isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming an empty address shows a warning and stores nothing; the stored value stays
        // empty.
        assertTrue(shows(login, login.getString(R.string.enter_valid_address)));
        assertEquals("", Tools.retrieveString(login, "server_address"));

        press(DialogInterface.BUTTON_POSITIVE);
        ((EditText) dialog().findViewById(R.id.editTextDialogUserInput)).setText("demo");
        press(DialogInterface.BUTTON_POSITIVE);
        // A typed address is saved under server_address once it is confirmed.
        assertEquals("demo", Tools.retrieveString(login, "server_address"));

        login.findViewById(R.id.iv_settings).performClick();
        // The settings icon reopens the dialog with the saved address already filled in.
        assertEquals("demo", ((EditText) dialog().findViewById(R.id.editTextDialogUserInput)).getText().toString());
    }

    @Test
    public void registerLinkOpensWebPageOrCustomTab() {
        Tools.saveString(RuntimeEnvironment.getApplication(), "server_address", "demo");
        // The device region decides how the register link opens. The en-rUS qualifier leads to the
        // in-app WebActivity.
        RuntimeEnvironment.setQualifiers("en-rUS");
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.text_view_register).performClick();
        Intent web = started(login);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebActivity page = launch(WebActivity.class, web);
        WebView view = page.findViewById(R.id.main_web_view);
        // The web screen loads exactly the link it was given in the link extra.
        assertEquals(web.getStringExtra("link"), shadowOf(view).getLastLoadedUrl());

        // With the en-rIE qualifier, the same click instead sends an ACTION_VIEW intent for an
        // https page.
        RuntimeEnvironment.setQualifiers("en-rIE");
        login.findViewById(R.id.text_view_register).performClick();
        Intent tab = started(login);
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertTrue(tab.getDataString().startsWith("https://"));
    }

    @Test
    public void fiveLogoTapsOpenDeveloperModeAndServerChoice() {
        Tools.saveString(RuntimeEnvironment.getApplication(), "server_address", "demo");
        LoginActivity login = launch(LoginActivity.class, new Intent());
        // Five logo taps in a row start the PIN screen with the secret extra set.
        for (int i = 0; i < 5; i++) {
            login.findViewById(R.id.iv_logo).performClick();
        }
        Intent secret = started(login);
        assertEquals(EnterPinActivity.class.getName(), secret.getComponent().getClassName());
        assertTrue(secret.getBooleanExtra("secret", false));

        EnterPinActivity pin = launch(EnterPinActivity.class, secret);
        EditText code = pin.findViewById(R.id.edit_text_pin);
        code.setText("1234");
        // A wrong code shows the incorrect notice and keeps the screen open. The accepted code
        // then sets RESULT_OK.
        assertTrue(pin.findViewById(R.id.text_view_incorrect).isShown());
        assertFalse(pin.isFinishing());
        code.setText("8765");
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());

        // Passing the PIN screen's result back to the login screen opens the server choice list.
        shadowOf(login).receiveResult(secret, Activity.RESULT_OK, shadowOf(pin).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(login, login.getString(R.string.select_server)));
        // Choosing list item 2 stores "Demo" as serverType and switches Globals.BASE_URL to that
        // server's address.
        dialog().getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Demo", Tools.retrieveString(login, "serverType"));
        assertEquals("https://cloud-demo.example/api", Globals.BASE_URL);
    }

    @Test
    public void signInFailureWithoutReasonAsksToCheckCredentials() {
        Tools.saveString(RuntimeEnvironment.getApplication(), "server_address", "demo");
        // Replacing the /api path points sign-in at a path that gives no reason for the failure,
        // so the generic check-credentials and sign-in-failed messages must appear.
        Globals.BASE_URL = server.baseUrl().replace("/api", "/none");
        LoginActivity login = launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.edit_text_email_address)).setText("kestrel");
        ((EditText) login.findViewById(R.id.edit_text_password)).setText("Kestrel#1");
        login.findViewById(R.id.button_login).performClick();
        waitFor(() -> shows(login, login.getString(R.string.please_check_your_credentials)));
        assertTrue(shows(login, login.getString(R.string.sign_in_failed)));
    }
}
