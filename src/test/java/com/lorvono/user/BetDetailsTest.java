package com.lorvono.user;

import static org.junit.Assert.assertEquals;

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

import java.time.LocalDate;

/**
 * Job 21: a row of the betting records opens AllTransactionListDescriptionFragment with that
 * submission's bets (number, points, status) and, once the result is declared, the win amount.
 */
@Config(qualifiers = AppTest.TALL_PHONE)
public class BetDetailsTest extends AppTest {

    /** Places single-digit bets (5 for 10 points, 7 for 20) on today's open "Day Star" as the app posts them. */
    private void placeBets() {
        String bets = "[{\"number\":\"5\",\"points\":\"10\"},{\"number\":\"7\",\"points\":\"20\"}]";
        assertEquals("true", postBets(bets).get("success").getAsString());
    }

    /** Betting records → the first row → its details, once they are in. */
    private Fragment details(MainActivity main) {
        openTile(main, R.id.top_wallet_layotu, WalletFragment.class, R.id.bittinghistory_layout);
        waitUntil(() -> shown(main) instanceof AllTransactionListFragment);
        RecyclerView records = shown(main).getView().findViewById(R.id.transaction_rV);
        waitUntil(() -> records.getChildCount() == 1);
        records.getChildAt(0).findViewById(R.id.small_layout).performClick();
        waitUntil(() -> shown(main) instanceof AllTransactionListDescriptionFragment);
        RecyclerView bets = shown(main).getView().findViewById(R.id.transaction_rV);
        waitUntil(() -> bets.getChildCount() == 2);
        return shown(main);
    }

    /** A bet row as "number points status win", the win left out while hidden. */
    private static String row(Fragment details, int i) {
        View row = ((RecyclerView) details.getView().findViewById(R.id.transaction_rV)).getChildAt(i);
        TextView win = row.findViewById(R.id.winPoint_txt);
        return ((TextView) row.findViewById(R.id.playedDigit_txt)).getText() + " " + ((TextView) row.findViewById(R.id.points_txt)).getText()
                + " " + ((TextView) row.findViewById(R.id.status_txt)).getText() + (win.getVisibility() == View.VISIBLE ? " " + win.getText() : "");
    }

    @Test
    public void aBetRecordShowsItsPendingBets() {
        signIn("ravi");
        placeBets();
        Fragment details = details(startMain());
        assertEquals(server.ledger("ravi").get(0).particulars, text(details, R.id.gameName_txt));
        assertEquals("-30", text(details, R.id.points_txt));
        assertEquals("Ravi Kumar", text(details, R.id.userName_txt));
        assertEquals("5 10 pending", row(details, 0));
        assertEquals("7 20 pending", row(details, 1));
    }

    @Test
    public void aDeclaredResultShowsTheWinAmount() {
        signIn("ravi");
        placeBets();
        server.declareResult(1, LocalDate.now().toString(), "140", null);
        Fragment details = details(startMain());
        assertEquals("5 10 win 95", row(details, 0));
        assertEquals("7 20 lost", row(details, 1));
    }
}
