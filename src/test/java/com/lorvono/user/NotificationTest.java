/*
 * Opens the notifications from the footer after adding one notification to the member's existing
 * one. The badge reads "2", and the list must show both rows with the newest first. Clear all
 * empties the list, shows the empty text and hides the badge. A later refresh brings back new
 * entries, and refused calls stop the spinner and keep the list and badge as they were.
 */
package com.lorvono.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Fragment.NotificationFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


/** NotificationFragment lists the member's notifications; clear all empties them and hides the badge. */
@Config(qualifiers = AppTest.TALL_PHONE)
public class NotificationTest extends AppTest {

    /**
     * Set by notifications(), so each test shares the activity that helper started.
     */
    private MainActivity main;

    /** Two notifications, the badge counted, then the footer's notifications once listed. */
    private Fragment notifications() {
        signIn("ravi");
        server.notify("ravi", "Transaction", "Your request of 200 points is completed");
        main = startMain();
        // The badge is a static view on MainActivity, so it is read through the class rather than
        // through the activity.
        waitUntil(() -> MainActivity.notif_count.getVisibility() == View.VISIBLE);
        assertEquals("2", MainActivity.notif_count.getText().toString());
        main.findViewById(R.id.notification_img).performClick();
        // Both conditions are needed: the fragment appears before its list call has filled the two
        // rows.
        waitUntil(() -> shown(main) instanceof NotificationFragment && list(shown(main)).getChildCount() == 2);
        return shown(main);
    }

    private static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.notification_rV);
    }

    private static SwipeRefreshLayout swipe(Fragment f) {
        return f.getView().findViewById(R.id.mSwipeRefreshLayout);
    }

    @Test
    public void aRefreshAfterClearingShowsTheNewNotifications() {
        Fragment f = notifications();
        f.getView().findViewById(R.id.btn_clear).performClick();
        // The empty-list text becoming visible marks that the clear call has finished.
        waitUntil(() -> f.getView().findViewById(R.id.nodatafound_txt).getVisibility() == View.VISIBLE);
        server.notify("ravi", "Result", "Day Star result");
        pull(swipe(f));
        // The list must become visible again and hold only the new entry, since the cleared ones
        // must not return.
        waitUntil(() -> list(f).getVisibility() == View.VISIBLE && list(f).getChildCount() == 1);
        assertEquals(View.GONE, f.getView().findViewById(R.id.nodatafound_txt).getVisibility());
        assertTrue(texts(list(f)).contains("Day Star result"));
    }

    @Test
    public void refusedCallsStopTheSpinnerAndKeepTheList() {
        Fragment f = notifications();
        server.refuse("notification", 500);
        server.refuse("notification/clear", 500);
        pull(swipe(f));
        // The spinner stopping together with a toast shows that the failed refresh ended its
        // refreshing state.
        waitUntil(() -> !swipe(f).isRefreshing() && ShadowToast.getLatestToast() != null);
        assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast());
        f.getView().findViewById(R.id.btn_clear).performClick();
        settle();
        // The refused clear must leave both rows in place and the badge still visible.
        assertEquals(2, list(f).getChildCount());
        assertEquals(View.VISIBLE, MainActivity.notif_count.getVisibility());
    }

    @Test
    public void theNotificationsAreListedNewestFirst() {
        String rows = texts(list(notifications()));
        // The newer transaction message must come before the older welcome message in the joined
        // row texts. The joined text doubles as the failure message.
        assertTrue(rows, rows.indexOf("Your request of 200 points is completed") < rows.indexOf("Welcome, your wallet is ready."));
        assertTrue(rows, rows.contains("Transaction") && rows.contains("Welcome"));
    }

    @Test
    public void clearAllEmptiesTheListAndHidesTheBadge() {
        Fragment f = notifications();
        f.getView().findViewById(R.id.btn_clear).performClick();
        waitUntil(() -> f.getView().findViewById(R.id.nodatafound_txt).getVisibility() == View.VISIBLE);
        assertEquals("Notifications cleared", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list(f).getVisibility());
        assertEquals(View.GONE, MainActivity.notif_count.getVisibility());
        // The server's own list being empty shows that the clear reached the server, not just the
        // screen.
        assertTrue(server.notifications("ravi").isEmpty());
    }
}
