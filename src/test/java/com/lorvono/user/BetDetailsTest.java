/*
 * Runs the wallet's betting records through the app against the test server. Bets are posted
 * straight to the server with AppTest's postBets, then the main screen opens, the wallet's records
 * tile is tapped and the first record's row opens its details screen. details also waits for both
 * bet rows to be bound. detailsOf returns as soon as the details fragment shows, so it also serves
 * the cases where no rows ever arrive. row flattens one bet row into a string, so an assertion
 * compares a whole row, including whether its win amount is visible.
 */
package com.lorvono.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Fragment.AllTransactionListDescriptionFragment;
import com.lorvono.user.Fragment.AllTransactionListFragment;
import com.lorvono.user.Fragment.WalletFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/**
 * A row of the betting records opens AllTransactionListDescriptionFragment with that
 * submission's bets (number, points, status) and, once the result is declared, the win amount.
 */
@Config(qualifiers = AppTest.TALL_PHONE)
public class BetDetailsTest extends AppTest {

    /** Places single-digit bets (5 for 10 points, 7 for 20) on today's open "Day Star" as the app posts them. */
    private void placeBets() {
        // Two bets in the JSON shape the app posts. Together they make the record's total 10 + 20
        // = 30 points, and they give the details screen exactly two rows, which details waits for.
        String bets = "[{\"number\":\"5\",\"points\":\"10\"},{\"number\":\"7\",\"points\":\"20\"}]";
        assertEquals("true", postBets(bets).get("success").getAsString());
    }

    /** Betting records → the first row → its details, once they are in. */
    private Fragment details(MainActivity main) {
        openTile(main, R.id.top_wallet_layotu, WalletFragment.class, R.id.bittinghistory_layout);
        // The fragment swap and the records list both depend on server answers, so each step waits
        // rather than reading the views at once.
        waitUntil(() -> shown(main) instanceof AllTransactionListFragment);
        RecyclerView records = shown(main).getView().findViewById(R.id.transaction_rV);
        // Exactly one record, because the test placed a single submission.
        waitUntil(() -> records.getChildCount() == 1);
        records.getChildAt(0).findViewById(R.id.small_layout).performClick();
        waitUntil(() -> shown(main) instanceof AllTransactionListDescriptionFragment);
        RecyclerView bets = shown(main).getView().findViewById(R.id.transaction_rV);
        // One row per bet in placeBets; reading before both are bound would see a partial list.
        waitUntil(() -> bets.getChildCount() == 2);
        return shown(main);
    }

    /** A bet row as "number points status win", the win left out while hidden. */
    private static String row(Fragment details, int i) {
        // getChildAt takes the index of a laid-out child, not an adapter position. Both rows are
        // laid out on the tall screen this class is configured with.
        View row = ((RecyclerView) details.getView().findViewById(R.id.transaction_rV)).getChildAt(i);
        TextView win = row.findViewById(R.id.winPoint_txt);
        // The win text is appended only while visible, so a pending or lost bet gives three
        // fields, such as "5 10 pending", and a win gives four.
        return ((TextView) row.findViewById(R.id.playedDigit_txt)).getText() + " " + ((TextView) row.findViewById(R.id.points_txt)).getText()
                + " " + ((TextView) row.findViewById(R.id.status_txt)).getText() + (win.getVisibility() == View.VISIBLE ? " " + win.getText() : "");
    }

    @Test
    public void aBetRecordShowsItsPendingBets() {
        signIn("ravi");
        placeBets();
        Fragment details = details(startMain());
        // The screen's game name must equal the particulars the server recorded for the member's
        // first ledger entry.
        assertEquals(server.ledger("ravi").get(0).particulars, text(details, R.id.gameName_txt));
        // The record's total is the two stakes, 10 + 20, shown as a debit.
        assertEquals("-30", text(details, R.id.points_txt));
        assertEquals("Ravi Kumar", text(details, R.id.userName_txt));
        assertEquals("5 10 pending", row(details, 0));
        assertEquals("7 20 pending", row(details, 1));
    }

