/*
 * Opens each of the four game menus from the home screen, driven by the MENUS table. Each row
 * holds the home tile id, the expected fragment class and the menu's type layouts in order.
 * Opening a menu makes it ask for the app version and the restricted types, and tapping a tile
 * asks for the available games. Tests change or refuse the server's answers to these calls and
 * check the dialog, the visibility of each type and the fragment shown. Two tests route the RxJava
 * io scheduler to a TestScheduler, so calls run only at triggerActions and the screen can be left
 * before an answer arrives.
 */
package com.lorvono.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Fragment.AllJodiFragment;
import com.lorvono.user.Fragment.AllPanaGameFragment;
import com.lorvono.user.Fragment.AllPanaInnerPageFragment;
import com.lorvono.user.Fragment.HomeFragment;
import com.lorvono.user.Fragment.SangamGamesFragment;
import com.lorvono.user.Fragment.SingleDigitGamesFragment;
import com.lorvono.user.model.AvailableGameModel.AvailableGameModel;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

/** The four game menus opened from the home tiles: update dialog, restricted types hidden, a tile opens the game page. */
public class GameMenuTest extends AppTest {

    /** Home tile, menu screen, and the all_… layouts of its types in their order. */
    private static final Object[][] MENUS = {
            {R.id.alljodi_layout, AllJodiFragment.class, new int[]{R.id.all_jodi_layout, R.id.all_group_jodi_layout,
                    R.id.all_redBracket_layout, R.id.all_digitbased_layout}},
            {R.id.all_pana_layout, AllPanaGameFragment.class, new int[]{R.id.all_All_pana_layout, R.id.all_choice_pana_layout,
                    R.id.all_double_pana_layout, R.id.all_dp_motor_layout, R.id.all_triple_pana_layout, R.id.all_singlepana_layout,
                    R.id.all_sp_motor_layout, R.id.all_two_digit_panel_layout}},
            {R.id.singledigit_layout, SingleDigitGamesFragment.class, new int[]{R.id.all_single_digit_layout}},
            {R.id.sangam_layout, SangamGamesFragment.class, new int[]{R.id.all_half_sangam_layout, R.id.all_full_sangam_layout}},
    };

    /**
     * Set by each test before openMenu, which reads its views.
     */
    private MainActivity main;

    /** From home, taps the menu's tile; the menu then asks for the app version and the restricted types. */
    private Fragment openMenu(Object[] menu) {
        // Goes home first, so every menu is reached from the same screen whatever the previous
        // step left shown.
        main.findViewById(R.id.home_txt).performClick();
        settle();
        main.findViewById((Integer) menu[0]).performClick();
        settle();
        // Fails at once if the tile opened a screen other than the one named in the table.
        assertEquals(menu[1], shown(main).getClass());
        return shown(main);
    }

