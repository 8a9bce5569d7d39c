/*
 * Drives the launch screens under Robolectric. One test checks that the settings arrive in the
 * server's order before login opens. The other makes the settings call fail and checks that both
 * splash classes still move on to LoginActivity.
 */
package com.lorvono.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lorvono.user.Activity.ActivitySplash;
import com.lorvono.user.Activity.LoginActivity;
import com.lorvono.user.Activity.SplashActivity;
import com.lorvono.user.Utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;

/** The launcher loads the settings and, after 3 s, opens login or (with "savelogin") the main screen. */
public class LaunchTest extends AppTest {

    @Test
    public void firstStartOpensLoginWithTheSettingsLoaded() {
        SplashActivity splash = launch();
        // Index 1 holds the "forum" key, so the list was filled in the order the server sent it
        // before the splash moved on.
        assertEquals("forum", Constant.settingModelList.get(1).getSetting_key());
        LoginActivity login = next(splash);
        assertFalse(texts(login.getWindow().getDecorView()).isEmpty());
    }

    @Test
    public void refusedSettingsStillLeadToLogin() {
        server.refuse("setting/get", 500);
        // Each splash activity is run in turn against the same refused call, so each must reach
        // login on its own.
        for (Class<? extends Activity> type : Arrays.asList(SplashActivity.class, ActivitySplash.class)) {
            Activity splash = Robolectric.buildActivity(type).setup().get();
            settle();
            // Moves the main looper's clock on by the splash's 3 s delay, so the delayed start of
            // the next screen falls due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertTrue(next(splash) instanceof LoginActivity);
        }
    }
}
