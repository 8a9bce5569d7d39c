/*
 * Static helpers shared by the screens: the preferences file name, the settings and notification
 * lists, one progress dialog, toasts and snackbars, hiding the keyboard, and reformatting server
 * time text. The dialog pair keeps at most one dialog open at a time. The date helpers all go
 * through format, which never throws on bad text.
 */
package com.lorvono.user.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.lorvono.user.model.NotificationModelClass.NotificationModel;
import com.lorvono.user.model.SettingModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class Constant {

    /**
     * Name of the SharedPreferences file that holds the boolean "savelogin".
     */
    public static final String sharedPref = "LoginPrefs";

    /**
     * The server's settings in its order (setting/get). Empty until the splash screen's request
     * succeeds.
     */
    public static ArrayList<SettingModel> settingModelList = new ArrayList<>();

    public static ArrayList<NotificationModel> notificationList = new ArrayList<>();

    /**
     * The only dialog reference; it is null whenever no dialog is open.
     */
    private static ProgressDialog progressDialog;

    /**
     * One shared dialog: a second show replaces the first one.
     */
    public static void showProgressDialog(Context context) {
        // Closing any earlier dialog first means a missed dismiss never leaves two dialogs
        // stacked.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog shows, so callers may call it more than once per request.
     */
    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was no longer showing, so the old dialog and its context
        // are not kept.
        progressDialog = null;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** What the user is told when a call fails without an answer from the server (network or HTTP error). */
    public static void showErrorToast(Context context) {
        Toast.makeText(context, "Something went wrong, please try again", Toast.LENGTH_LONG).show();
    }

    public static void showSnackBar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void hideKeyboard(Activity activity) {
        // When nothing has focus there is no window token to use, so the keyboard is left as it
        // is.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Day of the month of a server time "yyyy-MM-dd HH:mm:ss", e.g. "05".
     */
    public static String getOnlydate(String createdAt) {
        return format(createdAt, "yyyy-MM-dd HH:mm:ss", "dd");
    }

    /**
     * Month and year of a server time "yyyy-MM-dd HH:mm:ss", e.g. "Mar 2026".
     */
    public static String getMonthYear(String createdAt) {
        return format(createdAt, "yyyy-MM-dd HH:mm:ss", "MMM yyyy");
    }

    /**
     * Time of a server time "yyyy-MM-dd HH:mm:ss", e.g. "02:30 PM".
     */
    public static String getOnlyTime(String createdAt) {
        return format(createdAt, "yyyy-MM-dd HH:mm:ss", "hh:mm a");
    }

    /**
     * A bid time: its last 8 characters "HH:mm:ss" (alone or after a date) as e.g. "02:30 PM".
     */
    public static String getDateInMonth(String dateTime) {
        // Text of 8 characters or fewer is used whole, so "14:30:00" gives "02:30 PM". Shorter
        // text such as "9:30" fails to parse and is returned unchanged.
        String time = dateTime != null && dateTime.length() > 8 ? dateTime.substring(dateTime.length() - 8) : dateTime;
        return format(time, "HH:mm:ss", "hh:mm a");
    }

    /**
     * An empty text for null; the value unchanged when it does not match the pattern.
     */
    private static String format(String value, String fromPattern, String toPattern) {
        if (value == null) {
            return "";
        }
        try {
            // DateFormat.parse reads from the start and may ignore trailing text, so a value with
            // extra characters after a matching part still converts.
            return new SimpleDateFormat(toPattern, Locale.ENGLISH).format(new SimpleDateFormat(fromPattern, Locale.ENGLISH).parse(value));
        } catch (ParseException e) {
            return value;
        }
    }
}
