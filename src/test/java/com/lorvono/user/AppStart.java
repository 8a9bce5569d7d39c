/*
 * Starts the app the way a user would, by launching it and following what the splash opens. It
 * then prints the name and visible texts of the screen the user would see.
 */
package com.lorvono.user;

import android.app.Activity;

import org.junit.Test;

/**
 * The README's start example (run on its own with -Dtest=AppStart): the host's part only. It starts the
 * backend stand-in, launches the manifest's launcher activity with its Application, lets the splash
 * time pass, starts the activity that the app asks for and prints that screen with its visible texts.
 */
public class AppStart extends AppTest {

    @Test
    public void start() {
        // launch() runs the splash through its delay, and next() builds the activity that the
        // splash requested.
        Activity screen = next(launch());
        System.out.println("Showing " + screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView()));
    }
}