    /** The update dialog shown last (the one with the update button), or null. */
    private static Dialog updateDialog() {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Keeps the last matching dialog still showing, so one left open by an earlier menu is
            // skipped once a newer one appears.
            if (d.isShowing() && d.findViewById(R.id.btnSubmit) != null) found = d;
        }
        return found;
    }

    @Test
    public void anOlderAppGetsTheUpdateDialogInEveryMenu() {
        signIn("ravi");
        main = startMain();
        openMenu(MENUS[0]);
        // The installed version is current, so no update dialog appears.
        assertNull("the current version is not asked to update", updateDialog());

        // Lowers the installed version name through the shadow package manager, so every menu
        // opened afterwards sees an older app.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.30";
        for (Object[] menu : MENUS) {
            // Clears the shown dialogs, so updateDialog can only find the one this menu raises.
            ShadowDialog.reset();
            openMenu(menu);
            waitUntil(() -> updateDialog() != null);
            Dialog dialog = updateDialog();
            assertEquals("A new version of the app is available. Please update to keep playing.",
                    ((TextView) dialog.findViewById(R.id.txt)).getText().toString());
            // The update button must start a view intent; its action and data are compared below.
            dialog.findViewById(R.id.btnSubmit).performClick();
            Intent link = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals("https://127.0.0.1:8089/app/download", link.getDataString());
        }
    }

    @Test
    public void restrictedGameTypesAreHiddenAndTheOthersStay() {
        // One restricted type per menu, in MENUS order, matching hiddenIds index by index.
        server.restrictedTypes().add("group_double_digit");
        server.restrictedTypes().add("dp_motor");
        server.restrictedTypes().add("single_digit");
        server.restrictedTypes().add("full_sangam");
        int[] hiddenIds = {R.id.all_group_jodi_layout, R.id.all_dp_motor_layout, R.id.all_single_digit_layout, R.id.all_full_sangam_layout};
        signIn("ravi");
        main = startMain();
        for (int m = 0; m < MENUS.length; m++) {
            View screen = openMenu(MENUS[m]).getView();
            int hidden = hiddenIds[m];
            // The restriction answer arrives asynchronously, so the test waits for the hidden
            // layout before checking the rest.
            waitUntil(() -> screen.findViewById(hidden).getVisibility() != View.VISIBLE);
            for (int id : (int[]) MENUS[m][2]) {
                String name = main.getResources().getResourceEntryName(id);
                // The resource entry name labels a failure. Only the restricted layout may be
                // hidden; every other one must stay visible.
                assertEquals(name, id == hiddenIds[m], screen.findViewById(id).getVisibility() != View.VISIBLE);
            }
        }
    }

    @Test
    public void aTileLoadsTodaysGamesAndOpensTheGamePage() {
        awayFromMidnight();
        signIn("ravi");
        main = startMain();
        // For each menu: the tile to tap, and the "view" and "gametype" arguments the game page
        // must receive.
        Object[][] tiles = {
                {R.id.jodi_layout, "allJodi", "double_digit"},
                {R.id.allpanna_layout, "AllPana", "all_pana"},
                {R.id.singledigit_layout, "singleDigit", "single_digit"},
                {R.id.halfsangam_layout, "sangamGame", "half_sangam"},
        };
        for (int m = 0; m < MENUS.length; m++) {
            openMenu(MENUS[m]);
            // Replaced with an empty list, so get(0) below can only see games loaded by this tap.
            MainActivity.availableGameList = new ArrayList<>();
            main.findViewById((Integer) tiles[m][0]).performClick();
            waitUntil(() -> shown(main) instanceof AllPanaInnerPageFragment);
            assertEquals(tiles[m][1], shown(main).getArguments().getString("view"));
            assertEquals(tiles[m][2], shown(main).getArguments().getString("gametype"));
            // The first loaded game must be the first market's open session.
            AvailableGameModel first = MainActivity.availableGameList.get(0);
            assertEquals("Day Star", first.getSchedule_game());
            assertEquals("open", first.getSchedule_session());
        }
    }

    /** Leaving an all_pana game page before its three ratio calls have answered: the later answers throw nothing. */
    @Test
    public void leavingAnAllPanaPageEarlyThrowsNothing() {
        awayFromMidnight();
        signIn("ravi");
        main = startMain();
        openMenu(MENUS[1]);
        // The calls go out only at triggerActions, so the page is left before its first ratio answer.
        // (AppTest's @After resets RxJavaPlugins, which undoes this handler.)
        TestScheduler io = new TestScheduler();
        // Work scheduled on io now waits in the TestScheduler until triggerActions.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        main.findViewById(R.id.allpanna_layout).performClick();
        // Runs the work queued so far, which lets the page open. Work queued after this point
        // waits for the next trigger.
        io.triggerActions();
        waitUntil(() -> shown(main) instanceof AllPanaInnerPageFragment);
        main.findViewById(R.id.home_txt).performClick();
        settle();
        // Lets the queued answers arrive after home is shown; the test passes if nothing throws.
        io.triggerActions();
        settle();
    }

    /** The menus' tiles in the order of MENUS. */
    private static final int[] TILES = {R.id.jodi_layout, R.id.allpanna_layout, R.id.singledigit_layout, R.id.halfsangam_layout};

    /**
     * The version, restriction and games calls answered with an HTTP error: nothing is thrown, every
     * menu opens with all its types, and a tile tells the user that something went wrong and stays on the menu.
     */
    @Test
    public void refusedMenuCallsLeaveEveryMenuWorking() {
        // Refuses all three calls, mixing 500 and 401 answers.
        server.refuse("app/update", 500);
        server.refuse("game/restricted", 401);
        server.refuse("available-games", 401);
        signIn("ravi");
        main = startMain();
        for (int m = 0; m < MENUS.length; m++) {
            View screen = openMenu(MENUS[m]).getView();
            // A refused restriction call hides nothing.
            for (int id : (int[]) MENUS[m][2]) assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
            // Reset for each menu, so the wait ends only on a toast from this tile.
            ShadowToast.reset();
            main.findViewById(TILES[m]).performClick();
            waitUntil(() -> "Something went wrong, please try again".equals(ShadowToast.getTextOfLatestToast()));
            // The failed games call leaves the user on the menu.
            assertEquals(MENUS[m][1], shown(main).getClass());
        }
    }

    /** Leaving a menu before the games of its tapped tile have come: the late answer throws nothing and opens nothing. */
    @Test
    public void leavingAMenuBeforeItsGamesComeThrowsNothing() {
        awayFromMidnight();
        signIn("ravi");
        main = startMain();
        for (int m = 0; m < MENUS.length; m++) {
            openMenu(MENUS[m]);
            // The games call goes out only at triggerActions, after the menu has been left.
            TestScheduler io = new TestScheduler();
            // Installed for each menu; the matching reset at the end of the loop restores the real
            // scheduler.
            RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
            main.findViewById(TILES[m]).performClick();
            // Leaves the menu before the games call has been allowed to run.
            main.findViewById(R.id.home_txt).performClick();
            settle();
            // The games answer now reaches a menu that is no longer shown.
            io.triggerActions();
            settle();
            // No errors reached RxJava's handler, and home is still shown, so the late answer
            // opened nothing.
            assertEquals(Collections.emptyList(), rxErrors);
            assertEquals(HomeFragment.class, shown(main).getClass());
            // Back to the real io scheduler for the next menu (a failure above is undone by AppTest's @After).
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
    }
}
