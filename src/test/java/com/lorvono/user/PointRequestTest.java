/*
 * Tests the point-request screen reached from the wallet tile. Requests are created straight
 * through the stub server's submit endpoint with post() before the screen opens, so list tests
 * start from known data, while the popup tests go through the app's own form. Before each test
 * Constant.settingModelList is rebuilt from the stub server's settings, because that static list
 * outlives a test and supplies the minimums checked by the popup. popup() and requests() read
 * main, so startMain() must be called first, and request() needs a member already signed in.
 */
package com.lorvono.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Fragment.RaiseRequestFragment;
import com.lorvono.user.Fragment.WalletFragment;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.model.SettingModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/**
 * RaiseRequestFragment lists the member's deposit and withdraw requests; a new request
 * below its minimum (from the settings) is refused, a valid one is sent and listed; a pending one
 * is deleted.
 */
@Config(qualifiers = AppTest.TALL_PHONE)
public class PointRequestTest extends AppTest {

    /**
     * Set by each test through startMain() after the requests it needs are in place.
     */
    private MainActivity main;

    /** The settings as the launcher loads them (min_deposit, forum, min_withdraw). */
    @Before
    public void loadSettings() {
        // Cleared first because the list is static and would otherwise keep the previous test's
        // entries beside the new ones.
        Constant.settingModelList.clear();
        for (String key : new String[]{"min_deposit", "forum", "min_withdraw"}) {
            // Each setting becomes the JSON object shape SettingModel parses, with the value the
            // stub server currently holds for that key.
            String json = "{\"setting_key\":\"" + key + "\",\"value\":\"" + server.setting(key) + "\"}";
            Constant.settingModelList.add(new Gson().fromJson(json, SettingModel.class));
        }
    }

    /** Sends a request as the app's form does. */
    private void request(String type, int points) {
        try {
            // The form-encoded body carries type and points; anything but 200 fails the test.
            assertEquals(200, post("transaction-requests/submit", "type=" + type + "&points=" + points).getResponseCode());
        } catch (IOException e) {
            // Wrapped so helpers and tests need not declare IOException.
            throw new RuntimeException(e);
        }
    }

    /** Wallet → the requests tile; returns the screen once its list is in. */
    private Fragment requests() {
        openTile(main, R.id.top_wallet_layotu, WalletFragment.class, R.id.requestPoint_layout);
        waitUntil(() -> shown(main) instanceof RaiseRequestFragment);
        // Lets the loaded list bind its rows before callers read them.
        settle();
        return shown(main);
    }

