/*
 * Follows the online status MyApplication reports to the server as activities start and stop.
 * Going to the background must send "idle", and coming back must send "active". Handing over from
 * the splash to the main screen must send nothing. Each test resets MyApplication's static
 * foreground field first, so the state left by one test cannot hide a report in the next.
 */
package com.lorvono.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Activity.SplashActivity;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.Utils.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * MyApplication sends "active" when the app comes to the foreground and "idle" when it leaves
 * it, not when moving between activities, with the member's current token. The application is
 * started before each test, so each login here comes after its start.
 */
public class OnlineStatusTest extends AppTest {

    /** MyApplication keeps its foreground state in a static, which outlives the test before: back to the value at process start. */
    @Before
    public void freshProcessState() throws ReflectiveOperationException {
        Field foreground = MyApplication.class.getDeclaredField("m_foreground");
        foreground.setAccessible(true);
        // The field is static, so null is passed as the target, and -1 restores the value the doc
        // comment gives for process start.
        foreground.setInt(null, -1);
    }

    @Test
    public void leavingSendsIdleAndComingBackSendsActive() {
        signIn("ravi");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> "active".equals(server.lastStatus("ravi")));

        main.pause().stop();
        // Moves the main looper's clock on 400 ms, so any report posted with a delay after leaving
        // falls due before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        waitUntil(() -> "idle".equals(server.lastStatus("ravi")));

        main.restart().resume();
        waitUntil(() -> "active".equals(server.lastStatus("ravi")));
    }

    @Test
    public void movingFromTheSplashToTheMainScreenSendsNothing() {
        signIn("ravi");
        // The list is emptied so the wait below can tell when this splash has loaded the settings
        // again.
        Constant.settingModelList.clear();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil(() -> "active".equals(server.lastStatus("ravi")) && !Constant.settingModelList.isEmpty());
        // Blanking the recorded status means any report sent during the handover would show up in
        // the final check.
        server.member("ravi").last_status = null;

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent toMain = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // The splash pauses, then the main screen starts, and only then does the splash stop, the
        // same order Android uses. This keeps one activity started throughout the handover.
        splash.pause();
        Robolectric.buildActivity(MainActivity.class, toMain).setup();
        splash.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        // Still null after the splash has stopped and time has passed, so the handover sent no
        // status report.
        assertNull(server.lastStatus("ravi"));
    }
}
