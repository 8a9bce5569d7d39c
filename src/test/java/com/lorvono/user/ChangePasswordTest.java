/*
 * Opens the change-password screen from the profile tile of a signed-in main screen, fills its
 * three fields with submit, and checks the outcome both on screen and in the password the server
 * stores. Checks made by the screen itself surface as snackbars, while server answers surface as
 * toasts or as a return to the profile. checkPassword after each failure confirms that the stored
 * password was not replaced.
 */
package com.lorvono.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Fragment.ChangePasswordFragment;
import com.lorvono.user.Fragment.ProfileFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Old, new and confirm → password/update; mismatches and a wrong old password are refused with a message. */
public class ChangePasswordTest extends AppTest {

    private MainActivity main;

    /** Profile → change password. */
    private Fragment open() {
        signIn("ravi");
        main = startMain();
        openTile(main, R.id.profile_txt, ProfileFragment.class, R.id.change_password_layout);
        waitUntil(() -> shown(main) instanceof ChangePasswordFragment);
        return shown(main);
    }

    /**
     * Sets all three fields before clicking, so a second submit on the same fragment starts only
     * from the values given.
     */
    private static void submit(Fragment f, String old, String password, String confirm) {
        ((EditText) f.getView().findViewById(R.id.tv_oldpassword)).setText(old);
        ((EditText) f.getView().findViewById(R.id.tvnewpassword)).setText(password);
        ((EditText) f.getView().findViewById(R.id.tvconfnewpassword)).setText(confirm);
        f.getView().findViewById(R.id.submit_btn).performClick();
    }

    @Test
    public void aMismatchOrAnEmptyFieldIsRefusedOnTheScreen() {
        Fragment f = open();
        submit(f, "ravi@123", "new@456", "new@457");
        // settle lets the click's work run before the snackbar is searched for.
        settle();
        waitForSnackbar(main.getWindow().getDecorView(), "New Password And Confirm Password Should be Same");
        // An empty old password is refused even though the new password and its confirmation
        // agree.
        submit(f, "", "new@456", "new@456");
        settle();
        waitForSnackbar(main.getWindow().getDecorView(), "Password Field Cannot Be Empty");
        assertSame(f, shown(main));
        // The original password still works, so neither refusal reached the server's update.
        assertTrue(server.checkPassword("ravi", "ravi@123"));
    }

    @Test
    public void aWrongOldPasswordIsRefused() {
        Fragment f = open();
        submit(f, "wrong", "new@456", "new@456");
        waitUntil(() -> "The old password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(f, shown(main));
        assertTrue(server.checkPassword("ravi", "ravi@123"));
    }

    @Test
    public void theNewPasswordIsStoredAndTheProfileShows() {
        Fragment f = open();
        submit(f, "ravi@123", "new@456", "new@456");
        waitUntil(() -> shown(main) instanceof ProfileFragment);
        // The success toast is read only after the screen has returned to the profile.
        assertEquals("Your password is updated", ShadowToast.getTextOfLatestToast());
        assertTrue(server.checkPassword("ravi", "new@456"));
    }

    /** The change refused (HTTP error, no body): the screen stays. */
    @Test
    public void aRefusedChangeKeepsTheScreen() {
        // Refused before the screen opens, so the first submission meets the error.
        server.refuse("password/update", 500);
        Fragment f = open();
        submit(f, "ravi@123", "new@456", "new@456");
        // A silent failure gives no condition to wait for, so settle lets the answer arrive before
        // the check.
        settle();
        assertSame(f, shown(main));
    }

    /** Back before the answer: the answer no longer reaches the screen that was left. */
    @Test
    public void leavingBeforeTheAnswerIsSafe() {
        Fragment f = open();
        submit(f, "ravi@123", "new@456", "new@456");
        // Back is pressed while the update's answer is still pending.
        f.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Runs the back-stack pop now, so the profile shows before the late answer is handled.
        main.getSupportFragmentManager().executePendingTransactions();
        settle();
        // The late answer neither throws nor takes the user off the profile.
        assertTrue(shown(main) instanceof ProfileFragment);
    }
}
