/*
 * Drives the recharge flow from the wallet's recharge tile through the UPI library's
 * PaymentUiActivity, with the test playing the payment app. openRecharge launches through the
 * splash and opens the tile. pay types an amount and presses Pay, chooseUpiApp picks the single
 * listed app, and answer hands the app's response string back to the chooser. The Status in that
 * response decides the outcome: SUCCESS credits the balance and returns to the wallet, and
 * SUBMITTED reports pending without credit. FAILURE or no answer keep the recharge screen with the
 * failure icon.
 */
package com.lorvono.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draravel.IndiUpi.ui.PaymentUiActivity;
import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Fragment.WalletFragment;
import com.lorvono.user.Fragment.WalletRechargeFragement;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stub.backend.State.Entry;

/** Recharge by UPI, with a UPI payment app played by the test. */
public class UpiRechargeTest extends AppTest {

    /**
     * Set by openRecharge and used by every later helper, so openRecharge must run first in each
     * test.
     */
    private MainActivity main;

    /** Registers another program on the phone that handles upi://pay requests. */
    private void installUpiApp() {
        ComponentName payApp = new ComponentName("com.example.payapp", "com.example.payapp.PayActivity");
        // Without this registered activity and filter PaymentUiActivity lists no UPI app, which is
        // the case withoutUpiAppItSaysSoAndReportsFailure relies on.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(payApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("upi");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(payApp, filter);
    }

    /** Launches the app as ravi (the splash loads the settings), opens the wallet and its recharge tile. */
    private void openRecharge() {
        signIn("ravi");
        // next(launch()) goes from the splash to MainActivity, so server settings such as
        // min_deposit set beforehand reach the recharge screen.
        main = next(launch());
        main.findViewById(R.id.top_wallet_layotu).performClick();
        settle();
        main.findViewById(R.id.walletrecharge_layout).performClick();
        // The screen counts as ready only once edUpa is filled; pay checks that Pay is enabled
        // after this.
        waitUntil(() -> ((EditText) main.findViewById(R.id.edUpa)).getText().length() > 0);
        settle();
        assertTrue(shown(main) instanceof WalletRechargeFragement);
    }

    /** Types the amount and presses Pay. */
    private void pay(String amount) {
        ((EditText) main.findViewById(R.id.edAmount)).setText(amount);
        // Pay must already be enabled here; payWaitsForTheTransactionDetails shows it stays off
        // when the details call fails.
        assertTrue(main.findViewById(R.id.button_pay).isEnabled());
        main.findViewById(R.id.button_pay).performClick();
        settle();
    }

    /** Opens the library's app chooser that Pay started and picks the (only) UPI app in it. */
    private PaymentUiActivity chooseUpiApp() {
        PaymentUiActivity chooser = next(main);
        assertEquals("PaymentPayload Using", ((TextView) chooser.findViewById(R.id.upiPayTitle)).getText().toString());
        RecyclerView list = chooser.findViewById(R.id.upiAppList);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        return chooser;
    }

