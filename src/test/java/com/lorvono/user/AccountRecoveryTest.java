/*
 * Drives the two recovery screens from a fresh login screen, types into their fields and reads the
 * toasts they show. It checks each outcome against the BackendServer's state. Answers come back on
 * other threads, so each assertion that follows a request waits for a toast. Checks that need no
 * request read the latest toast at once.
 */
package com.lorvono.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvono.player.R;
import com.lorvono.user.Activity.ForgotPassword;
import com.lorvono.user.Activity.ForgotUserNameActivity;
import com.lorvono.user.Activity.LoginActivity;
import com.lorvono.user.Activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The username recovered by mobile, and a password reset by a code, both from the login screen's links. */
public class AccountRecoveryTest extends AppTest {

    /**
     * Builds a new LoginActivity for each call, so every test starts clean. next() then builds and
     * settles the activity that the link asked for, and the generic cast fails with
     * ClassCastException at the call site if the link opens another screen.
     */
    private <T extends android.app.Activity> T openFromLogin(int link) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(link).performClick();
        return next(login);
    }

    private void type(android.app.Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * Waits only until some toast exists, so an older toast satisfies it at once. That is why
     * callers call ShadowToast.reset() first when an earlier toast may still be the latest.
     */
    private String toastAfter(Runnable action) {
        action.run();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void usernameIsRecoveredByMobile() {
        // The mobile number is the seeded member's, so the answer names that member.
        ForgotUserNameActivity forgot = openFromLogin(R.id.forgotUserName_txt);
        type(forgot, R.id.edtUserName, "9876543210");
        assertEquals("Your username is ravi", toastAfter(() -> forgot.findViewById(R.id.submit_btn).performClick()));
    }

    @Test
    public void mobileMustHaveTenDigits() {
        ForgotUserNameActivity forgot = openFromLogin(R.id.forgotUserName_txt);
        // Nothing is typed, so the empty-field message must appear before any request, with no
        // waiting.
        forgot.findViewById(R.id.submit_btn).performClick();
        assertEquals("Mobile Number is required.", ShadowToast.getTextOfLatestToast());
        // Five digits pass the empty check but fail the ten-digit check.
        type(forgot, R.id.edtUserName, "98765");
        forgot.findViewById(R.id.submit_btn).performClick();
        assertEquals("Enter valid mobile number is required.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordResetLetsTheMemberLogInWithTheNewPassword() {
        ForgotPassword forgot = openFromLogin(R.id.forgotPassword_txt);
        type(forgot, R.id.edtUserName, "ravi");
        // No reset is needed here, because this is the first toast on the new screen.
        assertEquals("The code is sent to your registered mobile number",
                toastAfter(() -> forgot.findViewById(R.id.getOtp_btn).performClick()));
        // A successful code request shows the password fields.
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.pass_layout).getVisibility());
        // the code goes to the member's phone only
        assertEquals("", ((TextView) forgot.findViewById(R.id.otp_txt)).getText().toString());

        // The code is read from the server's member record, since the screen never shows it.
        type(forgot, R.id.otp_edtxt, server.member("ravi").reset_otp);
        type(forgot, R.id.newPassword_edtxt, "ravi@456");
        type(forgot, R.id.confirmPass_edtxt, "ravi@456");
        // Without the reset, the "code is sent" toast would satisfy toastAfter at once.
        ShadowToast.reset();
        assertEquals("Your password is changed", toastAfter(() -> forgot.findViewById(R.id.submit_btn).performClick()));
        // Checks the change on the server first, then proves it through a real login.
        assertTrue(server.checkPassword("ravi", "ravi@456"));

        LoginActivity login = login("ravi", "ravi@456");
        // Login finishes its activity only once it has started the next one, so next() finds an
        // intent.
        waitUntil(login::isFinishing);
        assertTrue(next(login) instanceof MainActivity);
    }

    @Test
    public void resetNeedsAMatchingConfirmationAndTheSentCode() {
        ForgotPassword forgot = openFromLogin(R.id.forgotPassword_txt);
        type(forgot, R.id.edtUserName, "ravi");
        toastAfter(() -> forgot.findViewById(R.id.getOtp_btn).performClick());
        String code = server.member("ravi").reset_otp;
        type(forgot, R.id.otp_edtxt, code);
        type(forgot, R.id.newPassword_edtxt, "ravi@456");
        // Swaps two digits, so the fields differ only in order.
        type(forgot, R.id.confirmPass_edtxt, "ravi@465");
        forgot.findViewById(R.id.submit_btn).performClick();
        assertEquals("New Password And Confirm Password Should be Same", ShadowToast.getTextOfLatestToast());
        // Empty fields must fail the required check before the comparison, since "" equals "".
        type(forgot, R.id.newPassword_edtxt, "");
        type(forgot, R.id.confirmPass_edtxt, "");
        forgot.findViewById(R.id.submit_btn).performClick();
        assertEquals("Password is required.", ShadowToast.getTextOfLatestToast());
        // Gives any request that slipped out time to land, so the password check below would see a
        // change.
        settle();
        assertTrue(server.checkPassword("ravi", "ravi@123"));

        // Picks a code that is surely wrong: if the sent code is "1111" it types "2222", and for
        // any other code, e.g. "4821", it types "1111".
        type(forgot, R.id.otp_edtxt, code.equals("1111") ? "2222" : "1111");
        type(forgot, R.id.newPassword_edtxt, "ravi@456");
        type(forgot, R.id.confirmPass_edtxt, "ravi@456");
        // Clears the mismatch toast, so toastAfter waits for the server's answer.
        ShadowToast.reset();
        assertEquals("Please enter valid otp", toastAfter(() -> forgot.findViewById(R.id.submit_btn).performClick()));
        assertTrue(server.checkPassword("ravi", "ravi@123"));
    }

    @Test
    public void resetCodeNeedsAKnownUsername() {
        ForgotPassword forgot = openFromLogin(R.id.forgotPassword_txt);
        // Submitting with no username is rejected locally, with no wait.
        forgot.findViewById(R.id.getOtp_btn).performClick();
        assertEquals("UserName is required.", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.edtUserName, "nobody");
        ShadowToast.reset();
        assertEquals("No account has this username", toastAfter(() -> forgot.findViewById(R.id.getOtp_btn).performClick()));
        // An unknown username must not open the password fields.
        assertEquals(View.GONE, forgot.findViewById(R.id.pass_layout).getVisibility());
    }
}
