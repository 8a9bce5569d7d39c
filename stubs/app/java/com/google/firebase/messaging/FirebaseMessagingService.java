package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's FirebaseMessagingService (the push service and its servers cannot be
 * had here): a plain Service whose callbacks do nothing. Whoever delivers a message (in tests,
 * the test) calls onMessageReceived or onNewToken on the app's subclass.
 */
public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