    /** The UPI app answers the request that the chooser started for result 1001. */
    private IntentForResult answer(PaymentUiActivity chooser, String response) {
        IntentForResult request = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(1001, request.requestCode);
        // A null response means the payment app was left unanswered: RESULT_CANCELED with no data,
        // which the app reports as Cancelled.
        Intent data = response == null ? null : new Intent().putExtra("response", response);
        shadowOf(chooser).receiveResult(request.intent, response == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        return request;
    }

    private int iconRes() {
        // Compares the drawable's source resource id, since an ImageView keeps no resource id of
        // its own.
        return shadowOf(((ImageView) main.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void successfulPaymentCreditsTheBalanceAndReturnsToTheWallet() {
        installUpiApp();
        openRecharge();
        pay("150");
        PaymentUiActivity chooser = chooseUpiApp();
        Uri request = answer(chooser, "txnId=UPI123&responseCode=00&Status=SUCCESS&txnRef=R1").intent.getData();

        assertEquals("upi", request.getScheme());
        assertEquals("wallet.stand-in@upi", request.getQueryParameter("pa"));
        // The amount goes into the upi URI as a decimal, so "150" typed becomes am=150.0.
        assertEquals("150.0", request.getQueryParameter("am"));
        assertEquals("INR", request.getQueryParameter("cu"));
        assertTrue(request.getQueryParameter("tid").startsWith("TXN"));
        waitUntil(() -> shown(main) instanceof WalletFragment);
        assertTrue(chooser.isFinishing());
        // 1000 + 150 = 1150, and the last ledger row is a 150-point deposit.
        assertEquals(1150, server.balance("ravi"), 0.001);
        Entry last = server.ledger("ravi").get(server.ledger("ravi").size() - 1);
        assertEquals("deposit", last.type);
        assertEquals(150, last.points, 0.001);
        assertTrue(ShadowToast.showedToast("150 points are added to your wallet"));
    }

    @Test
    public void submittedPaymentIsSentAsPendingWithoutCredit() {
        installUpiApp();
        openRecharge();
        pay("200");
        answer(chooseUpiApp(), "txnId=UPI124&responseCode=01&Status=SUBMITTED&txnRef=R2");

        waitUntil(() -> shown(main) instanceof WalletFragment);
        // SUBMITTED is reported as pending and leaves the balance at 1000.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("pending"));
        assertEquals(1000, server.balance("ravi"), 0.001);
    }

    @Test
    public void failedPaymentShowsTheFailureIconAndMessage() {
        installUpiApp();
        openRecharge();
        int ledger = server.ledger("ravi").size();
        pay("150");
        answer(chooseUpiApp(), "txnId=UPI125&responseCode=ZD&Status=FAILURE&txnRef=R3");
        settle();

        assertEquals(R.drawable.ic_failed, iconRes());
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        assertTrue(((TextView) main.findViewById(R.id.textView_status)).getText().toString().contains("FAILURE"));
        assertTrue(shown(main) instanceof WalletRechargeFragement);
        assertEquals(1000, server.balance("ravi"), 0.001);
        // A failure adds no ledger row.
        assertEquals(ledger, server.ledger("ravi").size());
    }

    @Test
    public void paymentLeftWithoutAnswerCountsAsCancelled() {
        installUpiApp();
        openRecharge();
        pay("150");
        answer(chooseUpiApp(), null);
        settle();

        assertEquals(R.drawable.ic_failed, iconRes());
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(1000, server.balance("ravi"), 0.001);
    }

    @Test
    public void amountKeepsTwoDecimalsAndBelowTheMinimumIsRefused() {
        installUpiApp();
        server.setSetting("min_deposit", "250");
        openRecharge();
        EditText amount = main.findViewById(R.id.edAmount);
        // Typed one character at a time so the field's checks apply at each keystroke; the third
        // decimal is dropped, leaving 100.25.
        for (char typed : "100.256".toCharArray()) amount.getText().append(typed);
        assertEquals("100.25", amount.getText().toString());

        main.findViewById(R.id.button_pay).performClick();
        settle();
        // 100.25 is below the 250 minimum, so the field shows the error and no payment activity
        // starts.
        assertEquals("Request point should be greater than 250", amount.getError().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backArrowReturnsToTheWallet() {
        openRecharge();
        main.findViewById(R.id.imageViewBack).performClick();
        settle();
        assertTrue(shown(main) instanceof WalletFragment);
    }

    @Test
    public void withoutUpiAppItSaysSoAndReportsFailure() {
        openRecharge();
        pay("150");
        PaymentUiActivity chooser = next(main);

        assertTrue(ShadowToast.showedToast("No UPI app found, please install one to continue"));
        // With no UPI app the chooser finishes at once and the recharge screen shows the failure
        // icon, with no credit.
        assertTrue(chooser.isFinishing());
        assertEquals(R.drawable.ic_failed, iconRes());
        assertEquals(1000, server.balance("ravi"), 0.001);
    }

    /** The paid recharge's report refused (HTTP error, no body): the user is told, nothing crashes. */
    @Test
    public void aRefusedReportIsTold() {
        installUpiApp();
        openRecharge();
        server.refuse("upi/transaction", 500);
        pay("150");
        answer(chooseUpiApp(), "txnId=UPI126&responseCode=00&Status=SUCCESS&txnRef=R4");
        // The payment app reports success but upi/transaction answers 500; the test passes once
        // the generic error toast appears.
        waitUntil(() -> "Something went wrong, please try again".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Without the transaction details (their call refused), Pay stays off. */
    @Test
    public void payWaitsForTheTransactionDetails() {
        server.refuse("upi/transaction/generate", 500);
        openRecharge();
        assertFalse(main.findViewById(R.id.button_pay).isEnabled());
    }
}
