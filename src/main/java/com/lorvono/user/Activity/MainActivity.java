/*
 * Hosts the signed-in user's main screen: a drawer, a top bar and a footer whose taps swap
 * fragments in frame_layout, a live clock, and a wallet balance and notification badge loaded from
 * the server. onCreate reads the bearer token and display name from UserSessionManager once, picks
 * the first screen from the launch intent, binds views, attaches click handlers and then starts
 * three asynchronous calls: balance, push-token upload and notification list. Results land on the
 * main thread and write to static views (drawer_bal, bala_txt, notif_count) and to shared Constant
 * lists. The back key is routed by the static currentFragment string, and logout goes through a
 * confirmation dialog that clears the saved-login flag, the session and the server status.
 */
package com.lorvono.user.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvono.player.R;
import com.lorvono.user.Api.APIClient;
import com.lorvono.user.Api.ApiService;
import com.lorvono.user.Fragment.AccountListFragment;
import com.lorvono.user.Fragment.AllJodiFragment;
import com.lorvono.user.Fragment.AllPanaGameFragment;
import com.lorvono.user.Fragment.AllPanaInnerPageFragment;
import com.lorvono.user.Fragment.AllTransactionListFragment;
import com.lorvono.user.Fragment.BiddingFragment;
import com.lorvono.user.Fragment.DollarFragment;
import com.lorvono.user.Fragment.ForumFragment;
import com.lorvono.user.Fragment.HomeFragment;
import com.lorvono.user.Fragment.MarketCharts_Fragment;
import com.lorvono.user.Fragment.NotificationFragment;
import com.lorvono.user.Fragment.Play_GameFragment;
import com.lorvono.user.Fragment.ProfileFragment;
import com.lorvono.user.Fragment.SangamGamesFragment;
import com.lorvono.user.Fragment.SingleDigitGamesFragment;
import com.lorvono.user.Fragment.WalletFragment;
import com.lorvono.user.Fragment.WalletRechargeFragement;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.Utils.UserSessionManager;
import com.lorvono.user.model.AvailableGameModel.AvailableGameModel;
import com.lorvono.user.model.NotificationModelClass.NotificationDataModel;
import com.lorvono.user.model.NotificationModelClass.NotificationListModel;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.HttpException;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {
    /**
     * Drawer entries. Each handler closes the drawer before replacing the fragment in
     * frame_layout, so the new screen is not left hidden behind an open drawer.
     */
    LinearLayout nav_forum_layout, nav_transact_layout, nav_winningRe_layout, nav_wallet_layout,
            nav_datashborad, nav_biddingTime_layout, nav_bittingRecoreds_layout, nav_transaction_layout,
            nav_profile_layout, nav_market_layout;
    /**
     * Matched exactly and case-sensitively against fixed names in onBackPressed. The empty start
     * value matches no branch, so a back press does nothing until it is set. This class only reads
     * it.
     */
    public static String currentFragment = "";
    DrawerLayout drawer;
    NavigationView navigationView;
    /**
     * Top bar and footer icons. Their handlers replace the screen without calling closeDrawer.
     */
    ImageView drawer_image, home_txt, profile_txt, bidding_layout, dollar_img,notification_img;
    TextView nav_title_txt, nav_time_txt, title_txt;
    /**
     * Public and static, so the balance views can be reached without this activity's instance.
     * They point at whichever instance last ran init.
     */
    public static TextView drawer_bal, bala_txt;
    TextView time_txt;
    LinearLayout top_wallet_layotu;
    TextView logout_btn;
    // session
    UserSessionManager session;
    SharedPreferences preferences;
    SharedPreferences.Editor user_editor;
    /**
     * Period, in milliseconds, of the clock timer started in onCreate.
     */
    private final int interval = 1000; // 1 Second
    private Handler handler = new Handler();
    /**
     * Created in onCreate and cancelled in onDestroy. Each instance owns its own timer thread.
     */
    private Timer timer;
    private MutableLiveData<NotificationListModel> _apiNotificationData = new MutableLiveData<>();
    public LiveData<NotificationListModel> apiNotificationData = _apiNotificationData;
    /**
     * Read once in onCreate. Every request sends it as "Bearer " + token, so a token stored in the
     * session later is not seen by this instance.
     */
    String token, name;
    /**
     * Static, like the balance views. all_Notification shows it with the list size or hides it
     * when the list is empty.
     */
    public static Button notif_count;
    public static ArrayList<AvailableGameModel> availableGameList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The "savelogin" flag in these preferences is set to false both on logout and when the
        // balance call reports failure.
        preferences = getSharedPreferences(Constant.sharedPref, Context.MODE_PRIVATE);
        user_editor = preferences.edit();
        session = new UserSessionManager(this);
        token = session.getUserDetails().get("token");
        name = session.getUserDetails().get("name");
        // A launch with VIEW = "notifiTrasaction" always opens the wallet, one with value =
        // "gotobiding" the bidding screen. Otherwise home is added only on a fresh start. After
        // recreation the fragment manager restores the screen that was showing, and replacing it
        // here would discard that.
        if (getIntent().getStringExtra("VIEW") != null
                && getIntent().getStringExtra("VIEW").equalsIgnoreCase("notifiTrasaction")) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new WalletFragment(), "WalletFragment").commit();
        } else if ("gotobiding".equals(getIntent().getStringExtra("value"))) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new BiddingFragment(), "BiddingFragment").commit();
        } else if (savedInstanceState == null) {
            // Here and in the drawer, HomeFragment is tagged "DashboradFragment", but the footer
            // tags it "HomeFragment". A lookup by tag has to try both names.
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new HomeFragment(), "DashboradFragment").commit();
        }
        // init must run first. setData, onClick and the clock timer all write to views that only
        // init binds.
        init();
        // Attaches every click handler. It needs the fields bound by init, and the drawer field in
        // particular.
        onClick();
        setData();
        // Starts the push-token fetch. Its upload happens later, in a success callback, and uses
        // the token field already read above.
        initFirebase();
        // Shows a blocking progress dialog until the balance request finishes or fails.
        callBalance();
        // Fills the badge. It runs in parallel with callBalance, and either may return first.
        all_Notification();

        // Ticks every 1000 ms, starting at once, until onDestroy cancels it. TimerTask runs on a
        // background thread, so the text views are updated through runOnUiThread.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // A fresh Calendar on each tick gives the current local time. "hh" is the
                        // 12-hour field (01–12), so the AM/PM marker is added by hand from
                        // Calendar.AM_PM. For example, 14:05:09 is read with AM_PM = PM and shows
                        // "02:05:09 PM".
                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
                        if (cal.get(Calendar.AM_PM) == Calendar.AM) {
                            nav_time_txt.setText(sdf.format(cal.getTime()) + " AM");
                            time_txt.setText(sdf.format(cal.getTime()) + " AM");
                        } else {
                            nav_time_txt.setText(sdf.format(cal.getTime()) + " PM");
                            time_txt.setText(sdf.format(cal.getTime()) + " PM");
                        }
                    }
                });
            }
        }, 0, interval);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer thread. Without this, ticks would go on posting text updates to the
        // views of a destroyed activity.
        timer.cancel();
        super.onDestroy();
    }

    private void setData() {
        // The same session name goes to both the top bar title and the drawer header.
        title_txt.setText(name);
        nav_title_txt.setText(name);
    }

    private void init() {
        nav_forum_layout = findViewById(R.id.nav_forum_layout);
        nav_bittingRecoreds_layout = findViewById(R.id.nav_bittingRecoreds_layout);
        nav_winningRe_layout = findViewById(R.id.nav_winningRe_layout);
        nav_market_layout = findViewById(R.id.nav_market_layout);
        top_wallet_layotu = findViewById(R.id.top_wallet_layotu);
        notif_count = findViewById(R.id.notif_count);
        notification_img = findViewById(R.id.notification_img);
        logout_btn = findViewById(R.id.logout_btn);
        drawer_bal = findViewById(R.id.drawer_bal);
        bala_txt = findViewById(R.id.bala_txt);
        title_txt = findViewById(R.id.title_txt);
        nav_title_txt = findViewById(R.id.nav_title_txt);
        nav_time_txt = findViewById(R.id.nav_time_txt);
        time_txt = findViewById(R.id.time_txt);
        dollar_img = findViewById(R.id.dollar_img);
        home_txt = findViewById(R.id.home_txt);
        profile_txt = findViewById(R.id.profile_txt);
        bidding_layout = findViewById(R.id.bidding_layout);
        drawer_image = findViewById(R.id.drawer_image);
        nav_datashborad = findViewById(R.id.nav_datashborad);
        nav_biddingTime_layout = findViewById(R.id.nav_biddingTime_layout);
        nav_transact_layout = findViewById(R.id.nav_transact_layout);
        nav_wallet_layout = findViewById(R.id.nav_wallet_layout);
        nav_profile_layout = findViewById(R.id.nav_profile_layout);
        nav_transaction_layout = findViewById(R.id.nav_transaction_layout);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        // The forum item is made visible when the "forum" entry itself has value "on". This loop
        // only ever shows the item; it never hides it.
        if (Constant.settingModelList.size() > 0) {
            for (int i = 0; i < Constant.settingModelList.size(); i++) {
                if (Constant.settingModelList.get(i).getSetting_key().equalsIgnoreCase("forum")) {
                    if (Constant.settingModelList.get(i).getValue().equalsIgnoreCase("on")) {
                        nav_forum_layout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    private void onClick() {
        // Reachable only when the settings loop above made the forum item visible, unless the
        // layout already shows it.
        nav_forum_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.START);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new ForumFragment(), "ForumFragment").commit();
            }
        });
        // The balance area in the top bar opens the wallet, the same screen as the drawer's wallet
        // item.
        top_wallet_layotu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.START);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new WalletFragment(), "WalletFragment").commit();
            }
        });
        // This drawer item is looked up inline, not kept in a field, because nothing else in the
        // class refers to it.
        findViewById(R.id.nav_purchase_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.START);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new WalletRechargeFragement(), "WalletRechargeFragement").commit();
            }
        });
        // drawer slider
        drawer_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens from the start edge, matching the Gravity.START used by every closeDrawer
                // call.
                drawer.openDrawer(Gravity.START);
            }
        });

        nav_datashborad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.START);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new HomeFragment(), "DashboradFragment").commit();
            }
        });
        nav_biddingTime_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.START);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new BiddingFragment(), "BiddingFragment").commit();
            }
        });

        nav_transact_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.START);
                // One transaction list fragment serves three drawer items. The "VIEW" argument
                // chooses the filter: "all" here, "win" and "bet" below. No tag is given. When
                // currentFragment is "AllTransactionListFragment", back leads to the wallet.
                AllTransactionListFragment fragment = new AllTransactionListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("VIEW", "all");
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_layout, fragment);
                fragmentTransaction.commit();

            }
        });
        nav_winningRe_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.START);
                AllTransactionListFragment fragment = new AllTransactionListFragment();
                Bundle bundle = new Bundle();
                // Same fragment as the full transaction list, filtered by "win".
                bundle.putString("VIEW", "win");
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_layout, fragment);
                fragmentTransaction.commit();
            }
        });

        nav_bittingRecoreds_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.START);
                AllTransactionListFragment fragment = new AllTransactionListFragment();
                Bundle bundle = new Bundle();
                // Same fragment again, filtered by "bet".
                bundle.putString("VIEW", "bet");
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_layout, fragment);
                fragmentTransaction.commit();
            }
        });

        nav_wallet_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.START);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new WalletFragment(), "WalletFragment").commit();
            }
        });

        // The same ProfileFragment, with the same tag, is also reachable from the footer. Back
        // from "ChangePasswordFragment" returns here.
        nav_profile_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.START);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new ProfileFragment(), "ProfileFragment").commit();
            }
        });

        nav_market_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.START);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new MarketCharts_Fragment(), "MarketCharts_Fragment").commit();
            }
        });

        // footer
        home_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new HomeFragment(), "HomeFragment").commit();
            }
        });
        profile_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new ProfileFragment(), "ProfileFragment").commit();
            }
        });
        bidding_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new BiddingFragment(), "BiddingFragment").commit();
            }
        });
        dollar_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The only route in this class to DollarFragment.
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new DollarFragment(), "DollarFragment").commit();
            }
        });
        notification_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening this list does not hide or reset notif_count. Only all_Notification
                // changes the badge.
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new NotificationFragment(), "NotificationFragment").commit();
            }
        });
        logout_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.START);
                // Logout goes through the same confirmation dialog that back on the home screen
                // opens.
                showDialog();
            }
        });

    }

    /**
     * Builds the logout confirmation. With setCancelable(false), neither the back key nor an
     * outside tap dismisses it, so only btn2 closes it without logging out. ok_btn runs the logout
     * sequence.
     */
    public void showDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.logout_dialog);
        final TextView ok_btn = dialog.findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The local saved-login flag is cleared first, then the session. The server status
                // call that follows still has the auth token, because the field was copied in
                // onCreate and is not cleared by logoutUser.
                user_editor = preferences.edit();
                user_editor.putBoolean("savelogin", false);
                user_editor.apply();
                session.logoutUser();
                callApi("logout");
            }
        });
        TextView btn2 = dialog.findViewById(R.id.btn2);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Fetches the wallet balance and shows it in both balance views and the session. The progress
     * dialog is dismissed in onNext, onError and onComplete, so after a success it is dismissed
     * twice. Constant.dismissProgressDialog must accept repeated calls.
     */
    public void callBalance() {
        Constant.showProgressDialog(MainActivity.this);
        APIClient.getClient(this).create(ApiService.class)
                .getUserBalanceApi("Bearer " + token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Response<JsonObject>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Response<JsonObject> response) {
                        Constant.dismissProgressDialog();
                        Log.e("res_code", "" + response.code());
                        // Retrofit leaves the body null for non-2xx responses. Such a response is
                        // passed to onError, which logs it and dismisses the dialog, and the
                        // balance views are not touched.
                        if (response.body() == null) { onError(new HttpException(response)); return; }
                        JsonObject jsonObject = response.body();
                        // getAsString turns a JSON boolean true and the string "true" into the
                        // same text, so either form passes the check below.
                        String success = jsonObject.get("success").getAsString();
                        String msg = jsonObject.get("message").getAsString();
                        if (success.equalsIgnoreCase("true")) {
                            // "data" holds the balance as text and is shown exactly as received,
                            // for example "1250". The same string is stored with
                            // session.setBalance.
                            String userBalance = jsonObject.get("data").getAsString();
                            if (userBalance != null) {
                                drawer_bal.setText(userBalance);
                                bala_txt.setText(userBalance);
                                session.setBalance(userBalance);
                            }
                        } else {
                            // A reply with success other than "true" is treated as a rejected
                            // session. The saved-login flag and the session are cleared, and the
                            // server message is shown. The current screen is not changed here.
                            user_editor = preferences.edit();
                            user_editor.putBoolean("savelogin", false);
                            user_editor.apply();
                            session.logoutUser();
                            Toast.makeText(getApplicationContext(), "" + msg, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Log.e("e", "" + e);
                        Constant.dismissProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        Constant.dismissProgressDialog();
                    }
                });
    }

    /**
     * Asks Firebase for the instance token. Only a success listener is attached, so on failure no
     * upload happens and nothing is logged. On success the token is stored in the session and then
     * uploaded.
     */
    void initFirebase() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String newToken = instanceIdResult.getToken();
                Log.e("newToken", newToken);
                session.saveToken(newToken);

                // A multipart form with one field, "fcm_token", holding the push token.
                MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
                form.addFormDataPart("fcm_token", newToken);
                RequestBody formBody = form.build();
                // The third argument is the auth token field, not newToken. newToken travels only
                // inside the form body.
                updateFcmToken(MainActivity.this, formBody, token);
            }
        });
    }

    /**
     * Uploads the push-token form. The token parameter hides the field of the same name, though
     * both carry the same value from the one call site. Only a reply with success other than
     * "true" is shown to the user. HTTP errors and null bodies are only logged.
     */
    void updateFcmToken(Context context, RequestBody requestbody, String token) {
        APIClient.getClient(this).create(ApiService.class).updateFcmToken("Bearer " + token, requestbody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<JsonObject>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Response<JsonObject> response) {
                        Log.e("res_code", "" + response.code());
                        if (response.body() == null) { onError(new HttpException(response)); return; }
                        JsonObject jsonObject = response.body();
                        String success = jsonObject.get("success").getAsString();
                        String msg = jsonObject.get("message").getAsString();
                        if (!success.equalsIgnoreCase("true")) {
                            Toast.makeText(getApplicationContext(), "" + msg, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Log.e("e", "" + e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Loads the notification list into the shared Constant.notificationList and sets the badge
     * from its size. On a failed or non-"true" reply, the earlier list and badge stay as they
     * were.
     */
    void all_Notification() {
        APIClient.getClient(this).create(ApiService.class).get_all_notification("Bearer " + token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<NotificationDataModel>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Response<NotificationDataModel> response) {
                        Log.e("res_code", "" + response.code());
                        if (response.body() == null) { onError(new HttpException(response)); return; }
                        String success = response.body().getSuccess();
                        String msg = response.body().getMessage();
                        if (success.equalsIgnoreCase("true")) {
                            Gson gson = new Gson();
                            // Replaces the shared list wholesale. Other screens reading
                            // Constant.notificationList see the new list from this point on.
                            Constant.notificationList = response.body().getNotificationListModel().getNotificationLists();
                            // With 3 entries the badge shows "3". With a null or empty list it is
                            // set to GONE, so it takes no space in the bar.
                            if (Constant.notificationList != null && Constant.notificationList.size() != 0) {
                                notif_count.setVisibility(View.VISIBLE);
                                notif_count.setText("" + Constant.notificationList.size());
                            } else {
                                notif_count.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Log.e("e", "" + e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Returns from the inner page to the list it was opened from, chosen by
        // AllPanaInnerPageFragment.gameMenu. Both "AllPana" and "playGame" lead to
        // AllPanaGameFragment. Any other value leaves the screen unchanged.
        if (currentFragment.equals("AllPanaInnerPageFragment")) {
            new AllPanaInnerPageFragment();
            // gameMenu is a static field of AllPanaInnerPageFragment and is compared without case,
            // so "allpana" also matches. Both "AllPana" and "playGame" lead back to
            // AllPanaGameFragment.
            if (AllPanaInnerPageFragment.gameMenu.equalsIgnoreCase("sangamGame")) {
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new SangamGamesFragment(), "SangamGamesFragment").commit();
            } else if (AllPanaInnerPageFragment.gameMenu.equalsIgnoreCase("singleDigit")) {
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new SingleDigitGamesFragment(), "SingleDigitGamesFragment").commit();
            } else if (AllPanaInnerPageFragment.gameMenu.equalsIgnoreCase("allJodi")) {
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new AllJodiFragment(), "AllJodiFragment").commit();
            } else if (AllPanaInnerPageFragment.gameMenu.equalsIgnoreCase("AllPana")) {
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new AllPanaGameFragment(), "AllPanaGameFragment").commit();
            } else  if (AllPanaInnerPageFragment.gameMenu.equalsIgnoreCase("playGame")) {
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new AllPanaGameFragment(), "AllPanaGameFragment").commit();
            }
        } else if (currentFragment.equals("Play_GameFragment")) {
            // Rebuilds the inner page from Play_GameFragment's static fields, so it reopens with
            // the same game type, game list and menu. The list is passed as a JSON string under
            // "available_game_array", and the menu goes under "view".
            AllPanaInnerPageFragment fragment = new AllPanaInnerPageFragment();
            Bundle args = new Bundle();
            args.putString("gametype", Play_GameFragment.gametype);
            args.putString("available_game_array", new Gson().toJson(Play_GameFragment.copy_gamelist_params));
            args.putString("view", Play_GameFragment.gameMenu);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment, "AllPanaInnerPageFragment").commit();
        } else if (currentFragment.equals("ChangePasswordFragment")) {
            // Each remaining branch maps a child screen to the screen it came from: password to
            // profile, payment account to account list, and both raise-request and transaction
            // list to the wallet.
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new ProfileFragment(), "ProfileFragment").commit();
        } else if (currentFragment.equals("PaymentAccountManagementFragment")) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new AccountListFragment(), "AccountListFragment").commit();
        } else if (currentFragment.equals("RaiseRequestFragment")) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new WalletFragment(), "WalletFragment").commit();
        } else if (currentFragment.equals("AllTransactionListFragment")) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new WalletFragment(), "WalletFragment").commit();
        } else if (currentFragment.equals("homeFragment")) {
            showDialog();
        }

    }

    /**
     * Reports a status string to the server. Here "logout" is the only value passed. The response
     * body is never read, and only the HTTP code or error is logged.
     */
    private void callApi(String status) {
        APIClient.getClient(this).create(ApiService.class).statusApi("Bearer " + token, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<JsonObject>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Response<JsonObject> response) {
                        Log.e("res_code", "" + response.code());
                        // The Gson instance is created, but the response is not parsed, so the
                        // server's answer has no effect on the client.
                        Gson gson = new Gson();

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Log.e("e", "" + e);
                    }

                    @Override
                    public void onComplete() {
                        // Also dismisses the shared progress dialog when the status call
                        // completes.
                        Constant.dismissProgressDialog();
                    }
                });
    }
}
