/*
 * Checks that the member details screen shows the signed-in member's session values, and that its
 * share button depends on the app/update call. The details screen is reached from the footer's
 * profile entry. Each test signs in before starting MainActivity, because the screens read the
 * session. The share tests read the started chooser from the activity shadow, so a refused call is
 * proven by no activity being started at all.
 */
package com.lorvono.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Fragment.ProfileFragment;
import com.lorvono.user.Fragment.ProfileManagementFragment;

import org.junit.Test;

/** The profile shows the member's details from the session; share shares the referral code with the app link. */
public class ProfileTest extends AppTest {

    /** Footer profile → "My Details". */
    private Fragment details(MainActivity main) {
        // Opens the profile tile and then its details entry; the wait below is needed because the
        // fragment swap has not finished when openTile returns.
        openTile(main, R.id.profile_txt, ProfileFragment.class, R.id.profile_management_layout);
        waitUntil(() -> shown(main) instanceof ProfileManagementFragment);
        return shown(main);
    }

    @Test
    public void detailsShowTheMembersSession() {
        signIn("ravi");
        Fragment f = details(startMain());
        assertEquals("Ravi Kumar", text(f, R.id.username_txt));
        assertEquals("RAVI1001", text(f, R.id.referral_txt));
        assertEquals("ravi@example.com", text(f, R.id.email_txt));
        assertEquals("9876543210", text(f, R.id.mobileNum_txt));
        assertEquals("active", text(f, R.id.status_txt));
        assertEquals("verified", text(f, R.id.verification_txt));
        assertEquals("1000", text(f, R.id.balance_txt));
    }

    @Test
    public void shareOffersTheReferralCodeWithTheAppLink() {
        signIn("ravi");
        MainActivity main = startMain();
        details(main).getView().findViewById(R.id.share_btn).performClick();
        // A one-slot array lets the lambda keep the intent it polled, since a lambda cannot assign
        // a local variable; getNextStartedActivity consumes the intent, so it must be stored on
        // the first non-null poll.
        Intent[] chooser = new Intent[1];
        waitUntil(() -> (chooser[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Use Referral Code : RAVI1001") && text.contains("127.0.0.1:8089/app/download"));
    }

    /** The share call refused (HTTP error, no body): the screen stays and nothing is shared. */
    @Test
    public void aRefusedShareCallKeepsTheScreen() {
        // The refusal is set before the screen opens; a 500 with no body must neither move off the
        // details screen nor start the chooser.
        server.refuse("app/update", 500);
        signIn("ravi");
        MainActivity main = startMain();
        details(main).getView().findViewById(R.id.share_btn).performClick();
        settle();
        assertTrue(shown(main) instanceof ProfileManagementFragment);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
