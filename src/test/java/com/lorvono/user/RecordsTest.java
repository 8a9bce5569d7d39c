/*
 * Drives AllTransactionListFragment against the stub server's ledger, reached from the wallet's
 * tiles with VIEW "all", "bet" or "win". Bets are posted straight to the server through placeBet
 * before MainActivity starts, so each screen loads a known ledger. The member starts at 1000
 * points and a page holds 10 rows. Rows are checked both by adapter count and by laid-out
 * children, which is why the tall phone qualifier is used. Results declared for game 1 settle
 * bets, and refusals set on the server check that failing calls leave the screen in place.
 */
package com.lorvono.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Fragment.AllTransactionListDescriptionFragment;
import com.lorvono.user.Fragment.AllTransactionListFragment;
import com.lorvono.user.Fragment.WalletFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;

import stub.backend.State.Entry;

/**
 * The ledger in AllTransactionListFragment with VIEW "all", "bet" and "win": its rows, a
 * picked date, the search, refresh and paging.
 * A record's delete icon cancels the bet and returns its stake; a row found by the search
 * is the one cancelled or opened.
 * A phone-sized screen, so that several rows show at once.
 */
@Config(qualifiers = AppTest.TALL_PHONE)
public class RecordsTest extends AppTest {

    /** Places a single-digit bet on today's open "Day Star" as the app posts it; returns its ledger id. */
    private int placeBet(String number, int points) {
        // Builds the JSON array by hand with points as a string, e.g. number "5" and points 10
        // give [{"number":"5","points":"10"}].
        String bets = "[{\"number\":\"" + number + "\",\"points\":\"" + points + "\"}]";
        // The reply's data.transaction_id is the ledger row id, which
        // bettingRecordsKeepOnlyThePickedDate uses to find and backdate one row.
        return postBets(bets).getAsJsonObject("data").get("transaction_id").getAsInt();
    }

    /** Opens the wallet and the records tile; returns the records screen once its first page is in. */
    private AllTransactionListFragment records(MainActivity main, int tile) {
        openTile(main, R.id.top_wallet_layotu, WalletFragment.class, tile);
        waitUntil(() -> shown(main) instanceof AllTransactionListFragment);
        // Settling after the fragment shows lets the first page's rows be bound, so callers can
        // read children at once.
        settle();
        return (AllTransactionListFragment) shown(main);
    }

