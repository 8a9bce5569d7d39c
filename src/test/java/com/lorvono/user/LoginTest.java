/*
 * Logs in through LoginActivity as two members. "ravi" is verified and goes straight to
 * MainActivity with the session and the "savelogin" flag stored. "meena" is sent on to
 * VerifyActivity with her mobile number and code. Other cases check refused logins, empty fields,
 * wrong codes and server-side code checks, and confirm the session stays empty and "savelogin"
 * stays unset. The server object supplies each member's current code, and its refuse calls force
 * HTTP errors on named endpoints.
 */
package com.lorvono.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvono.player.R;
import com.lorvono.user.Activity.LoginActivity;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Activity.VerifyActivity;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.Utils.UserSessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Logging in (verified and unverified members) and verifying the phone by its code. */
public class LoginTest extends AppTest {

    /**
     * Waits until the login has queued the next activity, because the verify screen is only
     * started after the login reply arrives.
     */
    private VerifyActivity verifyScreen() {
        LoginActivity login = login("meena", "meena@123");
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }

    private boolean saveLogin() {
        // A missing key reads as false, so a member who never completed a login counts as not
        // saved.
        return app.getSharedPreferences(Constant.sharedPref, Context.MODE_PRIVATE).getBoolean("savelogin", false);
    }

    @Test
    public void verifiedMemberReachesTheMainScreenWithTheSessionSaved() {
        LoginActivity login = login("ravi", "ravi@123");
        // A finishing login screen marks the moment the session has been written, so the session
        // reads that follow are not racing the reply.
        waitUntil(login::isFinishing);
        Map<String, String> session = new UserSessionManager(app).getUserDetails();
        assertEquals("1", session.get("login_id"));
        assertEquals("Ravi Kumar", session.get("name"));
        assertEquals("9876543210", session.get("mobile"));
        assertEquals("RAVI1001", session.get("referral"));
        assertTrue(saveLogin());
        MainActivity main = next(login);
        // the balance call succeeds with the saved token
        waitUntil(() -> "1000".equals(((TextView) main.findViewById(R.id.bala_txt)).getText().toString()));
    }

    @Test
    public void unverifiedMemberIsSentACodeAndTheRightCodeReachesTheMainScreen() {
        VerifyActivity verify = verifyScreen();
        Intent started = verify.getIntent();
        assertEquals("9123456780", started.getStringExtra("mobile"));
        // The code handed to the verify screen must equal the one the server issued for "meena".
        assertEquals(server.otp("meena"), started.getStringExtra("otp"));
        assertEquals("9123456780", ((EditText) verify.findViewById(R.id.edtNumber)).getText().toString());
        // Before the code is checked, the login must not be remembered; otherwise a relaunch would
        // skip verification.
        assertFalse(saveLogin());

        ((EditText) verify.findViewById(R.id.edtOtp)).setText(server.otp("meena"));
        verify.findViewById(R.id.submit_btn).performClick();
        waitUntil(verify::isFinishing);
        assertTrue(server.isVerified("meena"));
        assertTrue(saveLogin());
        MainActivity main = next(verify);
        waitUntil(() -> texts(main.getWindow().getDecorView()).contains("Meena Shah"));
    }

    @Test
    public void wrongCodeShowsAMessageAndStays() {
        VerifyActivity verify = verifyScreen();
        // Picks a code that always differs from the real one: if the server's code is "1111",
        // "2222" is typed, otherwise "1111".
        String wrong = server.otp("meena").equals("1111") ? "2222" : "1111";
        ((EditText) verify.findViewById(R.id.edtOtp)).setText(wrong);
        verify.findViewById(R.id.submit_btn).performClick();
        settle();
        assertTrue(texts(verify.getWindow().getDecorView()).contains("Please enter valid otp"));
        assertFalse(verify.isFinishing());
        // No queued activity shows the wrong code never opened the main screen.
        assertNull(shadowOf(verify).peekNextStartedActivity());
        assertFalse(server.isVerified("meena"));
        assertFalse(saveLogin());
    }

    /** The server checks the typed code (a code that only contains the sent one passes the screen's own check), and an error status leaves the screen. */
    @Test
    public void theServerChecksTheCodeAndAnErrorStatusLeavesTheScreen() {
        VerifyActivity verify = verifyScreen();
        ((EditText) verify.findViewById(R.id.edtOtp)).setText(server.otp("meena") + "9");
        // Clearing earlier toasts means the toast waited for next can only come from this click.
        ShadowToast.reset();
        verify.findViewById(R.id.submit_btn).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please enter valid otp", ShadowToast.getTextOfLatestToast());

        // The correct code is now answered with a 500, so the screen must stay open with nothing
        // saved.
        server.refuse("verification", 500);
        ((EditText) verify.findViewById(R.id.edtOtp)).setText(server.otp("meena"));
        verify.findViewById(R.id.submit_btn).performClick();
        settle();
        assertFalse(verify.isFinishing());
        assertFalse(server.isVerified("meena"));
        assertFalse(saveLogin());
    }

    @Test
    public void wrongPasswordOrARefusedLoginStays() {
        LoginActivity login = login("ravi", "ravi@999");
        // The wrong password is rejected by the server, so the message arrives asynchronously and
        // must be waited for.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        // the right password, answered with an HTTP error
        server.refuse("login", 500);
        ((EditText) login.findViewById(R.id.edtPassword)).setText("ravi@123");
        login.findViewById(R.id.login_btn).performClick();
        settle();
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertNull(new UserSessionManager(app).getUserDetails().get("token"));
        assertFalse(saveLogin());
    }

    @Test
    public void emptyFieldsShowAMessageWithoutALogin() {
        LoginActivity login = login("", "ravi@123");
        // The toast is read right after the click without waiting, so the empty-field check must
        // run before any network call.
        assertEquals("UserName is required.", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.edtUserName)).setText("ravi");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("Password is required.", ShadowToast.getTextOfLatestToast());
        // Settling after the toast shows that no login request was sent in the background.
        settle();
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertNull(new UserSessionManager(app).getUserDetails().get("token"));
    }
}
