/*
 * Covers the push token sent to the server on each MainActivity start, and messages fed straight
 * into FirebaseMessagingService.onMessageReceived. The content intent of the resulting
 * notification is then replayed to start MainActivity. The title decides the screen: result titles
 * open bidding, transaction titles open the wallet, and any other or a null title opens home. A
 * message with no notification part shows nothing.
 */
package com.lorvono.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Fragment.BiddingFragment;
import com.lorvono.user.Fragment.HomeFragment;
import com.lorvono.user.Fragment.WalletFragment;
import com.lorvono.user.Utils.FirebaseMessagingService;
import com.lorvono.user.Utils.UserSessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;

/** The push token stored and sent on each main-screen start; push messages shown as notifications that open their screen. */
public class PushTest extends AppTest {

    @Test
    public void eachMainStartStoresAndSendsTheSamePushToken() {
        signIn("ravi");
        startMain();
        waitUntil(() -> server.fcmToken("ravi") != null);
        String token = server.fcmToken("ravi");
        assertEquals(token, sessionPushToken());

        // Clearing the server's copy makes the second start prove the token is sent again; the
        // asserts then show it is the same token and the session still holds it.
        server.member("ravi").fcm_token = null;
        startMain();
        waitUntil(() -> server.fcmToken("ravi") != null);
        assertEquals(token, server.fcmToken("ravi"));
        assertEquals(token, sessionPushToken());
    }

    /** A result message carries "gotobiding", which MainActivity reads to open the bidding screen. */
    @Test
    public void resultMessageOpensTheBiddingScreen() {
        assertTrue(screenOpenedBy("Result Day Star") instanceof BiddingFragment);
    }

    @Test
    public void transactionMessageOpensTheWallet() {
        assertTrue(screenOpenedBy("Transaction approved") instanceof WalletFragment);
    }

    /** While an earlier message's notification is pending, a new one opens its own screen. */
    @Test
    public void aLaterMessageOpensItsOwnScreen() {
        // Because screenOpenedBy still expects exactly one notification, the later message's
        // notification takes the place of this one, and its tap must lead to the wallet, not
        // bidding.
        receive(new RemoteMessage("server", Collections.<String, String>emptyMap(), "Result Day Star", "Tap to see"));
        assertTrue(screenOpenedBy("Transaction credited") instanceof WalletFragment);
    }

    @Test
    public void otherMessageOpensHome() {
        assertTrue(screenOpenedBy("Holiday notice") instanceof HomeFragment);
    }

    @Test
    public void untitledMessageOpensHome() {
        assertTrue(screenOpenedBy(null) instanceof HomeFragment);
    }

    @Test
    public void dataOnlyMessageShowsNothing() {
        // Only a data map with no title or body, so no notification may be posted.
        receive(new RemoteMessage("server", Collections.singletonMap("type", "result"), null, null));
        assertTrue(notifications().isEmpty());
    }

    /** Delivers a message with this title, as the push service would, and opens its notification. */
    private Fragment screenOpenedBy(String title) {
        signIn("ravi");
        receive(new RemoteMessage("server", Collections.<String, String>emptyMap(), title, "Tap to see"));
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals(title, shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The saved intent is what the notification's PendingIntent would deliver; starting
        // MainActivity with it replays the user's tap.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertNotNull(tap);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        settle();
        return shown(main);
    }

    private void receive(RemoteMessage message) {
        // A fresh service instance per message, built through Robolectric so it has a context
        // before onMessageReceived runs.
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onMessageReceived(message);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private String sessionPushToken() {
        // Reads the preferences file directly under the session manager's key, so the check does
        // not go through UserSessionManager's own getters.
        return app.getSharedPreferences("com.vncommunication.shoppis9", Context.MODE_PRIVATE).getString(UserSessionManager.KEY_FCM_TOKEN, null);
    }
}
