/*
 * Receives Firebase Cloud Messaging callbacks: new registration tokens are saved to the private
 * "MGames" preferences file under "fcmToken", and messages with a notification part become a local
 * system notification. onMessageReceived logs the message and the NOTIFICATION_ENABLED value from
 * that file, then hands title and body to sendNotification. sendNotification picks MainActivity
 * extras from the title, wraps the intent in a PendingIntent, makes sure the channel exists on
 * Android 8.0 and later, and posts under a fixed id.
 */
package com.lorvono.user.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    private String TAG = "Firebase Messaging";
    private int notificationId = 0;
    private int count = 0;
    SharedPreferences preference;
    SharedPreferences.Editor user_editor;
    String NOTIFICATION_ENABLED = "NOTIFICATION_ENABLED";
    PendingIntent pendingIntent = null;
    /**
     * Preferences file shared by onNewToken and onMessageReceived; it is not UserSessionManager's
     * file, so UserSessionManager.getToken does not see the token written here.
     */
    String SHARED_PREF = "MGames";

    /**
     * Firebase calls this when a registration token is issued or replaced; apply updates memory at
     * once and disk later, overwriting any earlier token.
     */
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("newToken", token);
        preference = getSharedPreferences(SHARED_PREF, MODE_PRIVATE);
        user_editor = preference.edit();
        user_editor.putString("fcmToken", token);
        user_editor.apply();
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("remoteMessage", "" + remoteMessage);
        Log.e(TAG, "From: " + remoteMessage.getFrom());
        Log.e(TAG, "remotemessage: " + remoteMessage.toString());
        preference = getSharedPreferences(SHARED_PREF, MODE_PRIVATE);
        Log.e(TAG, "noti_value: " + preference.getBoolean(NOTIFICATION_ENABLED, true));

        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Data-only messages have no notification part, so they are only logged above and show
        // nothing; for notification messages Firebase calls this method only while the app is in
        // the foreground.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }

    private void sendNotification(String title, String messageBody) {
        Log.e(TAG, "sendnotifi" + title + "  body" + messageBody);
        Intent intent;

        // The checks are case-sensitive and run in order, so a title containing both "Result" and
        // "Transaction" opens bidding. A message without a title opens home.
        if (title != null && title.contains("Result")) {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("value", "gotobiding");

        } else if (title != null && (title.contains("Transaction") || title.contains("wining"))) {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("VIEW", "notifiTrasaction");
            intent.putExtra("type", "all");
        } else {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("value", "noting");
        }
        // If MainActivity is already in the task, the activities above it are closed and it
        // receives this intent with the new extras.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT means this PendingIntent can be sent only once; FLAG_UPDATE_CURRENT puts this
        // message's extras in place of a pending earlier one's.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        // The builder and the channel created below use this same id; on Android 8.0 and later a
        // notification posted to a channel id that does not exist is not shown.
        String string = getString(R.string.default_notification_channel_id);
        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder contentIntent = new NotificationCompat.Builder(this, string)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(
                NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating a channel whose id already exists keeps the
        // existing one, so repeating this per message adds no channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(string, "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Every notification uses id 0, so a new message replaces the one still on screen instead
        // of stacking.
        notificationManager.notify(0, contentIntent.build());
    }
}
