/*
 * Robolectric tests of the sign-in chain run when MenuActivity opens with remembered credentials:
 * sign in, keep the login object, then load the account's data into Globals. noData clears
 * Globals.customers and Globals.sites before each test, so a wait on Globals.sites sees only data
 * loaded by that test. loginScreen waits until the menu starts an activity and checks that it is
 * the login screen, whose error extra carries the reason for the failure.
 */
package eu.beltavex.act365.ui;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import eu.beltavex.act365.AppTest;
import eu.beltavex.act365.R;
import eu.beltavex.act365.stub.ApiServer;
import eu.beltavex.act365.ui.activities.LoginActivity;
import eu.beltavex.act365.ui.activities.MenuActivity;
import eu.beltavex.act365.utils.Globals;
import eu.beltavex.act365.utils.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: BaseActivity's login chain with remembered credentials, and how it fails. */
public class LoginChainTest extends AppTest {

    @Before
    public void noData() {
        Globals.customers = null;
        Globals.sites = null;
    }

    private static Intent loginScreen(MenuActivity menu) {
        // The peek leaves the started intent in place, so started below can still take it.
        waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        Intent next = started(menu);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void rememberedCredentialsSignInAndStoredTokenIsReused() {
        remember("kestrel", "Kestrel#1");
        launch(MenuActivity.class, new Intent());
        waitFor(() -> Globals.sites != null);
        assertEquals("kestrel", Globals.currentUser.getName());
        assertEquals(3, Globals.sites.size());
        String stored = Tools.retrieveJson(RuntimeEnvironment.getApplication(), "loginObject");
        // The stored login object holds the token in use, and the next start reuses it.
        assertTrue(stored.contains(Globals.currentLoginDetails.getAccessToken()));

        // A new start with a stored token signs in without the password.
        Tools.saveString(RuntimeEnvironment.getApplication(), "password", "wrong");
        // The stored password is now wrong, so reaching the three sites again shows that the
        // stored token was used instead of a new password sign-in.
        freshSession();
        launch(MenuActivity.class, new Intent());
        waitFor(() -> Globals.sites.size() == 3);
        assertTrue(stored.contains(Globals.currentLoginDetails.getAccessToken()));
    }

    @Test
    public void failedSignInOpensLoginWithTheReason() {
        remember("kestrel", "wrong");
        Intent bad = loginScreen(launch(MenuActivity.class, new Intent()));
        // A rejected password sends the server's reason to the login screen.
        assertEquals("Error: The user name or password is incorrect.", bad.getStringExtra("error"));

        // A server that was started and then stopped gives an address where nothing listens, so
        // the sign-in cannot connect at all.
        ApiServer stopped = ApiServer.start();
        stopped.stop();
        Globals.BASE_URL = stopped.baseUrl();
        Intent down = loginScreen(launch(MenuActivity.class, new Intent()));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unable_to_connect_act365_service),
                down.getStringExtra("error"));
    }

    @Test
    public void failedDataStepShowsErrorThenLogin() {
        remember("kestrel", "Kestrel#1");
        // The stored token is replaced with one the server refuses, so sign-in gets through but
        // loading the data fails.
        Tools.saveJson(RuntimeEnvironment.getApplication(), "loginObject", "{\"access_token\":\"expired\"}");
        MenuActivity menu = launch(MenuActivity.class, new Intent());
        waitFor(() -> shows(menu, menu.getString(R.string.unable_to_load_data)));
        // The error message is shown first, and the login screen is started only after it, with an
        // empty reason and Globals.sites still null.
        assertNull(shadowOf(menu).peekNextStartedActivity());
        Intent next = loginScreen(menu);
        assertEquals("", next.getStringExtra("error"));
        assertNull(Globals.sites);
    }
}
