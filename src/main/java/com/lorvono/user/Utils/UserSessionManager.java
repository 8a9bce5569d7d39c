/*
 * Stores the logged-in user's profile, API token, balance, locations, coupon, order and delivery
 * values as strings in one private SharedPreferences file. Setters write through the single editor
 * made in the constructor, and getters build a new HashMap keyed by the public KEY_ constants,
 * holding null where nothing was stored. createUserLoginSession saves the login fields and sets
 * the flag isUserLoggedIn reads, while logoutUser wipes the whole file and opens LoginActivity.
 * MyApplication reads the token from getUserDetails for its Bearer header.
 */
package com.lorvono.user.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lorvono.user.Activity.LoginActivity;

import java.util.HashMap;

public class UserSessionManager {

    // Shared pref file name
    private static final String PREFER_NAME = "com.vncommunication.shoppis9";
    // All Shared Preferences Keys
    private static final String IS_USER_LOGIN = "IsUserLoggedIn";

    /**
     * These values are both the stored preference keys and the keys of the returned maps; renaming
     * one leaves data saved under the old key unread.
     */
    public static final String KEY_STORE_ID = "store_id";
    public static final String KEY_BALANCE = "balance";
    public static final String KEY_NUMBER = "mobile";
    public static final String KEY_AMOUNT = "coupon_amount";
    public static final String KEY_LONGITUDE_VENDOR = "longitudes";
    public static final String KEY_LATITUDE_VENDOR = "latitudes";
    public static final String KEY_FCM_TOKEN = "fcm_token";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_NAME = "name";
    public static final String KEY_COUPON = "coupon";
    public static final String KEY_TOKEN = "token";
    private static final String IS_LOCATION_AVAILABLE = "isLocationAvaible";
    public static final String KEY_STATUS = "status";
    public static final String KEY_VERIFICATION = "verification";
    public static final String KEY_SAVE_FRAGMENT_ID = "tokenid";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_RIDER_STATUS = "rider_status";
    public static final String KEY_NOTIFICATION_COUNT = "notifi_count";
    public static final String KEY_ORDER_ID = "order_id";
    public static final String DELIVERY_DETAILS_NAME = "deliveryname";
    public static final String DELIVERY_DETAILS_MOBILE = "deliverymobile";
    public static final String KEY_DIFFERENT_CONDITION = "key";
    public static final String KEY_REFERRAL = "referral";
    public static final String KEY_USERID = "login_id";
    public static final String KEY_RIDER_ID = "rider_id";
    SharedPreferences pref;
    /**
     * One editor serves every method; a setter's puts wait in it until that setter's apply or
     * commit writes them.
     */
    SharedPreferences.Editor editor;

    public static String CURRENCY = "currncy";
    private static final String ADD_PRODUCT = "addproduct";

    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    /**
     * getSharedPreferences returns one shared instance per file name within the process, so
     * separate UserSessionManager objects see each other's applied values at once.
     */
    public UserSessionManager(Context context) {
        this._context = context;
        // Shared Preferences
        pref = _context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);

