/*
 * Checks that a Firebase push becomes a notification that opens the app on the named site, and
 * that a new push token reaches the server. push hands a message with a site ID and text straight
 * to the messaging service, then reads back the intent of the notification it posted; askedAbout
 * opens the menu with such an intent and accepts its go-to-site question. With remembered
 * credentials the notification opens the menu, without them the login screen, and the site ID
 * travels in both.
 */
package eu.beltavex.act365.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import eu.beltavex.act365.AppTest;
import eu.beltavex.act365.R;
import eu.beltavex.act365.fcm.MyFirebaseMessagingService;
import eu.beltavex.act365.ui.activities.LoginActivity;
import eu.beltavex.act365.ui.activities.MenuActivity;
import eu.beltavex.act365.ui.activities.SiteActivity;
import eu.beltavex.act365.utils.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 23: a push alert becomes a notification that leads to the site; the push token reaches the server. */
public class PushTest extends AppTest {

    /** The intent the notification of a push about the site opens. */
    private static Intent push(String siteId) {
        // The message is delivered by calling the service's handler directly.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("x").addData("siteId", siteId).addData("message", "Door forced").build());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Only notification ID 0 is read; after two pushes it holds the second, as the test with
        // sites 13 and 11 shows.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Door forced", shadowOf(notification).getContentText().toString());
        // The intent saved in the notification's PendingIntent.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static MenuActivity askedAbout(Intent intent) {
        MenuActivity menu = launch(MenuActivity.class, intent);
        // Waits until the menu shows the go-to-site question together with the push's message,
        // then answers yes.
        waitFor(() -> shows(menu, menu.getString(R.string.like_to_go_to_site).trim()));
        assertTrue(shows(menu, "Door forced"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        return menu;
    }

    @Test
    public void alertLeadsTheInstallerToTheSite() {
        remember("installer", "Installer#1");
        // The push for site 13 is replaced by the one for 11, so only the latest alert is
        // followed.
        push("13");
        Intent intent = push("11");
        assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(11, intent.getIntExtra("siteId", -1));

        MenuActivity menu = askedAbout(intent);
        // Answering yes opens the site screen with the site ID and the alert's message passed on.
        Intent site = started(menu);
        assertEquals(SiteActivity.class.getName(), site.getComponent().getClassName());
        assertEquals(11, site.getIntExtra("siteId", -1));
        assertEquals("Door forced", site.getStringExtra("message"));
    }

    @Test
    public void signedOutAlertGoesToLoginAndAnUnknownSiteIsRefused() {
        // Nobody is remembered yet, so the notification leads to the login screen, still carrying
        // site 99.
        Intent intent = push("99");
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(99, intent.getIntExtra("siteId", -1));

        remember("installer", "Installer#1");
        // The login intent's extras are copied onto a menu intent; site 99 is not among the
        // installer's sites.
        MenuActivity menu = askedAbout(new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class)
                .putExtras(intent));
        // The menu refuses with the no-access message and starts nothing.
        waitFor(() -> shows(menu, menu.getString(R.string.no_access_to_site)));
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void newTokenIsSentAtSignIn() {
        // The token is kept locally under "fcmtoken"; the sign-in below is what passes it to the
        // server.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-7f3a");
        assertEquals("token-7f3a", Tools.retrieveString(RuntimeEnvironment.getApplication(), "fcmtoken"));

        Tools.saveString(RuntimeEnvironment.getApplication(), "server_address", "demo");
        LoginActivity login = launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.edit_text_email_address)).setText("kestrel");
        ((EditText) login.findViewById(R.id.edit_text_password)).setText("Kestrel#1");
        login.findViewById(R.id.button_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // server lists the device tokens it has been sent.
        assertTrue(server.deviceTokens().contains("token-7f3a"));
    }
}
