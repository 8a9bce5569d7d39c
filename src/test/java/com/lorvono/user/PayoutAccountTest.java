/*
 * Drives the payout-account screens end to end under Robolectric against the stub backend,
 * checking both the rows on screen and the records the server stores. Every test begins with
 * accounts() or startMain(), which sets main; submit() and newForm() read main inside their wait
 * conditions, so they only work after it. submit() fills the add or edit form and then waits for a
 * list fragment to come back, so a test that expects the form to stay after a refused call clicks
 * submit itself instead of calling submit(). Refusals are armed on the server by path, before the
 * call they should affect.
 */
package com.lorvono.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Fragment.AccountListFragment;
import com.lorvono.user.Fragment.PaymentAccountManagementFragment;
import com.lorvono.user.Fragment.ProfileFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.backend.State.Account;

/**
 * AccountListFragment lists the payout accounts; PaymentAccountManagementFragment adds one
 * (IFSC and branch only for "Account Details") or edits one; the delete icon removes one.
 */
@Config(qualifiers = AppTest.TALL_PHONE)
public class PayoutAccountTest extends AppTest {

    /**
     * Per-test state set by accounts() or startMain(); the helpers' waitUntil lambdas dereference
     * it, so calling them first would fail on null.
     */
    private MainActivity main;

    /** Profile → payout accounts, once the list is in. */
    private Fragment accounts() {
        signIn("ravi");
        main = startMain();
        openTile(main, R.id.profile_txt, ProfileFragment.class, R.id.accoutnManager_layout);
        // Waiting for at least one child, not only for the fragment type, means the list call has
        // answered and rows are bound; callers read getChildAt(0) right away, which would be null
        // on an empty list.
        waitUntil(() -> shown(main) instanceof AccountListFragment && list(shown(main)).getChildCount() > 0);
        return shown(main);
    }

    private static RecyclerView list(Fragment f) {
        // Looked up on every call because submit() ends on a new list fragment; a RecyclerView
        // kept from the earlier one would belong to a view that is no longer shown.
        return f.getView().findViewById(R.id.account_rv);
    }

    /** Fills the form (type by its spinner position; ifsc and branch only where given) and submits it; returns the list shown after. */
    private Fragment submit(Fragment form, int type, String name, String number, String ifsc, String branch) {
        View v = form.getView();
        ((Spinner) v.findViewById(R.id.accType_spinner)).setSelection(type);
        // Lets the form react to the chosen type before the bank-detail layout's visibility is
        // asserted below.
        settle();
        ((EditText) v.findViewById(R.id.accName_txt)).setText(name);
        ((EditText) v.findViewById(R.id.accNumber_txt)).setText(number);
        // A null ifsc selects the wallet path: nothing is typed into the bank fields and their
        // layout must be hidden, so every null-ifsc call also checks that the form hid it.
        if (ifsc != null) {
            assertEquals(View.VISIBLE, v.findViewById(R.id.accountDetail_layout).getVisibility());
            ((EditText) v.findViewById(R.id.ifsc_etxt)).setText(ifsc);
            ((EditText) v.findViewById(R.id.addrePincode_etxt)).setText(branch);
        } else {
            assertEquals(View.GONE, v.findViewById(R.id.accountDetail_layout).getVisibility());
        }
        v.findViewById(R.id.submit_btn).performClick();
        // A set adapter on the shown list marks the reload after the save as finished; a refused
        // save never reaches this state, so the wait would not end.
        waitUntil(() -> shown(main) instanceof AccountListFragment && shown(main) != form && list(shown(main)).getAdapter() != null);
        // Lets the new list lay out its rows so callers can read children by index.
        settle();
        return shown(main);
    }

    private Fragment newForm(Fragment list) {
        // The create button opens an empty form, as opposed to tapping a row, which opens one
        // filled for editing.
        list.getView().findViewById(R.id.create_btn).performClick();
        waitUntil(() -> shown(main) instanceof PaymentAccountManagementFragment);
        return shown(main);
    }