    @Test
    public void aDeclaredResultShowsTheWinAmount() {
        signIn("ravi");
        placeBets();
        // The result is declared before the main screen starts, so the details load with the bets
        // already settled.
        server.declareResult(1, LocalDate.now().toString(), "140", null);
        Fragment details = details(startMain());
        // With this result the bet on 5 shows as a win with its amount visible, while the bet on 7
        // shows as lost with no amount.
        assertEquals("5 10 win 95", row(details, 0));
        assertEquals("7 20 lost", row(details, 1));
    }

    /** The records tile's first row → its details screen. */
    private Fragment detailsOf(MainActivity main, int tile) {
        openTile(main, R.id.top_wallet_layotu, WalletFragment.class, tile);
        waitUntil(() -> shown(main) instanceof AllTransactionListFragment);
        RecyclerView records = shown(main).getView().findViewById(R.id.transaction_rV);
        waitUntil(() -> records.getChildCount() == 1);
        records.getChildAt(0).findViewById(R.id.small_layout).performClick();
        waitUntil(() -> shown(main) instanceof AllTransactionListDescriptionFragment);
        return shown(main);
    }

    /** The bet and the win details refused (token no longer valid, server error): the screen stays and the user is told. */
    @Test
    public void refusedBetOrWinDetailsAreReportedAndTheScreenStays() {
        signIn("ravi");
        placeBets();
        server.declareResult(1, LocalDate.now().toString(), "140", null);
        // Bet details are refused with 401 and win details with 500; both must end in the same
        // generic toast.
        server.refuse("betting-description", 401);
        server.refuse("winning-description", 500);
        // The same flow runs once through each records tile, each time on a fresh MainActivity.
        for (int tile : new int[]{R.id.bittinghistory_layout, R.id.winningRec_layout}) {
            // Clears the toast record so that the wait below can only be met by a toast from this
            // pass.
            ShadowToast.reset();
            MainActivity main = startMain();
            Fragment details = detailsOf(main, tile);
            waitUntil(() -> "Something went wrong, please try again".equals(ShadowToast.getTextOfLatestToast()));
            // The same fragment is still shown, so a refusal does not navigate away.
            assertEquals(details, shown(main));
        }
    }

    /** Thirty single-digit bets, those on 5 the only wins: scrolled into row holders that lost bets used, the wins still show. */
    @Test
    public void aWinScrolledIntoAReusedRowShowsItsAmount() {
        signIn("ravi");
        StringBuilder bets = new StringBuilder();
        // Builds 30 bets on digits 0 to 9, three times over, so three of them are on 5 (for
        // example, d = 15 gives "5").
        for (int d = 0; d < 30; d++) bets.append(d == 0 ? "[" : ",").append("{\"number\":\"").append(d % 10).append("\",\"points\":\"10\"}");
        assertEquals("true", postBets(bets + "]").get("success").getAsString());
        server.declareResult(1, LocalDate.now().toString(), "140", null);
        RecyclerView rows = detailsOf(startMain(), R.id.bittinghistory_layout).getView().findViewById(R.id.transaction_rV);
        waitUntil(() -> rows.getChildCount() > 0);
        int fives = 0;
        // Scrolls 20 pixels at a time until the list can go no further. The cap of 200 steps keeps
        // the loop finite if scrolling never ends.
        for (int step = 0; step < 200 && rows.canScrollVertically(1); step++) {
            rows.scrollBy(0, 20);
            // Every laid-out row is checked after each step, so fives counts sightings of rows on
            // 5, not distinct bets.
            for (int c = 0; c < rows.getChildCount(); c++) {
                if (text(rows.getChildAt(c), R.id.playedDigit_txt).equals("5")) {
                    fives++;
                    // A holder last bound to a lost bet, with its win hidden, must make the win
                    // visible again when it is rebound for a 5.
                    assertEquals(View.VISIBLE, rows.getChildAt(c).findViewById(R.id.winPoint_txt).getVisibility());
                    assertEquals("95", text(rows.getChildAt(c), R.id.winPoint_txt));
                }
            }
        }
        // Without this check, a run that never saw a row on 5 would pass without testing anything.
        assertTrue(fives > 0);
    }
}
