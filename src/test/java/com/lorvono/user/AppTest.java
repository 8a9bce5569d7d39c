/*
 * Gives every job test the same lifecycle. Before each test it clears the process-wide state,
 * starts and resets the BackendServer at base_url's port, and routes RxJava errors into a list.
 * After each test it fails if that list is not empty. Between the two, helpers drive screens on
 * Robolectric's paused main looper: waitUntil and settle pump it, because answers arrive on other
 * threads. signIn, login, launch, startMain and next build activities the way Android would, and
 * post and postBets talk to the server directly. texts flattens visible text for assertions.
 */
package com.lorvono.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvono.player.R;
import com.lorvono.user.Activity.LoginActivity;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Activity.SplashActivity;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.Utils.UserSessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;

import stub.backend.BackendServer;
import stub.backend.State.Member;

/** Shared set-up of the job tests: the backend stand-in at the port of the app's base_url, and the app under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The screen qualifiers of a tall phone, for tests that need several rows on screen at once. */
    protected static final String TALL_PHONE = "w411dp-h891dp";

    /** The date format of the app's screens and of its game_date. */
    protected static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    protected BackendServer server;
    /**
     * The Robolectric Application, used for resources, preferences and the session.
     */
    protected Context app;
    /** What RxJava could hand to no observer: an exception thrown in an observer's onNext on the main thread lands here. */
    protected final List<Throwable> rxErrors = new ArrayList<>();

    @Before
    public void startBackend() throws ReflectiveOperationException {
        // Uses the Application rather than an activity, so the strings and preferences are the
        // app-wide ones.
        app = RuntimeEnvironment.getApplication();
        // Material's Snackbar queue is one per process: one left showing by an earlier test would hold back the next.
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        // The field is static, hence the null target; clearing it drops the shared queue.
        snackbars.set(null, null);
        // Uri.getPort returns -1 when base_url names no port. The server must listen where the
        // app's requests go.
        server = BackendServer.start(Uri.parse(app.getString(R.string.base_url)).getPort());
        // Restores the seed data, so passwords and balances changed by one test do not carry into
        // the next.
        server.reset();
        // The field is static and outlives any activity; left set, it would steer onBackPressed by
        // the previous test's screen.
        MainActivity.currentFragment = "";
        // Collecting the errors instead of letting RxJava rethrow them lets nothingThrown report
        // every one at the end.
        RxJavaPlugins.setErrorHandler(rxErrors::add);
    }

    /** A test fails when an observer threw (the app would have crashed), even where the screen looked right. */
    @After
    public void nothingThrown() {
        // Reset first, so RxJava's global hook is cleared even when the assertion below fails.
        RxJavaPlugins.reset();
        assertEquals(Collections.emptyList(), rxErrors);
    }

    /** Runs the main looper until the condition holds (answers arrive from the server on other threads). */
    protected void waitUntil(BooleanSupplier condition) {
        // 500 rounds of idle and a 10 ms sleep give about 5 seconds of real time. The condition is
        // checked after each idle, so posted work runs before the first check.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Reached only when all 500 rounds pass without the condition holding.
        fail("condition not met in time");
    }

    /** Lets pending calls finish: idles until nothing more arrives for a while. */
    protected void settle() {
        // Always runs 30 rounds, about 300 ms, however much or little arrives; it has no condition
        // to end early.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Saves a logged-in session for the member, as LoginActivity does after a login. */
    protected void signIn(String username) {
        Member m = server.member(username);
        // The token comes from the server, so later requests carrying it are accepted as this
        // member's.
        String token = server.login(username);
        // Same argument order as LoginActivity's call, with the numeric id turned into text.
        new UserSessionManager(app).createUserLoginSession(String.valueOf(m.id), m.name, m.email, m.mobile, token,
                m.status, m.verification, m.referral);
        // commit() writes synchronously, so the flag is stored before the test builds an activity
        // that reads it.
        app.getSharedPreferences(Constant.sharedPref, Context.MODE_PRIVATE).edit().putBoolean("savelogin", true).commit();
    }

    /** Opens the login screen, types the username and password and presses Login. */
    protected LoginActivity login(String username, String password) {
        // Returns right after the click without waiting, so callers wait for the answer
        // themselves, e.g. with waitUntil(login::isFinishing).
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtUserName)).setText(username);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /** Launches the app through its splash: the settings load and the splash time passes; next(splash) opens what it asks for. */
    protected SplashActivity launch() {
        // The list is static. Clearing it makes the wait below see settings loaded by this splash,
        // not by an earlier launch.
        Constant.settingModelList.clear();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> !Constant.settingModelList.isEmpty());
        // Moves Robolectric's clock 3 seconds ahead, so messages the splash posted with a delay up
        // to then run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    protected MainActivity startMain() {
        // setup() runs create, start and resume; settle() then lets the first screen's requests
        // answer.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** Starts the activity that this one asked for, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) {
        // Robolectric records started intents instead of starting them, and this takes the next
        // one from that record.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // fail() throws, so a null intent never reaches the line below.
        if (intent == null) fail("no activity started by " + from.getClass().getSimpleName());
        try {
            // Only explicit intents work: an intent without a component gives null here and fails
            // with NullPointerException.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // Passes the intent, so its extras reach the new activity as they would on a device.
            T started = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return started;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The fragment shown in the main screen's frame. */
    protected static Fragment shown(MainActivity main) {
        // null when no fragment is in the frame yet, e.g. before a posted transaction runs.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /** Taps the main screen's item, waits for the screen it opens and taps the tile of that screen. */
    protected void openTile(MainActivity main, int item, Class<? extends Fragment> screen, int tile) {
        main.findViewById(item).performClick();
        // Fragment transactions are posted, so the screen is found by class once the looper has
        // run them.
        waitUntil(() -> screen.isInstance(shown(main)));
        shown(main).getView().findViewById(tile).performClick();
    }

    /** Pulls the list down as a drag does: the spinner shows and the screen's refresh runs. */
    protected static void pull(SwipeRefreshLayout swipe) {
        // Sets the spinner first, as a real drag shows it before calling the listener.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    /** The text of the TextView of the given id under v. */
    protected static String text(View v, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if no
        // view has that id.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The text of the TextView of the given id in the fragment's view. */
    protected static String text(Fragment f, int id) {
        return text(f.getView(), id);
    }

    /** Waits for a Snackbar's text under root, moving the clock on in steps (one left by an earlier test is first animated away). */
    protected void waitForSnackbar(View root, String text) {
        waitUntil(() -> {
            // Each check moves the clock 50 ms, so 500 checks can cover about 25 seconds of
            // virtual time, enough to animate an old Snackbar away and a new one in.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return texts(root).contains(text);
        });
    }

    /** Waits out the day's first and last seconds, where the seed's bid times (00:00:0x, 23:59:5x) are not yet past or all past. */
    protected static void awayFromMidnight() {
        // Sleeps on the wall clock through the window from 23:59:50 to 00:00:04. At 23:59:55, for
        // example, it waits about 9 seconds.
        while (LocalTime.now().isAfter(LocalTime.of(23, 59, 50)) || LocalTime.now().isBefore(LocalTime.of(0, 0, 4))) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Posts the form to the backend stand-in with the saved session's token, as the app does; returns the connection. */
    protected HttpURLConnection post(String path, String form) throws IOException {
        // The URL is base_url followed by path, so path is relative to base_url just as in the
        // app's requests.
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.base_url) + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The token comes from the saved session, so signIn must run first.
        c.setRequestProperty("Authorization", "Bearer " + new UserSessionManager(app).getUserDetails().get("token"));
        // Closing the stream ends the body before the caller reads the response.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    /** Posts single-digit bets (a JSON list of number and points) on today's open "Day Star" as the app does; returns the answer. */
    protected JsonObject postBets(String bets) {
        try {
            // Today's date in the app's dd-MM-yyyy form; the bets JSON is URL-encoded, because its
            // braces, quotes and commas would break the form.
            String form = "game_type=single_digit&game_id=1&game_session=open&game_date=" + LocalDate.now().format(APP_DATE)
                    + "&bets=" + URLEncoder.encode(bets, "UTF-8");
            // The \A delimiter makes the whole body one token. HttpURLConnection.getInputStream
            // throws IOException for error statuses, which ends up as a RuntimeException here.
            String body = new Scanner(post("betting", form).getInputStream(), "UTF-8").useDelimiter("\\A").next();
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The texts (or, for empty fields, the hints) of the visible views under root, one after another. */
    protected static String texts(View root) {
        // Buttons and EditTexts are TextViews, so their labels and contents appear too.
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        // An invisible parent hides its whole subtree, even children marked VISIBLE.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // The hint is used only when the text is empty and a hint exists. An empty field with
            // hint "Password" gives "Password | ".
            out.append(t.getText().length() == 0 && t.getHint() != null ? t.getHint() : t.getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            // Walks depth-first in child order, so the text follows the layout's order.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
