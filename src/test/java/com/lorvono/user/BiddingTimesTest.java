/*
 * Opens the bidding screen from the footer of a signed-in main screen and checks each market's
 * times, results and live countdowns. Countdowns are checked by walking the main looper's message
 * queue through reflection and counting messages whose callback class name contains
 * "BiddingAdapter". That count is compared with running, the number of countdown fields not yet
 * reading "EXPIRED", so equality means each live countdown has exactly one tick waiting. Time
 * moves only through the main looper's idleFor, and settle follows each advance before any view is
 * read.
 */
package com.lorvono.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Fragment.BiddingFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;

/** BiddingFragment lists each market's bid times, today's result or "COMING SOON", and live countdowns. */
@Config(qualifiers = "h1000dp")
public class BiddingTimesTest extends AppTest {

    /**
     * Set by openBidding; the tests use it to reach the swipe layout and the footer items.
     */
    private MainActivity main;

    /** Footer bidding icon → the bidding screen with its three market rows. */
    private RecyclerView openBidding() {
        signIn("ravi");
        main = startMain();
        main.findViewById(R.id.bidding_layout).performClick();
        // Waits for the fragment and for all three rows. getChildCount counts only laid-out rows,
        // which the h1000dp height lets all three be.
        waitUntil(() -> shown(main) instanceof BiddingFragment
                && ((RecyclerView) main.findViewById(R.id.recyclerView)).getChildCount() == 3);
        return main.findViewById(R.id.recyclerView);
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** The countdowns waiting on the main looper: the runnables posted by BiddingFragment's adapter. */
    private static int pendingCountdowns() {
        int n = 0;
        // mMessages heads the queue's linked list of Message objects, and next links each one to
        // the following. Reading these fields counts the pending messages without running them.
        Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; m != null; m = ReflectionHelpers.getField(m, "next")) {
            // Only callbacks from the bidding adapter are counted, so other work waiting on the
            // main thread does not affect the comparison.
            if (m.getCallback() != null && m.getCallback().getClass().getName().contains("BiddingAdapter")) n++;
        }
        return n;
    }

    @Test
    public void showsEachMarketsBidTimesAndTodaysResultOrComingSoon() {
        awayFromMidnight();
        String today = LocalDate.now().toString();
        // Results are declared for markets 1 and 2 only. Market 3 gets none and so must show
        // "COMING SOON".
        server.declareResult(1, today, "123", null);
        server.declareResult(2, today, "140", "237");
        RecyclerView list = openBidding();

        assertEquals("Day Star", text(list, 0, R.id.game_name));
        assertEquals("11:59 PM", text(list, 0, R.id.tv_obt));
        assertEquals("11:59 PM", text(list, 0, R.id.tv_cbt));
        // The trailing space is part of the text shown when no close result is given (the null
        // above).
        assertEquals("123-6 ", text(list, 0, R.id.tv_finalresut));
        assertEquals("Noon Star", text(list, 1, R.id.game_name));
        assertEquals("12:00 AM", text(list, 1, R.id.tv_obt));
        assertEquals("140-5 2-237", text(list, 1, R.id.tv_finalresut));
        assertEquals("Dawn Star", text(list, 2, R.id.game_name));
        assertEquals("COMING SOON", text(list, 2, R.id.tv_finalresut));
    }

    /**
     * Dawn Star's bid times (00:00:01, 00:00:02) are past and Day Star's (23:59:58, 23:59:59) to come.
     * Each tick rebinds every row; a side that reads "EXPIRED" must start no new countdown, so the
     * countdowns waiting are the ones still running and do not grow from tick to tick.
     */
    @Test
    public void countdownsRunUntilExpiredWithOneHandlerEach() {
        awayFromMidnight();
        RecyclerView list = openBidding();
        for (int tick = 0; tick < 4; tick++) {
            // Advances the main looper by one second, which runs every countdown tick that falls
            // due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
            // Checked on every tick: if an "EXPIRED" side kept posting, the pending count would
            // exceed running and grow from tick to tick.
            assertEquals("tick " + tick, running(list), pendingCountdowns());
        }
        assertEquals("EXPIRED", text(list, 2, R.id.tv_remianing));
        assertEquals("EXPIRED", text(list, 2, R.id.tv_close_expired));
        // The still-open side must read as a days-hours-minutes-seconds countdown; the text itself
        // is the failure message.
        assertTrue(text(list, 0, R.id.tv_close_expired), text(list, 0, R.id.tv_close_expired).matches("0D :  \\d\\dH : \\d\\dM : \\d\\ds left"));
    }

    /** The countdowns of the three rows that do not read "EXPIRED" yet. */
    private static int running(RecyclerView list) {
        int running = 0;
        for (int row = 0; row < 3; row++) {
            for (int id : new int[]{R.id.tv_remianing, R.id.tv_close_expired}) {
                // Each row has an open and a close countdown field, so the result ranges from 0 to
                // 6.
                if (!text(list, row, id).equals("EXPIRED")) running++;
            }
        }
        return running;
    }

    /**
     * A refresh half a second into a tick binds the rows at another moment: each countdown still has
     * one tick waiting, not one per moment it was bound at; leaving the screen drops them all.
     */
    @Test
    public void aRefreshKeepsOneTickPerCountdownAndLeavingDropsThem() {
        awayFromMidnight();
        RecyclerView list = openBidding();
        RecyclerView.Adapter<?> first = list.getAdapter();
        // Half a second in, so the refresh binds the rows off the one-second rhythm of the first
        // binding.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        pull(main.findViewById(R.id.mSwipeRefreshLayout));
        // A refresh installs a new adapter; a different instance shows that the reload has
        // finished.
        waitUntil(() -> list.getAdapter() != first);
        settle();
        for (int tick = 0; tick < 3; tick++) {
            // Half-second steps land on both the old and the new tick moments, so a tick left over
            // from the first binding would appear as an extra pending message.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            settle();
            assertEquals("tick " + tick, running(list), pendingCountdowns());
        }
        // Leaves the bidding screen through another item of the main screen.
        main.findViewById(R.id.dollar_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, no bidding callbacks may remain: the countdowns of the left screen are
        // removed, not left to run out.
        assertEquals(0, pendingCountdowns());
    }

    /** The times refused (token no longer valid) on a refresh: the rows stay, the spinner stops, the user is told. */
    @Test
    public void aRefusedRefreshKeepsTheRowsAndSaysSo() {
        RecyclerView list = openBidding();
        // Refused only after the first load, so the three rows are already on screen when the
        // refresh fails.
        server.refuse("bidding-times", 401);
        SwipeRefreshLayout swipe = main.findViewById(R.id.mSwipeRefreshLayout);
        pull(swipe);
        waitUntil(() -> "Something went wrong, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!swipe.isRefreshing());
        assertEquals(3, list.getChildCount());
    }
}