    private static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.raiseReq_rv);
    }

    /** Opens the new-request popup, picks the type and types the points. */
    private Dialog popup(Fragment f, int type, String points) {
        f.getView().findViewById(R.id.raiseRequest_txt).performClick();
        // The latest dialog is the popup the click just opened.
        Dialog d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.reqType_spin)).setSelection(type);
        ((EditText) d.findViewById(R.id.points_etxt)).setText(points);
        // Lets the spinner's selection and the typed points take effect before confirm is clicked.
        settle();
        return d;
    }

    @Test
    public void listsTheRequestsAndARowExpands() {
        signIn("ravi");
        request("Deposit", 200);
        request("Withdraw", 600);
        // The first request, the deposit, is settled as completed with a remark before the screen
        // opens.
        server.settleRequest(server.requests("ravi").get(0).id, true, "Paid");
        main = startMain();
        Fragment f = requests();
        assertEquals(2, list(f).getAdapter().getItemCount());
        // The newest request is listed first: the withdraw at 0, the deposit at 1.
        View withdraw = list(f).getChildAt(0);
        View deposit = list(f).getChildAt(1);
        assertEquals("600", ((TextView) withdraw.findViewById(R.id.smallHigPoint_txt)).getText().toString());
        // A pending row offers Delete in its action text; a settled one shows Completed.
        assertEquals("Delete", ((TextView) withdraw.findViewById(R.id.action_txt)).getText().toString());
        assertEquals("Completed", ((TextView) deposit.findViewById(R.id.action_txt)).getText().toString());
        assertEquals("Paid", ((TextView) deposit.findViewById(R.id.remark_txt)).getText().toString());
        deposit.findViewById(R.id.small_layout).performClick();
        assertEquals(View.VISIBLE, deposit.findViewById(R.id.big_layout).getVisibility());
        assertEquals(View.GONE, deposit.findViewById(R.id.small_layout).getVisibility());
    }

    @Test
    public void aRequestBelowItsMinimumIsRefused() {
        signIn("ravi");
        main = startMain();
        // Position 1 with 400 points, below that type's minimum from the settings.
        Dialog d = popup(requests(), 1, "400");
        d.findViewById(R.id.confirm_btn).performClick();
        settle();
        // The snackbar is shown inside the dialog's window, not the activity's.
        waitForSnackbar(d.getWindow().getDecorView(), "Request point should be greater than 500");
        assertTrue(d.isShowing());
        assertTrue(server.requests("ravi").isEmpty());
    }

    @Test
    public void aNewRequestIsSentAndListed() {
        signIn("ravi");
        main = startMain();
        Dialog d = popup(requests(), 0, "200");
        d.findViewById(R.id.confirm_btn).performClick();
        waitUntil(() -> "Your request is sent".equals(ShadowToast.getTextOfLatestToast()));
        // A sent request closes the popup.
        assertFalse(d.isShowing());
        assertEquals("Deposit", server.requests("ravi").get(0).type);
        assertEquals("pending", server.requests("ravi").get(0).status);
        // Opening the screen again reloads the list so the new request is shown.
        Fragment f = requests();
        assertEquals(1, list(f).getAdapter().getItemCount());
        View row = list(f).getChildAt(0);
        assertEquals("200", ((TextView) row.findViewById(R.id.smallHigPoint_txt)).getText().toString());
        assertEquals("Deposit", ((TextView) row.findViewById(R.id.smallHig_Type_txt)).getText().toString());
    }

    @Test
    public void aPendingRequestIsDeletedAndItsPointsReleased() {
        signIn("ravi");
        request("Withdraw", 600);
        // 1000 minus 600: a withdraw request holds its points as soon as it is made.
        assertEquals(400, server.balance("ravi"), 0);
        main = startMain();
        Fragment f = requests();
        View row = list(f).getChildAt(0);
        // The row is expanded before its action is tapped.
        row.findViewById(R.id.small_layout).performClick();
        row.findViewById(R.id.action_txt).performClick();
        waitUntil(() -> list(f).getAdapter().getItemCount() == 0);
        waitForSnackbar(main.getWindow().getDecorView(), "Request Deleted Successfully!");
        assertTrue(server.requests("ravi").isEmpty());
        // 400 plus the released 600 brings the balance back to 1000.
        assertEquals(1000, server.balance("ravi"), 0);
    }

    /** The refresh button after a search: each request once, with its new status. */
    @Test
    public void refreshShowsEachRequestOnceWithItsNewStatus() {
        signIn("ravi");
        request("Deposit", 200);
        request("Withdraw", 600);
        main = startMain();
        Fragment f = requests();
        ((EditText) f.getView().findViewById(R.id.search_view)).setText("dep");
        // The status changes on the server only after the list was loaded, so only the refresh can
        // show it.
        server.settleRequest(server.requests("ravi").get(0).id, true, "Paid");
        f.getView().findViewById(R.id.btn_ref).performClick();
        settle();
        // Two rows after the refresh, with the search text still typed: each request once, neither
        // dropped nor doubled.
        assertEquals(2, list(f).getAdapter().getItemCount());
        // The deposit, older of the two, is the second row.
        assertEquals("Completed", ((TextView) list(f).getChildAt(1).findViewById(R.id.action_txt)).getText().toString());
    }

    /** A refused list or submit (HTTP error, no body) keeps the screen; the failed submit is told. */
    @Test
    public void refusedCallsKeepTheScreenAndAFailedSubmitIsTold() {
        server.refuse("transaction-requests", 401);
        server.refuse("transaction-requests/submit", 500);
        signIn("ravi");
        main = startMain();
        Dialog d = popup(requests(), 0, "200");
        d.findViewById(R.id.confirm_btn).performClick();
        waitUntil(() -> "Something went wrong, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(main) instanceof RaiseRequestFragment);
    }

    /** A row without its date is still searched by its other fields. */
    @Test
    public void aRowWithoutDateIsSearched() {
        signIn("ravi");
        request("Deposit", 200);
        // The stored record is changed directly so the list arrives with a null date.
        server.requests("ravi").get(0).created_at = null;
        main = startMain();
        Fragment f = requests();
        ((EditText) f.getView().findViewById(R.id.search_view)).setText("dep");
        // The search still matches on the type although the date is missing.
        assertEquals(1, list(f).getAdapter().getItemCount());
    }

    /** Back right after a submit: its answer no longer reaches the screen that was left. */
    @Test
    public void leavingRightAfterASubmitIsSafe() {
        signIn("ravi");
        main = startMain();
        Fragment f = requests();
        popup(f, 0, "200").findViewById(R.id.confirm_btn).performClick();
        // Back is dispatched before any settle, so the submit's answer arrives after the screen
        // was left.
        f.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        main.getSupportFragmentManager().executePendingTransactions();
        settle();
        // Reaching the wallet screen means the late answer neither threw nor moved the screen.
        assertTrue(shown(main) instanceof WalletFragment);
    }

    /** Delete answered with an HTTP error: nothing throws on the missing body, the row stays. */
    @Test
    public void aRefusedDeleteKeepsTheRequest() {
        signIn("ravi");
        request("Withdraw", 600);
        server.refuse("transaction-requests/delete", 401);
        main = startMain();
        Fragment f = requests();
        list(f).getChildAt(0).findViewById(R.id.action_txt).performClick();
        settle();
        // The row stays both on screen and on the server.
        assertEquals(1, list(f).getAdapter().getItemCount());
        assertEquals(1, server.requests("ravi").size());
    }

    /** Delete tapped on two pending rows before the first answer: each answer removes its own row. */
    @Test
    public void twoDeletesTappedAtOnceRemoveTheirOwnRows() throws InterruptedException {
        signIn("ravi");
        request("Deposit", 200);
        request("Withdraw", 600);
        request("Deposit", 300);
        main = startMain();
        Fragment f = requests();
        assertEquals(3, list(f).getAdapter().getItemCount());
        // Rows 0 and 1 are the two newest requests, the 300 deposit and the 600 withdraw, so the
        // 200 deposit should be left.
        for (int row = 0; row < 2; row++) {
            list(f).getChildAt(row).findViewById(R.id.action_txt).performClick();
            // Requests expected to remain after this tap: 2 after the first, 1 after the second.
            int left = 2 - row;
            // Polls the server for up to a second, ten milliseconds at a time, until this tap's
            // request is gone.
            for (int i = 0; i < 100 && server.requests("ravi").size() > left; i++) Thread.sleep(10);
            // A further pause before the next tap.
            Thread.sleep(200);
        }
        settle();
        assertEquals(1, list(f).getAdapter().getItemCount());
        assertEquals("200", ((TextView) list(f).getChildAt(0).findViewById(R.id.smallHigPoint_txt)).getText().toString());
        // The remaining record on the server is the 200 deposit, matching the remaining row.
        assertEquals(200, server.requests("ravi").get(0).amount);
    }

    /** Twelve requests, ten a page: scrolling to the end of the list adds the last two once each. */
    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        signIn("ravi");
        // Amounts 201 to 212 keep every request distinct.
        for (int i = 1; i <= 12; i++) request("Deposit", 200 + i);
        main = startMain();
        Fragment f = requests();
        // Position 9 is the last row of the first page of ten, so reaching it loads the next page.
        list(f).scrollToPosition(9);
        settle();
        // Twelve, not fourteen or more: the second page's two requests are added once each.
        assertEquals(12, list(f).getAdapter().getItemCount());
    }
}
