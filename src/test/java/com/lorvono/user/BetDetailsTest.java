package com.lorvono.user;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Fragment.AllTransactionListDescriptionFragment;
import com.lorvono.user.Fragment.AllTransactionListFragment;
import com.lorvono.user.Fragment.WalletFragment;
import com.lorvono.user.Utils.UserSessionManager;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Scanner;

/**
 * Job 21: a row of the betting records opens AllTransactionListDescriptionFragment with that
 * submission's bets (number, points, status) and, once the result is declared, the win amount.
 */
@Config(qualifiers = "w411dp-h891dp")
public class BetDetailsTest extends AppTest {

    /** Places single-digit bets (5 for 10 points, 7 for 20) on today's open "Day Star" as the app posts them. */
    private void placeBets() {
        try {
            String bets = "[{\"number\":\"5\",\"points\":\"10\"},{\"number\":\"7\",\"points\":\"20\"}]";
            String form = "game_type=single_digit&game_id=1&game_session=open&game_date="
                    + LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy")) + "&bets=" + URLEncoder.encode(bets, "UTF-8");
            HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.base_url) + "betting").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.setRequestProperty("Authorization", "Bearer " + new UserSessionManager(app).getUserDetails().get("token"));
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            assertEquals("true", JsonParser.parseString(body).getAsJsonObject().get("success").getAsString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /** Betting records → the first row → its details, once they are in. */
    private Fragment details(MainActivity main) {
        main.findViewById(R.id.top_wallet_layotu).performClick();
        waitUntil(() -> shown(main) instanceof WalletFragment);
        shown(main).getView().findViewById(R.id.bittinghistory_layout).performClick();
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

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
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
