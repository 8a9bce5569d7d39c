/*
 * Checks the two ways of logging out through the confirm dialog, and the logout forced when the
 * balance call is refused. In every logout case the token is cleared, "savelogin" is explicitly
 * false and LoginActivity is started. The dialog's other button must close it and leave the
 * session in place.
 */
package com.lorvono.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;

import com.lorvono.player.R;
import com.lorvono.user.Activity.LoginActivity;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.Utils.UserSessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging out by the confirm dialog (drawer or Back on home), and the forced logout on a refused balance call. */
public class LogoutTest extends AppTest {

    /**
     * Reads "savelogin" with a default of true, so only an explicitly stored false passes, not a
     * missing key.
     */
    private void assertLoggedOutTo(MainActivity main) {
        assertNull(new UserSessionManager(app).getUserDetails().get("token"));
        assertFalse(app.getSharedPreferences(Constant.sharedPref, Context.MODE_PRIVATE).getBoolean("savelogin", true));
        assertTrue(next(main) instanceof LoginActivity);
    }

    @Test
    public void drawerLogoutClearsTheSessionAndShowsLogin() {
        signIn("ravi");
        MainActivity main = startMain();
        main.findViewById(R.id.logout_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok_btn).performClick();
        // Waits for the server to record "logout" for the member, so the logout call has completed
        // before the session is checked.
        waitUntil(() -> "logout".equals(server.lastStatus("ravi")));
        assertLoggedOutTo(main);
    }

    @Test
    public void backOnHomeAsksAndTheOtherButtonClosesTheDialog() {
        signIn("ravi");
        MainActivity main = startMain();
        // Back only asks to log out while the home fragment is current, so that state is asserted
        // first.
        assertEquals("homeFragment", MainActivity.currentFragment);
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn2).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).peekNextStartedActivity());
        // The stored name still matching the server's member shows that dismissing the dialog left
        // the session alone.
        assertEquals(server.member("ravi").name, new UserSessionManager(app).getUserDetails().get("name"));
    }

    @Test
    public void refusedBalanceCallLogsOut() {
        signIn("ravi");
        // Tokens are revoked before the screen starts, so its first balance call is refused and
        // must trigger the forced logout.
        server.revokeTokens("ravi");
        MainActivity main = startMain();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(ShadowToast.showedToast("Your session has expired, please log in again"));
        assertLoggedOutTo(main);
    }
}
