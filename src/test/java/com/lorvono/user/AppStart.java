package com.lorvono.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lorvono.user.Activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The README's start example (run on its own with -Dtest=AppStart): the host's part only. It starts the
 * backend stand-in, launches the manifest's launcher activity with its Application, lets the splash
 * time pass, starts the activity that the app asks for and prints that screen with its visible texts.
 */
public class AppStart extends AppTest {

    @Test
    public void start() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity screen = next(splash);
        System.out.println("Showing " + screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView()));
    }
}
