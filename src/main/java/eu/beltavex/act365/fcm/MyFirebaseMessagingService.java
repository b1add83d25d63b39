/*
 * Turns Firebase Cloud Messaging data messages into a tappable notification and stores refreshed
 * tokens. onMessageReceived hands each message to handleDataMessage, which reads "siteId" and
 * "message" from the payload and passes them, with the app name as title, to sendNotification. The
 * notification opens MenuActivity for a remembered or logged-in user and LoginActivity otherwise.
 * Every notification uses id 0, so a new alert replaces the one already shown. onNewToken saves
 * each new token under the "fcmtoken" key through Tools.saveString.
 */
package eu.beltavex.act365.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import eu.beltavex.act365.R;
import eu.beltavex.act365.ui.activities.LoginActivity;
import eu.beltavex.act365.ui.activities.MenuActivity;
import eu.beltavex.act365.utils.Globals;
import eu.beltavex.act365.utils.Tools;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String CHANNEL_NAME="MESSAGE";
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        handleDataMessage(remoteMessage);
    }
    private void handleDataMessage(RemoteMessage remoteMessage) {
        Log.d("FCM MESSAGE RECEIVED", "FCM Message");

        Map<String, String> json  = remoteMessage.getData();

        // siteId stays a string here, and sendNotification parses it with Integer.parseInt. The
        // payload is expected to carry a decimal siteId, because a missing or non-numeric value
        // makes that parse throw.
        String siteId = json.get("siteId");
        String alertMsg = json.get("message");

        sendNotification(getString(R.string.Act365),alertMsg,siteId);

    }


    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageTitle, String messageBody, String siteId) {
        Log.d("FCM SEND", "FCM Message Send");
        Intent intent;
        // A saved "remember" flag or a live session sends the tap straight to the menu. Without
        // either, it goes to the login screen first.
        if (Tools.retrieveBoolean(this, "remember") || Globals.loggedIn){
            intent = new Intent(this, MenuActivity.class);
        } else{
            intent = new Intent(this, LoginActivity.class);
        }
        // Only a non-negative id attaches extras. "12" adds siteId 12 and the message text, while
        // "-1" leaves the intent without either extra.
        if (Integer.parseInt(siteId) >-1){
            intent.putExtra("siteId",Integer.parseInt(siteId));
            intent.putExtra("message",messageBody);
        }
        // Together these flags reuse a running instance of the target activity and clear anything
        // stacked above it, instead of opening another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 is shared by every notification, so the previous PendingIntent is
        // cancelled and this one carries the new alert's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        String channelId = getString(R.string.default_notification_channel_id);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d("FCM SEND", "Creating Channel");
            // Creating a channel whose id already exists is allowed, so this step can run on every
            // notification.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }


    @Override
    public void onNewToken(String token) {
        Log.d("FireBaseMessService", "FCM Refreshed token received");

        // The token is only stored locally here; whatever reads "fcmtoken" later picks up the
        // newest value.
        Tools.saveString(getApplicationContext(), "fcmtoken", token);
    }


}
