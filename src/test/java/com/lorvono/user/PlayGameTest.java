/*
 * Walks the betting flow: a home tile, a type tile, the game page (AllPanaInnerPageFragment) and
 * the play screen (Play_GameFragment), checking rendered text and toasts as well as the bets,
 * balance and ledger the stub server records. openGamePage sets main and must run first; gamePage,
 * choose and confirm each wait for a condition that marks the asynchronous loads done, including
 * that no progress dialog is showing. Screen text is compared as the texts helper's " | "-joined
 * strings, so the order of views matters as much as their content. Clock and time-zone changes are
 * undone in finally blocks so later tests see the normal zone.
 */
package com.lorvono.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Fragment.AllPanaInnerPageFragment;
import com.lorvono.user.Fragment.Play_GameFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;
import java.util.TimeZone;

import stub.backend.State.Bet;
import stub.backend.State.Entry;

/**
 * A tile opens the game page (title, ratio, video, date and game choice, limits of the chosen
 * game, input checks, Time Over), which opens the play screen (points per number, the total
 * within the balance, the played list, submit, Back). The screen is a tall
 * phone's, so that the play screen's list of numbers has room.
 */
@Config(qualifiers = AppTest.TALL_PHONE)
public class PlayGameTest extends AppTest {

    /**
     * Computed once when the class loads, in the same format the page uses for its date label.
     */
    private static final String TODAY = LocalDate.now().format(APP_DATE);

    private MainActivity main;

    @Test
    public void singleDigitFromTheHomeTileIsPlayedAndCharged() {
        signIn("ravi");
        View page = openGamePage(R.id.singledigit_layout, R.id.singledigit_layout);
        // Title, how-to label, ratio, the date caption and today's date appear together in this
        // order.
        assertTrue(texts(page).contains("Play Single Digit Game | HOW TO Play Single Digit Game ? | (9.5) | Date | " + TODAY));
        // The first of today's games is chosen without any selection by the test.
        assertEquals("Day Star-open", ((Spinner) page.findViewById(R.id.game_TypeSpin)).getSelectedItem());

        View play = confirm();
        // The member starts with 1000 on the stub server; numbers 0, 1 and 2 are the first rows,
        // each with its points field.
        assertTrue(texts(play).contains("Balance : 1000 | Total : 0 | 0 | Points | 1 | Points | 2 | Points |"));
        pointsOf("3").setText("50");
        // The total follows the typed points at once, before any submit.
        assertTrue(texts(play).contains("Total : 50"));
        // The played list shows each number with its points, here the single entry 3 with 50.
        waitUntil(() -> texts(play.findViewById(R.id.played_recycler)).equals("3 | 50 | "));

        play.findViewById(R.id.playgame_submit_btn).performClick();
        // bala_txt is static on MainActivity; 950 is 1000 minus the 50 points bet, and waiting on
        // it marks the bet's answer as arrived.
        waitUntil(() -> MainActivity.bala_txt.getText().toString().equals("950"));
        assertEquals("Your bet is placed", ShadowToast.getTextOfLatestToast());
        assertEquals(950, server.balance("ravi"), 0);
        List<Bet> bets = server.bets("ravi");
        assertEquals(1, bets.size());
        Bet bet = bets.get(0);
        // The fields are joined into one string so a mismatch shows all of them in the failure
        // message.
        assertEquals("3 50 1 open single_digit " + LocalDate.now(),
                bet.number + " " + bet.points + " " + bet.market_id + " " + bet.session + " " + bet.game_type + " " + bet.game_date);
        Entry entry = server.ledger("ravi").get(server.ledger("ravi").size() - 1);
        // The last ledger entry debits 50 and its id equals the bet's transaction_id, tying the
        // ledger line to this bet.
        assertEquals("bet -50.0 " + bet.transaction_id, entry.type + " " + entry.points + " " + entry.id);
        // After a placed bet the app returns to the game page; gamePage() would time out if it did
        // not.
        gamePage();
    }

    @Test
    public void aTotalAboveTheBalanceIsRefusedAndNothingIsSent() {
        // A balance of 30 is below the 50 typed next, so the local balance check must stop the
        // bet.
        server.setBalance("ravi", 30);
        signIn("ravi");
        openGamePage(R.id.singledigit_layout, R.id.singledigit_layout);
        View play = confirm();
        pointsOf("3").setText("50");
        // The refusal is shown as soon as the points are typed, before any submit.
        assertEquals("Total points are more than your balance", ShadowToast.getTextOfLatestToast());
        // Cleared so the next assertion proves submit raised the toast again rather than finding
        // the earlier one.
        ShadowToast.reset();
        play.findViewById(R.id.playgame_submit_btn).performClick();
        settle();
        assertEquals("Total points are more than your balance", ShadowToast.getTextOfLatestToast());
        // a total within the balance that the server answers with an HTTP error
        server.refuse("betting", 500);
        // 20 is within the balance of 30, so only the server's refusal can stop this bet.
        pointsOf("3").setText("20");
        play.findViewById(R.id.playgame_submit_btn).performClick();
        settle();
        assertTrue(shown(main) instanceof Play_GameFragment);
        assertTrue(server.bets("ravi").isEmpty());
        // Still 30: the refused bet neither was recorded nor charged.
        assertEquals(30, server.balance("ravi"), 0);
    }

