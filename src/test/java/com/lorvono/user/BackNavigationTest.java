/*
 * Opens each screen from home by tapping through the real views, then presses Back and checks
 * which fragment the frame shows. check() runs both back paths for one screen: the key event,
 * which the focused screen's listener may handle, and a direct onBackPressed call, which goes only
 * through MainActivity.currentFragment. Each opener starts from home, so the second run is
 * independent of where the first Back landed.
 */
package com.lorvono.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Fragment.AccountListFragment;
import com.lorvono.user.Fragment.AllJodiFragment;
import com.lorvono.user.Fragment.AllPanaGameFragment;
import com.lorvono.user.Fragment.AllPanaInnerPageFragment;
import com.lorvono.user.Fragment.AllTransactionListFragment;
import com.lorvono.user.Fragment.ChangePasswordFragment;
import com.lorvono.user.Fragment.HomeFragment;
import com.lorvono.user.Fragment.MarketChart_ViewChartFragment;
import com.lorvono.user.Fragment.MarketCharts_Fragment;
import com.lorvono.user.Fragment.NotificationFragment;
import com.lorvono.user.Fragment.PaymentAccountManagementFragment;
import com.lorvono.user.Fragment.Play_GameFragment;
import com.lorvono.user.Fragment.ProfileFragment;
import com.lorvono.user.Fragment.ProfileManagementFragment;
import com.lorvono.user.Fragment.RaiseRequestFragment;
import com.lorvono.user.Fragment.SangamGamesFragment;
import com.lorvono.user.Fragment.SingleDigitGamesFragment;
import com.lorvono.user.Fragment.WalletFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Back, as the key reaches the focused screen (its own key listener) or else
 * MainActivity.onBackPressed (by MainActivity.currentFragment), returns to the screen the code names.
 */
public class BackNavigationTest extends AppTest {

    /**
     * Set by startMain in each test before any helper uses it.
     */
    private MainActivity main;

    /**
     * Settling after each tap lets the screen's requests and transactions finish before the next
     * tap.
     */
    private void tap(int id) {
        main.findViewById(id).performClick();
        settle();
    }

    /** Opens a screen from home through the given taps and waits until it shows. */
    private void open(Class<? extends Fragment> screen, int... taps) {
        // Starting at home makes each tap path begin from the same screen.
        tap(R.id.home_txt);
        for (int id : taps) tap(id);
        waitUntil(() -> screen.isInstance(shown(main)));
    }

