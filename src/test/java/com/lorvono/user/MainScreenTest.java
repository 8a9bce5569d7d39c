/*
 * Checks MainActivity after a saved login. It shows the member's name, balance, notification badge
 * and a ticking clock. The forum drawer item follows the "forum" setting, and failed calls leave
 * the screen open. Each drawer and footer item must replace the shown fragment with a new one of
 * the expected class, and must pass the expected "VIEW" argument where one is given.
 */
package com.lorvono.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Fragment.AllTransactionListFragment;
import com.lorvono.user.Fragment.BiddingFragment;
import com.lorvono.user.Fragment.DollarFragment;
import com.lorvono.user.Fragment.ForumFragment;
import com.lorvono.user.Fragment.HomeFragment;
import com.lorvono.user.Fragment.MarketCharts_Fragment;
import com.lorvono.user.Fragment.NotificationFragment;
import com.lorvono.user.Fragment.ProfileFragment;
import com.lorvono.user.Fragment.WalletFragment;
import com.lorvono.user.Fragment.WalletRechargeFragement;
import com.lorvono.user.Utils.UserSessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The main screen's name, balance, badge, clock, forum item by setting, and every drawer and footer item. */
public class MainScreenTest extends AppTest {

    /** Opens the main screen the way the app does after a saved login: the splash loads the settings, then MainActivity. */
    private MainActivity openMain() {
        signIn("ravi");
        MainActivity main = next(launch());
        // Both conditions must hold, because the balance and the badge come from separate calls
        // that can finish in either order.
        waitUntil(() -> "1000".equals(text(main, R.id.bala_txt)) && main.findViewById(R.id.notif_count).getVisibility() == View.VISIBLE);
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheMembersNameBalanceBadgeAndClock() {
        // One added notification plus the member's existing one gives the badge count "2" asserted
        // below.
        server.notify("ravi", "Result", "Day Star result");
        MainActivity main = openMain();
        assertEquals("Ravi Kumar", text(main, R.id.title_txt));
        assertEquals("Ravi Kumar", text(main, R.id.nav_title_txt));
        assertEquals("1000", text(main, R.id.drawer_bal));
        assertEquals("1000", new UserSessionManager(app).getBalance().get("balance"));
        assertEquals("2", text(main, R.id.notif_count));
        assertTrue(shown(main) instanceof HomeFragment);

        String clock = text(main, R.id.time_txt);
        // A 12-hour clock with seconds: "09:05:07 PM" matches, while "00:05:07 PM" or a
        // single-digit hour does not. The clock text doubles as the failure message.
        assertTrue(clock, clock.matches("(0[1-9]|1[0-2]):[0-5]\\d:[0-5]\\d [AP]M"));
        assertEquals(clock, text(main, R.id.nav_time_txt));
        // Waiting for the text to change proves the clock keeps updating rather than being set
        // once.
        waitUntil(() -> !text(main, R.id.time_txt).equals(clock));
    }

    @Test
    public void theClockStopsWhenTheScreenIsDestroyed() {
        signIn("ravi");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        screen.pause().stop().destroy();
        TextView clock = screen.get().findViewById(R.id.time_txt);
        // The text is blanked after destroy, so any later tick would overwrite it; five settles
        // give such a tick time to run.
        clock.setText("");
        for (int i = 0; i < 5; i++) settle();
        assertEquals("", clock.getText().toString());
    }

    @Test
    public void refusedBalanceNotificationAndTokenCallsLeaveTheScreen() {
        signIn("ravi");
        server.refuse("balance", 500);
        server.refuse("notification", 500);
        // All three start-up calls fail together, and the name must still show from the saved
        // session.
        server.refuse("fcm/update", 500);
        MainActivity main = startMain();
        settle();
        assertFalse(main.isFinishing());
        assertEquals("Ravi Kumar", text(main, R.id.title_txt));
    }

    @Test
    public void theForumItemFollowsTheForumSetting() {
        assertEquals(View.VISIBLE, openMain().findViewById(R.id.nav_forum_layout).getVisibility());
        server.setSetting("forum", "off");
        // The second openMain runs the splash again, so the changed "forum" setting is reloaded
        // before the drawer is built.
        assertEquals(View.GONE, openMain().findViewById(R.id.nav_forum_layout).getVisibility());
    }

    @Test
    public void everyDrawerAndFooterItemOpensItsScreen() {
        MainActivity main = openMain();
        // Each row holds the view to click, the fragment class expected, and the "VIEW" argument
        // expected, or null when it is not checked.
        Object[][] items = {
                {R.id.nav_biddingTime_layout, BiddingFragment.class, null},
                {R.id.nav_datashborad, HomeFragment.class, null},
                {R.id.nav_transact_layout, AllTransactionListFragment.class, "all"},
                {R.id.nav_bittingRecoreds_layout, AllTransactionListFragment.class, "bet"},
                {R.id.nav_winningRe_layout, AllTransactionListFragment.class, "win"},
                {R.id.nav_wallet_layout, WalletFragment.class, null},
                {R.id.nav_purchase_layout, WalletRechargeFragement.class, null},
                {R.id.nav_profile_layout, ProfileFragment.class, null},
                {R.id.nav_market_layout, MarketCharts_Fragment.class, null},
                {R.id.nav_forum_layout, ForumFragment.class, null},
                {R.id.top_wallet_layotu, WalletFragment.class, null},
                {R.id.home_txt, HomeFragment.class, null},
                {R.id.dollar_img, DollarFragment.class, null},
                {R.id.bidding_layout, BiddingFragment.class, null},
                {R.id.notification_img, NotificationFragment.class, null},
                {R.id.profile_txt, ProfileFragment.class, null},
        };
        for (Object[] item : items) {
            Fragment before = shown(main);
            main.findViewById((Integer) item[0]).performClick();
            settle();
            Fragment now = shown(main);
            String name = main.getResources().getResourceEntryName((Integer) item[0]);
            // Fragment equality is identity, so each click must put in a new fragment instance.
            // This holds even when the class repeats, as with the two WalletFragment items.
            assertNotEquals(name, before, now);
            assertEquals(name, item[1], now.getClass());
            // The three transaction items share one fragment class and differ only in this
            // argument: "all", "bet" or "win".
            if (item[2] != null) assertEquals(name, item[2], now.getArguments().getString("VIEW"));
        }
    }
}