    private static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.transaction_rV);
    }

    @Test
    public void allRecordsListEveryLedgerRowWithTheBalance() {
        signIn("ravi");
        placeBet("5", 10);
        // The declared result wins the digit-5 bet: 10 points at the Single Digit rate 9.5 give
        // the 95 win row, so the balance is 1000 − 10 + 95 = 1085.
        server.declareResult(1, LocalDate.now().toString(), "140", null);
        MainActivity main = startMain();
        AllTransactionListFragment f = records(main, R.id.transaction_layout);
        assertEquals("All Transactions", text(f, R.id.title_txt));
        assertEquals("1085", text(f, R.id.txtpointBal));
        assertEquals(2, list(f).getAdapter().getItemCount());
        String rows = texts(list(f));
        assertTrue(rows, rows.contains("-10") && rows.contains("95") && rows.contains("bet") && rows.contains("win"));
    }

    @Test
    public void winRecordsShowTodaysWinsAndOpenTheirWinningBets() {
        signIn("ravi");
        placeBet("5", 10);
        server.declareResult(1, LocalDate.now().toString(), "140", null);
        MainActivity main = startMain();
        AllTransactionListFragment f = records(main, R.id.winningRec_layout);
        assertEquals("Winning Records", text(f, R.id.title_txt));
        // The win view starts filtered to today in APP_DATE format, while the betting view starts
        // at "All Dates".
        assertEquals(LocalDate.now().format(APP_DATE), text(f, R.id.edt_selectdate));
        assertEquals(1, list(f).getAdapter().getItemCount());
        list(f).getChildAt(0).findViewById(R.id.small_layout).performClick();
        waitUntil(() -> shown(main) instanceof AllTransactionListDescriptionFragment);
        RecyclerView bets = shown(main).getView().findViewById(R.id.transaction_rV);
        waitUntil(() -> bets.getChildCount() == 1);
        assertEquals("Winning Records List", text(shown(main), R.id.title_txt));
        // The only winning bet shows digit 5 with 95 won points.
        assertEquals("5 95", text(bets.getChildAt(0), R.id.playedDigit_txt) + " " + text(bets.getChildAt(0), R.id.winPoint_txt));
    }

    @Test
    public void bettingRecordsKeepOnlyThePickedDate() {
        signIn("ravi");
        placeBet("5", 10);
        int old = placeBet("7", 20);
        LocalDate yesterday = LocalDate.now().minusDays(1);
        for (Entry e : server.ledger("ravi")) {
            // created_at begins with the 10-character yyyy-MM-dd date, so substring(10) keeps the
            // time and only the date moves back a day.
            if (e.id == old) e.created_at = yesterday + e.created_at.substring(10);
        }
        MainActivity main = startMain();
        AllTransactionListFragment f = records(main, R.id.bittinghistory_layout);
        assertEquals("Betting Transactions", text(f, R.id.title_txt));
        assertEquals("All Dates", text(f, R.id.edt_selectdate));
        assertEquals(2, list(f).getAdapter().getItemCount());

        f.getView().findViewById(R.id.Date_layout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, hence the minus one.
        picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The field shows the picked date once the dialog's callback has run; settle then lets the
        // filtered reload finish before the count.
        waitUntil(() -> yesterday.format(APP_DATE).equals(text(f, R.id.edt_selectdate)));
        settle();
        assertEquals(1, list(f).getAdapter().getItemCount());
        assertTrue(texts(list(f)).contains("-20"));
    }

    @Test
    public void searchKeepsTheMatchingRowsAndClearingItBringsAllBack() {
        signIn("ravi");
        placeBet("5", 10);
        server.declareResult(1, LocalDate.now().toString(), "140", null);
        MainActivity main = startMain();
        AllTransactionListFragment f = records(main, R.id.transaction_layout);
        SearchView search = f.getView().findViewById(R.id.search_view);
        // The submitted query "win" must keep only the win row and drop the −10 bet; an empty
        // query, even unsubmitted, restores both rows.
        search.setQuery("win", true);
        waitUntil(() -> list(f).getAdapter().getItemCount() == 1);
        settle();
        String rows = texts(list(f));
        assertTrue(rows, rows.contains("95") && !rows.contains("-10"));
        search.setQuery("", false);
        waitUntil(() -> list(f).getAdapter().getItemCount() == 2);
    }

    @Test
    public void refreshButtonReloadsTheLedger() {
        signIn("ravi");
        placeBet("5", 10);
        MainActivity main = startMain();
        AllTransactionListFragment f = records(main, R.id.transaction_layout);
        assertEquals(1, list(f).getAdapter().getItemCount());
        placeBet("6", 30);
        f.getView().findViewById(R.id.btn_ref).performClick();
        waitUntil(() -> list(f).getAdapter().getItemCount() == 2);
        // Two bets of 10 and 30 leave 1000 − 40 = 960, shown after the reload.
        assertEquals("960", text(f, R.id.txtpointBal));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        signIn("ravi");
        // Twelve bets give one full page of 10 and two more on the next; the digits cycle 0 to 9.
        for (int i = 0; i < 12; i++) placeBet(String.valueOf(i % 10), 1);
        MainActivity main = startMain();
        AllTransactionListFragment f = records(main, R.id.transaction_layout);
        RecyclerView rv = list(f);
        // Each pass scrolls to the last row to ask for the next page; the cap of 20 passes makes a
        // stuck pager fail the assert instead of looping forever.
        for (int i = 0; i < 20 && rv.getAdapter().getItemCount() < 12; i++) {
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            settle();
        }
        assertEquals(12, rv.getAdapter().getItemCount());
    }

    @Test
    public void deletingABetRecordReturnsItsStake() {
        signIn("ravi");
        placeBet("5", 40);
        MainActivity main = startMain();
        AllTransactionListFragment f = records(main, R.id.bittinghistory_layout);
        // 40 staked from 1000 leaves 960 before the cancel.
        assertEquals(960, server.balance("ravi"), 0);
        list(f).getChildAt(0).findViewById(R.id.delete_btn).performClick();
        waitUntil(() -> server.balance("ravi") == 1000);
        waitUntil(() -> "40 points are returned to your wallet".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("cancelled", server.bets("ravi").get(0).status);
        // The cancelled bet's row leaves the betting list entirely.
        assertEquals(0, list(f).getAdapter().getItemCount());
    }

    @Test
    public void aSettledBetIsNotCancelled() {
        signIn("ravi");
        placeBet("5", 40);
        // Result "123" settles the bet as lost, so the cancel is refused and the stake stays
        // spent.
        server.declareResult(1, LocalDate.now().toString(), "123", null);
        MainActivity main = startMain();
        AllTransactionListFragment f = records(main, R.id.bittinghistory_layout);
        list(f).getChildAt(0).findViewById(R.id.delete_btn).performClick();
        waitUntil(() -> "This bet can no longer be cancelled".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(960, server.balance("ravi"), 0);
        assertEquals("lost", server.bets("ravi").get(0).status);
    }

    @Test
    public void aRowFoundBySearchIsTheOneCancelledOrOpened() {
        signIn("ravi");
        placeBet("7", 37);
        placeBet("3", 44);
        placeBet("5", 10);
        MainActivity main = startMain();
        AllTransactionListFragment f = records(main, R.id.bittinghistory_layout);
        SearchView search = f.getView().findViewById(R.id.search_view);
        // "-37" isolates the first bet's row. Cancelling must hit that bet, not whatever row sat
        // first unfiltered: 1000 − 37 − 44 − 10 = 909 rises to 946, while the 10-point bet stays
        // pending.
        search.setQuery("-37", true);
        waitUntil(() -> list(f).getAdapter().getItemCount() == 1);
        settle();
        list(f).getChildAt(0).findViewById(R.id.delete_btn).performClick();
        waitUntil(() -> server.balance("ravi") == 946);
        assertEquals("cancelled", server.bets("ravi").get(0).status);
        assertEquals("pending", server.bets("ravi").get(2).status);

        // The same holds for opening: the "-44" row must lead to the bet on digit 3.
        search.setQuery("-44", true);
        waitUntil(() -> list(f).getAdapter().getItemCount() == 1);
        settle();
        list(f).getChildAt(0).findViewById(R.id.small_layout).performClick();
        waitUntil(() -> shown(main) instanceof AllTransactionListDescriptionFragment);
        RecyclerView bets = shown(main).getView().findViewById(R.id.transaction_rV);
        waitUntil(() -> bets.getChildCount() == 1);
        assertEquals("3", text(bets.getChildAt(0), R.id.playedDigit_txt));
    }

    /** A cancel and then a pull-to-refresh refused (token no longer valid): the screen stays, the spinner stops, the cleared rows go and the user is told. */
    @Test
    public void aRefusedCancelOrRefreshLeavesTheScreenUpAndSaysSo() {
        signIn("ravi");
        placeBet("5", 40);
        placeBet("6", 10);
        MainActivity main = startMain();
        AllTransactionListFragment f = records(main, R.id.bittinghistory_layout);
        // With betting/delete refused no stake returns, so 1000 − 40 − 10 stays 950.
        server.refuse("betting/delete", 500);
        list(f).getChildAt(0).findViewById(R.id.delete_btn).performClick();
        settle();
        assertEquals(950, server.balance("ravi"), 0);
        server.refuse("transactions", 401);
        SwipeRefreshLayout swipe = f.getView().findViewById(R.id.mSwipeRefreshLayout);
        pull(swipe);
        waitUntil(() -> "Something went wrong, please try again".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertFalse(swipe.isRefreshing());
        // No children after the refused refresh, so the rows cleared for the reload are not put
        // back.
        assertEquals(0, list(f).getChildCount());
    }

    /** Scroll events at the end of the list while the next page loads ask for that page alone. */
    @Test
    public void scrollEventsWhileAPageLoadsAskForThatPageAlone() {
        signIn("ravi");
        for (int i = 0; i < 21; i++) placeBet(String.valueOf(i % 10), 1);
        MainActivity main = startMain();
        AllTransactionListFragment f = records(main, R.id.transaction_layout);
        RecyclerView rv = list(f);
        // 21 bets give a first page of 10 rows.
        assertEquals(10, rv.getAdapter().getItemCount());
        // Scrolled to the end first, then three scroll events there before page 2 can arrive.
        RecyclerView.OnScrollListener paging = ReflectionHelpers.getField(rv, "mScrollListener");
        // Detaching the paging listener during the jump to row 9 keeps that scroll from asking for
        // page 2 itself, so only the three manual onScrolled calls can.
        ReflectionHelpers.setField(rv, "mScrollListener", null);
        rv.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        ReflectionHelpers.setField(rv, "mScrollListener", paging);
        for (int i = 0; i < 3; i++) paging.onScrolled(rv, 0, 10);
        settle();
        // 20 means page 2 was added once; a repeated request would add its rows again or go on to
        // page 3, giving more than 20.
        assertEquals(20, rv.getAdapter().getItemCount());
    }
}