    /** The Back key, down and up, as the window delivers it. */
    private void pressBack() {
        // Sending both halves means a listener that acts on either the down or the up event sees
        // the press.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** The game page with today's first game chosen (the game choice loads from the server). */
    private void openSingleDigitPage() {
        // The same id is tapped twice: first the home tile that opens the single-digit screen,
        // then that screen's own tile with the same id.
        open(AllPanaInnerPageFragment.class, R.id.singledigit_layout, R.id.singledigit_layout);
        // The game name fills in only after the game list loads, so the page is not ready until
        // then.
        waitUntil(() -> ((TextView) main.findViewById(R.id.gameName_txt)).getText().toString().startsWith("Day Star"));
        settle();
    }

    private void openPlay() {
        openSingleDigitPage();
        // Confirming on a chosen game opens the play screen.
        tap(R.id.btn_confirmpla);
        waitUntil(() -> shown(main) instanceof Play_GameFragment);
    }

    /** Back on the screen that opener opens, first as the key and then through onBackPressed, shows the screen back. */
    private void check(Runnable opener, Class<? extends Fragment> back) {
        opener.run();
        String from = shown(main).getClass().getSimpleName();
        pressBack();
        assertEquals("Back key from " + from, back, shown(main).getClass());
        // Opens the screen again, because the key press above has already left it.
        opener.run();
        // Called directly, this skips the fragment's key listener and tests only MainActivity's
        // choice.
        main.onBackPressed();
        settle();
        assertEquals("onBackPressed from " + from, back, shown(main).getClass());
    }

    @Test
    public void backFromTheScreensThatOnBackPressedNames() {
        // The single-digit page needs today's seeded game, whose bid times sit at the day's edges.
        awayFromMidnight();
        signIn("ravi");
        main = startMain();
        check(() -> open(AllPanaInnerPageFragment.class, R.id.alljodi_layout, R.id.jodi_layout), AllJodiFragment.class);
        check(() -> open(AllPanaInnerPageFragment.class, R.id.all_pana_layout, R.id.singlepanna_layout), AllPanaGameFragment.class);
        check(this::openSingleDigitPage, SingleDigitGamesFragment.class);
        check(() -> open(AllPanaInnerPageFragment.class, R.id.sangam_layout, R.id.halfsangam_layout), SangamGamesFragment.class);
        check(this::openPlay, AllPanaInnerPageFragment.class);
        // Back from play rebuilds the inner page with the single-digit arguments, not merely any
        // page of that class.
        assertEquals("singleDigit", shown(main).getArguments().getString("view"));
        assertEquals("single_digit", shown(main).getArguments().getString("gametype"));
        check(() -> open(ChangePasswordFragment.class, R.id.profile_txt, R.id.change_password_layout), ProfileFragment.class);
        check(() -> open(PaymentAccountManagementFragment.class, R.id.profile_txt, R.id.accoutnManager_layout, R.id.create_btn),
                AccountListFragment.class);
        // Follows the tap path from home into the raise-request screen; Back from there must land
        // on the wallet.
        check(() -> open(RaiseRequestFragment.class, R.id.top_wallet_layotu, R.id.requestPoint_layout), WalletFragment.class);
        check(() -> open(AllTransactionListFragment.class, R.id.nav_transact_layout), WalletFragment.class);

        // Home: Back asks to log out.
        tap(R.id.home_txt);
        // On home, Back asks to log out instead of leaving the screen.
        pressBack();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The ok button is found only in the logout dialog's layout, which tells it apart from
        // other dialogs.
        assertTrue(dialog.findViewById(R.id.ok_btn) != null);
        assertEquals(HomeFragment.class, shown(main).getClass());
    }

    @Test
    public void backFromTheScreensWithTheirOwnBackHandling() {
        signIn("ravi");
        main = startMain();
        // Each row holds the screen, the taps from home that open it, and the screen that Back
        // must show. Screens under profile return to the profile screen, and all others return to
        // home.
        Object[][] screens = {
                {AllJodiFragment.class, new int[]{R.id.alljodi_layout}, HomeFragment.class},
                {AllPanaGameFragment.class, new int[]{R.id.all_pana_layout}, HomeFragment.class},
                {SingleDigitGamesFragment.class, new int[]{R.id.singledigit_layout}, HomeFragment.class},
                {SangamGamesFragment.class, new int[]{R.id.sangam_layout}, HomeFragment.class},
                {WalletFragment.class, new int[]{R.id.top_wallet_layotu}, HomeFragment.class},
                {NotificationFragment.class, new int[]{R.id.notification_img}, HomeFragment.class},
                {MarketCharts_Fragment.class, new int[]{R.id.nav_market_layout}, HomeFragment.class},
                {ProfileManagementFragment.class, new int[]{R.id.profile_txt, R.id.profile_management_layout}, ProfileFragment.class},
                {AccountListFragment.class, new int[]{R.id.profile_txt, R.id.accoutnManager_layout}, ProfileFragment.class},
        };
        for (Object[] s : screens) {
            // The array is of Object, so the class needs an unchecked cast.
            @SuppressWarnings("unchecked") Class<? extends Fragment> screen = (Class<? extends Fragment>) s[0];
            open(screen, (int[]) s[1]);
            pressBack();
            assertEquals("Back key from " + screen.getSimpleName(), s[2], shown(main).getClass());
        }

        open(MarketCharts_Fragment.class, R.id.nav_market_layout);
        // The market cards appear only after the market list loads. findViewById returns the first
        // match, so this is the first market's card.
        waitUntil(() -> main.findViewById(R.id.viewCard_txt) != null);
        tap(R.id.viewCard_txt);
        waitUntil(() -> shown(main) instanceof MarketChart_ViewChartFragment);
        pressBack();
        // Back from a chart returns to the market list, not to home.
        assertEquals(MarketCharts_Fragment.class, shown(main).getClass());
    }
}
