/*
 * Opens the rates screen from the footer's dollar icon and checks each game type row against the
 * server's game/rates answer. It then covers a refresh that returns an empty list and one refused
 * with a 401. The very tall screen qualifier lets the RecyclerView lay out all fourteen rows,
 * because getChildCount only counts rows that are attached.
 */
package com.lorvono.user;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Fragment.DollarFragment;

import org.junit.Test;

import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stub.backend.State;

/** The footer's rates icon opens DollarFragment with each game type and its rate (game/rates). */
@Config(qualifiers = "h2000dp")
public class RatesTest extends AppTest {

    @Test
    public void listsEveryGameTypeWithItsRate() {
        String[][] rates = {
                {"Single Digit", "9.5"}, {"Jodi", "95"}, {"Group Jodi", "95"}, {"Red Bracket Jodi", "95"},
                {"Digit Based Jodi", "95"}, {"Single Pana", "140"}, {"Double Pana", "280"}, {"Triple Pana", "600"},
                {"Choice Pana", "140"}, {"SP Motor", "140"}, {"DP Motor", "280"}, {"Two Digit Panel", "140"},
                {"Half Sangam", "1000"}, {"Full Sangam", "10000"},
        };
        signIn("ravi");
        MainActivity main = startMain();
        main.findViewById(R.id.dollar_img).performClick();
        // Waits for both the fragment and a full set of laid-out rows; checking the fragment alone
        // could read the rows before the rates arrive.
        waitUntil(() -> shown(main) instanceof DollarFragment
                && ((RecyclerView) main.findViewById(R.id.recyclerView)).getChildCount() == rates.length);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        for (int i = 0; i < rates.length; i++) {
            assertEquals(rates[i][0], ((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
            assertEquals(rates[i][1], ((TextView) list.getChildAt(i).findViewById(R.id.tv_ratio)).getText().toString());
        }
    }

    /** A refresh answered with no rates empties the list; one refused (token no longer valid) leaves the screen up. */
    @Test
    public void aRefreshShowsNoRatesOnceTheServerHasNoneAndSurvivesARefusal() {
        signIn("ravi");
        MainActivity main = startMain();
        main.findViewById(R.id.dollar_img).performClick();
        waitUntil(() -> shown(main) instanceof DollarFragment && ((RecyclerView) main.findViewById(R.id.recyclerView)).getChildCount() > 0);
        // The list is captured first; the server's game types are then emptied through reflection
        // on its inner state, so the next pull gets no rates at all.
        RecyclerView list = main.findViewById(R.id.recyclerView);
        ((State) ReflectionHelpers.getField(ReflectionHelpers.getField(server, "api"), "s")).game_types.clear();
        SwipeRefreshLayout swipe = main.findViewById(R.id.mSwipeRefreshLayout);
        pull(swipe);
        waitUntil(() -> list.getChildCount() == 0);
        // Refused with a 401 after the empty refresh; the screen must remain DollarFragment rather
        // than be replaced.
        server.refuse("game/rates", 401);
        pull(swipe);
        settle();
        assertEquals(DollarFragment.class, shown(main).getClass());
    }
}
