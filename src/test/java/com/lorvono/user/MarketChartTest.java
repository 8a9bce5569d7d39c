/*
 * Opens the market list from the drawer and then one market's chart, which is a GridView with one
 * row a week and seven day columns. A result declared at the server must appear under its own
 * date, with other days shown as "**". Refused chart and list calls must leave each screen up. The
 * tall h1000dp screen gives the grid room to lay out many of its rows as child views.
 */
package com.lorvono.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Fragment.MarketChart_ViewChartFragment;
import com.lorvono.user.Fragment.MarketCharts_Fragment;

import org.junit.Test;

import org.robolectric.annotation.Config;

import java.time.LocalDate;

/** The drawer's market item lists the markets; a market's chart shows its results week by week. */
@Config(qualifiers = "h1000dp")
public class MarketChartTest extends AppTest {

    /**
     * Views for one week's row, indexed by day from Monday at 0 to Sunday at 6, matching the
     * column worked out from the result's date.
     */
    private static final int[] DATE = {R.id.gameDate_txt, R.id.gameDate2_txt, R.id.gameDate3_txt, R.id.gameDate4_txt,
            R.id.gameDate5_txt, R.id.gameDate6_txt, R.id.gameDate7_txt};
    private static final int[] OPEN = {R.id.openDigit_txt, R.id.openDigit2_txt, R.id.openDigit3_txt, R.id.openDigit4_txt,
            R.id.openDigit5_txt, R.id.openDigit6_txt, R.id.openDigit7_txt};
    private static final int[] RESULT = {R.id.result_txt, R.id.result2_txt, R.id.result3_txt, R.id.result4_txt,
            R.id.result5_txt, R.id.result6_txt, R.id.result7_txt};
    private static final int[] CLOSE = {R.id.closedigit_txt, R.id.closedigit2_txt, R.id.closedigit3_txt, R.id.closedigit4_txt,
            R.id.closedigit5_txt, R.id.closedigit6_txt, R.id.closedigit7_txt};

    @Test
    public void aDeclaredResultShowsInItsWeekOfTheMarketsChart() {
        // The chart holds the current week and the ten before it, oldest first, one row a week.
        LocalDate day = LocalDate.now().minusWeeks(9);
        // Nine weeks back stays inside the 11 rows the chart holds, so the row is found without
        // scrolling far.
        server.declareResult(1, day.toString(), "123", "456");
        signIn("ravi");
        MainActivity main = startMain();

        main.findViewById(R.id.nav_market_layout).performClick();
        // The market list starts empty, so its view may be absent at first; three rows show all
        // three markets have loaded.
        waitUntil(() -> main.findViewById(R.id.market_rv) != null && ((RecyclerView) main.findViewById(R.id.market_rv)).getChildCount() == 3);
        RecyclerView markets = main.findViewById(R.id.market_rv);
        assertEquals(MarketCharts_Fragment.class, shown(main).getClass());
        assertEquals("Day Star", text(markets.getChildAt(0), R.id.gameName_txt));
        assertEquals("Noon Star", text(markets.getChildAt(1), R.id.gameName_txt));
        assertEquals("Dawn Star", text(markets.getChildAt(2), R.id.gameName_txt));

        markets.getChildAt(0).findViewById(R.id.viewCard_txt).performClick();
        waitUntil(() -> shown(main) instanceof MarketChart_ViewChartFragment
                && ((GridView) main.findViewById(R.id.app_gridview)).getChildCount() > 0);
        assertEquals("1", shown(main).getArguments().getString("gameid"));
        GridView chart = main.findViewById(R.id.app_gridview);
        assertEquals(11, chart.getCount());
        // DayOfWeek runs from Monday as 1 to Sunday as 7, so a Wednesday gives column 2 and a
        // Sunday gives column 6.
        int column = day.getDayOfWeek().getValue() - 1;
        View week = null;
        // Only rows laid out as children can be searched. The row whose date cell shows the day in
        // the app's format is kept.
        for (int row = 0; row < chart.getChildCount(); row++) {
            if (text(chart.getChildAt(row), DATE[column]).equals(day.format(APP_DATE))) {
                week = chart.getChildAt(row);
            }
        }
        assertNotNull("no week with " + day, week);
        assertEquals("123", text(week, OPEN[column]));
        // The open and close digits are shown as declared, and the middle cell shows the fixed
        // result "65".
        assertEquals("65", text(week, RESULT[column]));
        assertEquals("456", text(week, CLOSE[column]));
        // The next day wraps within the same row: a Sunday at column 6 checks Monday at column 0,
        // which has no result and so shows "**".
        int other = (column + 1) % 7;
        assertEquals("**", text(week, RESULT[other]));
    }

    /** A market's chart and then a refresh of the market list refused (token no longer valid): each screen stays up, nothing crashes. */
    @Test
    public void aRefusedChartOrMarketListLeavesTheScreenUp() {
        signIn("ravi");
        MainActivity main = startMain();
        main.findViewById(R.id.nav_market_layout).performClick();
        waitUntil(() -> main.findViewById(R.id.market_rv) != null && ((RecyclerView) main.findViewById(R.id.market_rv)).getChildCount() == 3);
        // The list fragment is kept so its view can still be pulled to refresh after the chart has
        // replaced it on screen.
        MarketCharts_Fragment list = (MarketCharts_Fragment) shown(main);
        server.refuse("market/chart", 500);
        ((RecyclerView) main.findViewById(R.id.market_rv)).getChildAt(0).findViewById(R.id.viewCard_txt).performClick();
        waitUntil(() -> shown(main) instanceof MarketChart_ViewChartFragment);
        settle();
        // With the chart call refused, the grid has no rows, but the chart fragment is still the
        // one shown.
        assertEquals(0, ((GridView) shown(main).getView().findViewById(R.id.app_gridview)).getChildCount());

        server.refuse("market", 401);
        pull(list.getView().findViewById(R.id.mSwipeRefreshLayout));
        settle();
        // A refused refresh must keep the three markets already listed rather than empty the list.
        assertEquals(3, ((RecyclerView) list.getView().findViewById(R.id.market_rv)).getChildCount());
    }
}