    /** The motor check: a number with a repeated digit is refused; four different digits play their single panas. */
    @Test
    public void aMotorNumberWithRepeatedDigitsIsRefused() {
        signIn("ravi");
        View page = openGamePage(R.id.all_pana_layout, R.id.sinle_panna_motor_layout);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layentersp).getVisibility());
        EditText motor = page.findViewById(R.id.edtdistinctDigit);
        // 1123 repeats the digit 1, which the motor check refuses.
        motor.setText("1123");
        page.findViewById(R.id.btn_confirmpla).performClick();
        settle();
        assertTrue(texts(main.getWindow().getDecorView()).contains("Please Enter Valid number with minimum 4 digit length"));
        assertTrue(shown(main) instanceof AllPanaInnerPageFragment);

        motor.setText("1234");
        // 1234 has four different digits; taking three of them in ascending order gives the four
        // panas 123, 124, 134 and 234.
        assertTrue(texts(confirm()).contains("| 123 | Points | 124 | Points | 134 | Points | 234 | Points | Played |"));
    }

    /** The jodi check of the two digit panel: 01 to 09 are refused; another jodi plays the panas that hold both digits. */
    @Test
    public void aTwoDigitPanelJodiFrom01To09IsRefused() {
        signIn("ravi");
        View page = openGamePage(R.id.all_pana_layout, R.id.two_digit_panel_layout);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layenterjodi).getVisibility());
        EditText jodi = page.findViewById(R.id.edtjodi);
        // 05 falls in the refused range of 01 to 09.
        jodi.setText("05");
        page.findViewById(R.id.btn_confirmpla).performClick();
        settle();
        assertTrue(texts(main.getWindow().getDecorView()).contains("Please Enter Valid number"));
        assertTrue(shown(main) instanceof AllPanaInnerPageFragment);

        jodi.setText("12");
        // For jodi 12 the first panas listed are those holding both 1 and 2: 112, 122 and 123.
        assertTrue(texts(confirm()).contains("| 112 | Points | 122 | Points | 123 | Points |"));
    }

    /** The page stays open while the game's time passes (the clock moves 26 hours on): confirm says Time Over. */
    @Test
    public void aGameWhoseTimeHasPassedIsTimeOver() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // Opening the page in the earliest zone and confirming in the latest moves local time
            // 26 hours forward without waiting; the original zone is saved above and restored in
            // finally.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
            signIn("ravi");
            View page = openGamePage(R.id.singledigit_layout, R.id.singledigit_layout);
            // The page is not reloaded; only the confirm click reads the clock again.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));
            page.findViewById(R.id.btn_confirmpla).performClick();
            settle();
            assertTrue(texts(main.getWindow().getDecorView()).contains("Time Over"));
            assertTrue(shown(main) instanceof AllPanaInnerPageFragment);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** A later date lists that date's games (Dawn Star's time of day is over today, not on that date) and plays them. */
    @Test
    public void aLaterDateListsAndPlaysItsOwnGames() {
        signIn("ravi");
        View page = openGamePage(R.id.singledigit_layout, R.id.singledigit_layout);
        Spinner dates = page.findViewById(R.id.date_spinner);
        // Position 10 holds today plus ten days, as position 1 holds tomorrow, so the spinner
        // starts at today and holds at least eleven dates.
        String last = (String) dates.getItemAtPosition(10);
        assertEquals(LocalDate.now().plusDays(10).format(APP_DATE), last);
        dates.setSelection(10, false);
        choose("Dawn Star-open");
        // The play screen's header joins the game, the chosen date and the ratio with two spaces
        // each.
        assertTrue(texts(confirm()).contains("Dawn Star-open  " + last + "  (9.5)"));
    }

    /**
     * The limits come for the chosen game: after the whole limit is played on Day Star, its page
     * says so; Noon Star, not played there, may be played (its limits do not add Day Star's points).
     */
    @Test
    public void theLimitsAreThoseOfTheChosenGame() {
        // Set on the stub member before sign-in, so the limits the page loads allow only 50
        // points.
        server.member("ravi").point_play_limit = "50";
        signIn("ravi");
        openGamePage(R.id.singledigit_layout, R.id.singledigit_layout);
        View play = confirm();
        pointsOf("3").setText("50");
        play.findViewById(R.id.playgame_submit_btn).performClick();
        waitUntil(() -> MainActivity.bala_txt.getText().toString().equals("950"));
        // Back on the game page after the bet; its limits are loaded again for Day Star, now with
        // the whole 50 played.
        View page = gamePage();
        settle();

        // Cleared so the toast below can only come from this confirm.
        ShadowToast.reset();
        page.findViewById(R.id.btn_confirmpla).performClick();
        settle();
        assertEquals("You have already played with all points", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof AllPanaInnerPageFragment);

        choose("Noon Star-close");
        // confirm() waits for the play screen, so reaching it without a timeout is the assertion.
        confirm();
    }

    @Test
    public void theAllPanaPageShowsItsThreeRatiosAndTheVideoLink() {
        signIn("ravi");
        View page = openGamePage(R.id.all_pana_layout, R.id.allpanna_layout);
        TextView ratio = page.findViewById(R.id.gameRatio_txt);
        // The three ratios arrive with a later call, so the text is polled before its full pattern
        // is checked.
        waitUntil(() -> ratio.getText().toString().contains("Triple Pana 600"));
        assertTrue(ratio.getText().toString().matches("\\(Single Pana 140.*Double Pana 280.*Triple Pana 600\\)"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.layenterright).getVisibility());
        page.findViewById(R.id.play_btn).performClick();
        // Robolectric records the started activity instead of running it, so the intent can be
        // inspected.
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertTrue(video.getDataString().startsWith("https://example.com/how-to-play/"));
    }

    /**
     * The ratio, the limits and then a later date's games answered with an HTTP error: nothing is
     * thrown, the page still opens with today's first game, keeps it when the date changes, and confirms to the play screen.
     */
    @Test
    public void refusedGamePageCallsLeaveThePageWorking() {
        // Ratio and limits are both refused before the page opens, one with 500 and one with 401.
        server.refuse("game/data", 500);
        server.refuse("restriction/data", 401);
        signIn("ravi");
        View page = openGamePage(R.id.singledigit_layout, R.id.singledigit_layout);
        assertEquals("Day Star-open", text(page, R.id.gameName_txt));
        // Armed after the page is open, so only the reload for the new date fails.
        server.refuse("available-games", 401);
        Spinner dates = page.findViewById(R.id.date_spinner);
        dates.setSelection(1, false);
        settle();
        assertEquals(LocalDate.now().plusDays(1).format(APP_DATE), text(page, R.id.date_txt));
        // The refused reload leaves the earlier game chosen instead of clearing the spinner.
        assertEquals("Day Star-open", ((Spinner) page.findViewById(R.id.game_TypeSpin)).getSelectedItem());
        confirm();
    }

    // ---- helpers ----

    /** Home tile → the game type screen → its tile → the game page with today's first game chosen. */
    private View openGamePage(int homeTile, int typeTile) {
        // Sets main for every helper that follows.
        main = startMain();
        main.findViewById(homeTile).performClick();
        // Lets the game type screen finish showing before its tile is clicked.
        settle();
        shown(main).getView().findViewById(typeTile).performClick();
        return gamePage();
    }

    /** The game page, once its games (available-games) and the chosen game's limits (restriction/data) have come. */
    private View gamePage() {
        waitUntil(() -> shown(main) instanceof AllPanaInnerPageFragment
                && ((TextView) shown(main).getView().findViewById(R.id.gameName_txt)).length() > 0 && !busy());
        return shown(main).getView();
    }

    /**
     * Chooses a game in the page's game spinner, once the spinner shows the list that holds it, and
     * waits for its limits. (setSelection(int) would report the choice twice under Robolectric.)
     */
    private void choose(String game) {
        Spinner games = shown(main).getView().findViewById(R.id.game_TypeSpin);
        // The item must be present and the spinner laid out with its new list, or the selection
        // could land on an old adapter.
        waitUntil(() -> positionOf(games, game) >= 0 && !games.isLayoutRequested() && !busy());
        games.setSelection(positionOf(games, game), false);
        waitUntil(() -> ((TextView) shown(main).getView().findViewById(R.id.gameName_txt)).getText().toString().equals(game) && !busy());
    }

    private static int positionOf(Spinner spinner, String item) {
        // A spinner with no adapter yet skips the loop and yields -1.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(item)) return i;
        }
        return -1;
    }

    private boolean busy() {
        // The latest dialog may be one already dismissed, so isShowing is checked as well as its
        // type.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof ProgressDialog && d.isShowing();
    }

    /** Confirms the game page and returns the play screen it opens. */
    private View confirm() {
        shown(main).getView().findViewById(R.id.btn_confirmpla).performClick();
        waitUntil(() -> shown(main) instanceof Play_GameFragment
                && ((RecyclerView) shown(main).getView().findViewById(R.id.playgame_recycler)).getChildCount() > 0);
        return shown(main).getView();
    }

    /** The points field of a number on the play screen. */
    private EditText pointsOf(String number) {
        RecyclerView rows = shown(main).getView().findViewById(R.id.playgame_recycler);
        // Only rows laid out on screen are searched, which is why the tall-phone screen is used; a
        // number beyond them throws.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_gameID)).getText().toString().equals(number)) {
                return row.findViewById(R.id.edt_gameID);
            }
        }
        throw new AssertionError("no number " + number + " on the play screen");
    }
}
