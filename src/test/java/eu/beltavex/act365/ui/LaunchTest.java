/*
 * Robolectric tests of the app's first screens. afterSplash launches the splash screen, runs its
 * delayed hand-off and returns the intent it starts. The stored done_permission flag and
 * remembered credentials decide where that hand-off goes: the privacy policy, the login screen or
 * the menu.
 */
package eu.beltavex.act365.ui;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import eu.beltavex.act365.AppTest;
import eu.beltavex.act365.R;
import eu.beltavex.act365.ui.activities.LoginActivity;
import eu.beltavex.act365.ui.activities.MenuActivity;
import eu.beltavex.act365.ui.activities.PrivacyPolicyActivity;
import eu.beltavex.act365.ui.activities.SplashScreen;
import eu.beltavex.act365.utils.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the splash screen leads to the privacy policy, then to sign-in or the menu. */
public class LaunchTest extends AppTest {

    private Intent afterSplash() {
        SplashScreen splash = launch(SplashScreen.class, new Intent());
        // Moving the main looper's clock on by 1.5 s lets the splash screen's delayed start of the
        // next screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return started(splash);
    }

    @Test
    public void firstRunShowsPolicyAndContinueSavesIt() {
        Intent next = afterSplash();
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());

        PrivacyPolicyActivity policy = launch(PrivacyPolicyActivity.class, next);
        policy.findViewById(R.id.bt_view_pp).performClick();
        // The view button opens the policy in an outside viewer through ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, started(policy).getAction());
        policy.findViewById(R.id.bt_privacy_continue).performClick();

        // Continue stores done_permission, so the next splash below goes straight to the login
        // screen.
        assertTrue(Tools.retrieveBoolean(RuntimeEnvironment.getApplication(), "done_permission"));
        assertEquals(LoginActivity.class.getName(), started(policy).getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void rememberedUserGoesToTheMenu() {
        // With the policy already accepted and credentials remembered, the splash goes directly to
        // the menu.
        Tools.saveBoolean(RuntimeEnvironment.getApplication(), "done_permission", true);
        remember("kestrel", "Kestrel#1");
        assertEquals(MenuActivity.class.getName(), afterSplash().getComponent().getClassName());
    }
}