        editor = pref.edit();
    }

    /**
     * Uses commit, so the login values are written synchronously before this returns. The other
     * setters use apply, which updates memory at once and writes to disk later. This method also
     * sets the logged-in flag.
     */
    public void createUserLoginSession(String userid, String name, String email, String number, String token, String status, String verification, String referral) {
        editor.putString(KEY_USERID, userid);
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_EMAIL, email);
        editor.putString(KEY_NUMBER, number);
        editor.putString(KEY_TOKEN, token);
        editor.putString(KEY_STATUS, status);
        editor.putString(KEY_VERIFICATION, verification);
        editor.putString(KEY_REFERRAL, referral);
        editor.putBoolean(IS_USER_LOGIN, true);

        editor.commit();
    }

    /**
     * Coordinates are stored as the strings given, such as "12.97", with no parsing or range
     * check.
     */
    public void saveLatitudeLongitude(String latitude, String longitude) {
        editor.putString(KEY_LATITUDE, latitude);
        editor.putString(KEY_LONGITUDE, longitude);

        editor.apply();
    }

    /**
     * Kept under separate keys, so it does not overwrite the user's own position from
     * saveLatitudeLongitude.
     */
    public void saveVendorLatLong(String latitude, String longitude) {
        editor.putString(KEY_LATITUDE_VENDOR, latitude);
        editor.putString(KEY_LONGITUDE_VENDOR, longitude);

        editor.apply();
    }

    /**
     * Stored outside the login session but also returned by getUserDetails.
     */
    public void setBalance(String balance) {
        editor.putString(KEY_BALANCE, balance);

        editor.apply();
    }

    /**
     * The count stays a string; getNotificationCount returns it unparsed.
     */
    public void saveNotificationCount(String notificationCount) {
        editor.putString(KEY_NOTIFICATION_COUNT, notificationCount);

        editor.apply();
    }

    public void saveRiderStatus(String rider_status) {
        editor.putString(KEY_RIDER_STATUS, rider_status);

        editor.apply();
    }

    public void saveOrderId(String orderId) {
        editor.putString(KEY_ORDER_ID, orderId);

        editor.apply();
    }

    public void saveDeliverDetails(String Name, String Number) {
        editor.putString(DELIVERY_DETAILS_NAME, Name);
        editor.putString(DELIVERY_DETAILS_MOBILE, Number);

        editor.apply();
    }

    /**
     * Saved under the key "key" and read back by getDifferentActivity.
     */
    public void saveDifferentActivity(String activity) {
        editor.putString(KEY_DIFFERENT_CONDITION, activity);

        editor.apply();
    }

    public void saveCouponCode(String coupon) {
        editor.putString(KEY_COUPON, coupon);

        editor.apply();
    }

    /**
     * Saved under the key "tokenid" and read back by getFragmentId.
     */
    public void fragmentId(String tokenid) {
        editor.putString(KEY_SAVE_FRAGMENT_ID, tokenid);

        editor.apply();
    }

    /**
     * Saved under KEY_FCM_TOKEN in this file and read back by getToken.
     */
    public void saveToken(String token) {
        editor.putString(KEY_FCM_TOKEN, token);
        editor.apply();

    }

    public void saveStoreId(String store_id) {
        editor.putString(KEY_STORE_ID, store_id);
        editor.apply();

    }

    /**
     * Each single-value getter returns a map that always contains its key with a null value when
     * unset, so callers must check the value rather than containsKey.
     */
    public HashMap<String, String> getStoreId() {
        HashMap<String, String> user = new HashMap<>();
        user.put(KEY_STORE_ID, pref.getString(KEY_STORE_ID, null));
        return user;
    }

    public HashMap<String, String> getRiderStatus() {
        HashMap<String, String> user = new HashMap<>();
        user.put(KEY_RIDER_STATUS, pref.getString(KEY_RIDER_STATUS, null));
        return user;
    }

    public HashMap<String, String> getBalance() {
        HashMap<String, String> user = new HashMap<>();
        user.put(KEY_BALANCE, pref.getString(KEY_BALANCE, null));
        return user;
    }

    public HashMap<String, String> getNotificationCount() {
        HashMap<String, String> user = new HashMap<>();
        user.put(KEY_NOTIFICATION_COUNT, pref.getString(KEY_NOTIFICATION_COUNT, null));
        return user;
    }

    public HashMap<String, String> getOrderId() {
        HashMap<String, String> user = new HashMap<>();
        user.put(KEY_ORDER_ID, pref.getString(KEY_ORDER_ID, null));
        return user;
    }

    public HashMap<String, String> getDeliveryDetails() {
        HashMap<String, String> user = new HashMap<>();
        user.put(DELIVERY_DETAILS_NAME, pref.getString(DELIVERY_DETAILS_NAME, null));
        user.put(DELIVERY_DETAILS_MOBILE, pref.getString(DELIVERY_DETAILS_MOBILE, null));
        return user;
    }

    public HashMap<String, String> getDifferentActivity() {
        HashMap<String, String> user = new HashMap<>();
        user.put(KEY_DIFFERENT_CONDITION, pref.getString(KEY_DIFFERENT_CONDITION, null));
        return user;
    }


    public HashMap<String, String> getToken() {
        HashMap<String, String> user = new HashMap<>();
        user.put(KEY_FCM_TOKEN, pref.getString(KEY_FCM_TOKEN, null));

        return user;
    }

    public HashMap<String, String> getCouponCode() {
        HashMap<String, String> user = new HashMap<>();
        user.put(KEY_COUPON, pref.getString(KEY_COUPON, null));
        return user;
    }

    public HashMap<String, String> getCouponAmount() {
        HashMap<String, String> user = new HashMap<>();
        user.put(KEY_AMOUNT, pref.getString(KEY_AMOUNT, null));
        return user;
    }

    public HashMap<String, String> getFragmentId() {
        HashMap<String, String> user = new HashMap<>();
        user.put(KEY_SAVE_FRAGMENT_ID, pref.getString(KEY_SAVE_FRAGMENT_ID, null));
        return user;
    }

    /**
     * Returns nine entries, the eight login fields written by createUserLoginSession plus the
     * balance from setBalance, each null if never saved.
     */
    public HashMap<String, String> getUserDetails() {

        HashMap<String, String> user = new HashMap<>();


        // user ID
        user.put(KEY_USERID, pref.getString(KEY_USERID, null));

        // user token
        user.put(KEY_TOKEN, pref.getString(KEY_TOKEN, null));

        // user name
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));

        // user email id
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));

        // user mobile number
        user.put(KEY_NUMBER, pref.getString(KEY_NUMBER, null));

        // user status
        user.put(KEY_STATUS, pref.getString(KEY_STATUS, null));

        // user verification
        user.put(KEY_VERIFICATION, pref.getString(KEY_VERIFICATION, null));

        user.put(KEY_BALANCE, pref.getString(KEY_BALANCE, null));

        user.put(KEY_REFERRAL, pref.getString(KEY_REFERRAL, null));


        // return user
        return user;
    }

    public HashMap<String, String> getLatitudeLongitude() {

        HashMap<String, String> user = new HashMap<>();

        user.put(KEY_LATITUDE, pref.getString(KEY_LATITUDE, null));

        user.put(KEY_LONGITUDE, pref.getString(KEY_LONGITUDE, null));


        return user;
    }

    /**
     * Reads the vendor keys, which are separate from the user coordinates in getLatitudeLongitude.
     */
    public HashMap<String, String> getVendorLatLong() {

        HashMap<String, String> user = new HashMap<>();

        user.put(KEY_LATITUDE_VENDOR, pref.getString(KEY_LATITUDE_VENDOR, null));

        user.put(KEY_LONGITUDE_VENDOR, pref.getString(KEY_LONGITUDE_VENDOR, null));


        return user;
    }


    /**
     * Clear session details
     */
    public void logoutUser() {
        // Clearing all data from Shared Preferences
        editor.clear();
        // commit writes synchronously, so the file is empty before LoginActivity starts; the clear
        // also drops tokens, locations, coupon and delivery values, not only the login.
        editor.commit();

        // After logout redirect user to Login Activity
        Intent i = new Intent(_context, LoginActivity.class);
        _context.startActivity(i);
    }

    /**
     * Removes only the two delivery-detail keys; the login session and all other values stay.
     */
    public void personalInfo() {
        editor.remove(DELIVERY_DETAILS_NAME);
        editor.remove(DELIVERY_DETAILS_MOBILE);
        editor.apply();


    }

    /**
     * Quick check for login
     **/
    // Get Login State
    public boolean isUserLoggedIn() {
        // True once createUserLoginSession wrote the flag. logoutUser clears it.
        return pref.getBoolean(IS_USER_LOGIN, false);
    }

    /**
     * No method of this class sets this key, so while it is absent the result is false.
     */
    public boolean isLocationAvailable() {
        return pref.getBoolean(IS_LOCATION_AVAILABLE, false);
    }


}