    @Test
    public void listsTheAccountsWithoutBankFieldsForAWallet() {
        // Row 0 is the account the stub server already holds for the member before any test adds
        // one.
        View row = list(accounts()).getChildAt(0);
        assertEquals("UPI", text(row, R.id.accType_txt));
        assertEquals("Ravi Kumar", text(row, R.id.accName_txt));
        assertEquals("ravi@upi", text(row, R.id.accNum_txt));
        assertEquals(View.GONE, row.findViewById(R.id.ifsc_layout).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.accBranch_layout).getVisibility());
    }

    @Test
    public void aBankAccountIsAddedWithItsIfscAndBranch() {
        // Spinner position 0 is the type stored as "Account Details"; passing an ifsc makes
        // submit() assert that the bank-detail layout is visible for it.
        Fragment list = submit(newForm(accounts()), 0, "Ravi Kumar", "001122334455", "SBIN0001234", "Andheri");
        // Index 1 because the existing account stays at index 0 and the new record follows it.
        Account added = server.accounts("ravi").get(1);
        assertEquals("Account Details", added.type);
        assertEquals("SBIN0001234", added.ifsc_code);
        assertEquals("Andheri", added.branch);
        waitForSnackbar(main.getWindow().getDecorView(), "Account saved");
        // Row 1 on screen matches record 1 on the server, so the list keeps the server's order.
        View row = list(list).getChildAt(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ifsc_layout).getVisibility());
        assertEquals("SBIN0001234", text(row, R.id.ifsc_txt));
        assertEquals("Andheri", text(row, R.id.accBranch_txt));
    }

    @Test
    public void aWalletAccountIsAddedWithoutBankFields() {
        // Position 1 is a wallet type; the null ifsc and branch make submit() assert that the
        // bank-detail layout is hidden.
        Fragment list = submit(newForm(accounts()), 1, "Ravi K", "9876543210", null, null);
        Account added = server.accounts("ravi").get(1);
        assertEquals("Paytm", added.type);
        assertEquals("9876543210", added.ac_number);
        // The stored wallet record carries null bank fields, not empty strings.
        assertNull(added.ifsc_code);
        assertNull(added.branch);
        // Two items: the existing account plus the one just added.
        assertEquals(2, list(list).getAdapter().getItemCount());
    }

    @Test
    public void aTappedAccountIsEdited() {
        Fragment list = accounts();
        // Tapping the row itself opens the form filled with that account for editing.
        list(list).getChildAt(0).performClick();
        waitUntil(() -> shown(main) instanceof PaymentAccountManagementFragment);
        // Position 3 is another wallet type, so this edit changes both the type and the number.
        list = submit(shown(main), 3, "Ravi Kumar", "9876543210@ybl", null, null);
        List<Account> all = server.accounts("ravi");
        // Still one record with the same id: an edit replaces the account in place instead of
        // adding another.
        assertEquals(1, all.size());
        assertEquals(201, all.get(0).id);
        assertEquals("PhonePe", all.get(0).type);
        assertEquals("9876543210@ybl", text(list(list).getChildAt(0), R.id.accNum_txt));
    }

    @Test
    public void theDeleteIconRemovesTheAccount() {
        Fragment list = accounts();
        list(list).getChildAt(0).findViewById(R.id.btn_delete).performClick();
        // The row leaves the adapter only after the delete has answered, so the count is polled
        // rather than read at once.
        waitUntil(() -> list(list).getAdapter().getItemCount() == 0);
        waitForSnackbar(main.getWindow().getDecorView(), "Payment Account Removed!");
        assertTrue(server.accounts("ravi").isEmpty());
    }

    /** The list refused (HTTP error, no body): the screen stays and says so. */
    @Test
    public void aRefusedListIsTold() {
        // Armed before sign-in so that the list's first load is the call that fails, with an error
        // status and no body.
        server.refuse("account", 401);
        signIn("ravi");
        main = startMain();
        openTile(main, R.id.profile_txt, ProfileFragment.class, R.id.accoutnManager_layout);
        // The toast comes when the failed answer arrives, so it is polled instead of read right
        // after the click.
        waitUntil(() -> "Something went wrong, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(main) instanceof AccountListFragment);
    }

    /** A refused save keeps the form; the next save, now as a wallet, carries only the fields of that one. */
    @Test
    public void aSaveAfterARefusedOneSendsOnlyItsOwnFields() {
        // The form is opened while saving is still allowed; the refusal is armed only afterwards.
        Fragment form = newForm(accounts());
        server.refuse("account/save", 500);
        settle();
        // The type spinner is left at its default position here, so the IFSC field is typed as
        // part of a bank account.
        View v = form.getView();
        ((EditText) v.findViewById(R.id.ifsc_etxt)).setText("SBIN0001234");
        ((EditText) v.findViewById(R.id.accName_txt)).setText("Ravi Kumar");
        ((EditText) v.findViewById(R.id.accNumber_txt)).setText("001122334455");
        v.findViewById(R.id.submit_btn).performClick();
        settle();
        // The same form instance is still shown after the refused save.
        assertSame(form, shown(main));
        server.allow("account/save");
        // The second save switches to wallet position 1; its record must have no IFSC even though
        // the field was typed for the refused save, so the form sends only the fields of the type
        // now chosen.
        submit(form, 1, "Ravi K", "9876543210", null, null);
        assertNull(server.accounts("ravi").get(1).ifsc_code);
    }

    /** An update refused (HTTP error, no body): the form stays. */
    @Test
    public void aRefusedUpdateKeepsTheForm() {
        Fragment list = accounts();
        list(list).getChildAt(0).performClick();
        waitUntil(() -> shown(main) instanceof PaymentAccountManagementFragment);
        Fragment form = shown(main);
        // Armed once the edit form is open, so only the update call fails.
        server.refuse("account/update", 500);
        settle();
        ((EditText) form.getView().findViewById(R.id.accName_txt)).setText("Ravi Kumar");
        ((EditText) form.getView().findViewById(R.id.accNumber_txt)).setText("ravi@ybl");
        form.getView().findViewById(R.id.submit_btn).performClick();
        settle();
        assertSame(form, shown(main));
    }

    /** Back before an update has answered: the answer no longer reaches the form that was left. */
    @Test
    public void leavingBeforeAnUpdateAnswersIsSafe() {
        Fragment list = accounts();
        list(list).getChildAt(0).performClick();
        waitUntil(() -> shown(main) instanceof PaymentAccountManagementFragment);
        View form = shown(main).getView();
        settle();
        ((EditText) form.findViewById(R.id.accName_txt)).setText("Ravi Kumar");
        ((EditText) form.findViewById(R.id.accNumber_txt)).setText("ravi@ybl");
        form.findViewById(R.id.submit_btn).performClick();
        // Back is dispatched before any settle, so the update's answer arrives after the form has
        // already been left.
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Runs the pop at once so the late answer meets the list fragment rather than the form.
        main.getSupportFragmentManager().executePendingTransactions();
        settle();
        // Reaching this with the list shown means the late answer neither threw nor moved the
        // screen.
        assertTrue(shown(main) instanceof AccountListFragment);
    }
}
