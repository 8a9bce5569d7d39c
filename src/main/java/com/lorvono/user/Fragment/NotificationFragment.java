/*
 * Runs the notifications screen. It loads the user's notifications with the session token, shows
 * them in a RecyclerView, and lets the user clear all of them on the server. A successful clear
 * empties the local list and the shared Constant.notificationList, then sets MainActivity's static
 * notif_count badge from that shared list. Swipe-to-refresh repeats the load, and the back key
 * swaps the container to a new HomeFragment. The type string given to each request method is
 * passed unchanged to NotificationAdapter; every caller here passes "".
 */
package com.lorvono.user.Fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Adapter.NotificationAdapter;
import com.lorvono.user.Api.APIClient;
import com.lorvono.user.Api.ApiService;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.Utils.UserSessionManager;
import com.lorvono.user.model.Accounts.AccountModel;
import com.lorvono.user.model.NotificationModelClass.NotificationDataModel;
import com.lorvono.user.model.NotificationModelClass.NotificationModel;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.HttpException;
import retrofit2.Response;

public class NotificationFragment extends Fragment {

    TextView  nodatafound_txt,txtBalance;
    SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView notification_rV;
    NotificationAdapter transaction_Adapter;
    LinearLayoutManager transaction_LayoutManager;
    AppCompatImageButton imv_notif;
    ImageView select_backdown;
    private UserSessionManager session;
    String token,balance;
    ArrayList<AccountModel> accountlist = new ArrayList<>();
    Double userBalance=0.0;
    String user_Token="";
    Button btnclearnotifi;
    /**
     * Holds the last list the server returned. clearNotification empties it in place after a
     * successful clear.
     */
    ArrayList<NotificationModel> notificationList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_activity, container, false);
        MainActivity.currentFragment = "";
        session = new UserSessionManager(getActivity());
        HashMap<String, String> user = session.getUserDetails();
        token = user.get("token");

        notification_rV = view.findViewById(R.id.notification_rV);
        nodatafound_txt = (TextView) view. findViewById(R.id.nodatafound_txt);
        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout);
        btnclearnotifi = view.findViewById(R.id.btn_clear);
        // The request starts before the listeners below are attached. Its result is delivered on
        // the main thread only after onCreateView returns, and by then every view the callbacks
        // use has been looked up.
        all_Notifications("");
        btnclearnotifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the server to clear all of the user's notifications, not just the rows on
                // screen.
                clearNotification("");
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.green, R.color.md_orange_50, R.color.md_purple_900);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
              all_Notifications("");
            }
        });

        // The root view needs focus for the key listener to get the back key; only ACTION_UP is
        // handled, and returning true consumes it.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new HomeFragment(), "HomeFragment").commit();
                        return true;
                    }
                }
                return false;
            }
        });
        return view;
    }

    /**
     * Shows the progress dialog and fetches the notifications. On success it swaps in the server's
     * list and a new adapter; on a false flag it switches to the no-data state.
     */
    void all_Notifications(String type) {
        Constant.showProgressDialog(getActivity());
        ApiService service = APIClient.getClient(getActivity()).create(ApiService.class);
        Observable<Response<NotificationDataModel>> call = service.get_all_notification("Bearer " + token);
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<NotificationDataModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Response<NotificationDataModel> response) {
                        Log.e("res_code", "" + response.code());
                        Constant.dismissProgressDialog();
                        // The spinner is stopped before the body check, so a failed response also
                        // ends a pull-to-refresh.
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        // A response with no body goes to onError, which hides the dialog, stops
                        // the spinner and shows the generic error toast.
                        if (response.body() == null) { onError(new HttpException(response)); return; }
                        // The success flag is a string compared to "true" ignoring case.
                        String success_status = response.body().getSuccess();
                        response.body().getMessage();
                        // When the flag is "true", getNotificationListModel() is expected to
                        // return an object, because its list is read straight away.
                        if (success_status.equalsIgnoreCase("true")) {
                            Gson gson = new Gson();
                            // The list is replaced by the server's list and shown. If that list is
                            // null or empty, the RecyclerView and no-data text are left as they were.
                            notificationList = response.body().getNotificationListModel().getNotificationLists();
                            if (notificationList!= null &&  notificationList.size() > 0) {
                                transaction_Adapter = new NotificationAdapter(getActivity(), notificationList,type);
                                notification_rV.setHasFixedSize(true);
                                notification_rV.setLayoutManager(new LinearLayoutManager(getActivity()));
                                notification_rV.setAdapter(transaction_Adapter);
                                notification_rV.setVisibility(View.VISIBLE);
                                nodatafound_txt.setVisibility(View.GONE);
                            }
                        } else {
                            // On a false flag the adapter is rebuilt from the previously held
                            // list, but the RecyclerView is hidden and the no-data text is shown
                            // in its place.
                            transaction_Adapter= new NotificationAdapter(getActivity(), notificationList,type);
                            notification_rV.setHasFixedSize(true);
                            notification_rV.setLayoutManager(new LinearLayoutManager(getActivity()));
                            notification_rV.setAdapter(transaction_Adapter);
                            notification_rV.setVisibility(View.GONE);
                            nodatafound_txt.setVisibility(View.VISIBLE);
                        }


                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("e", "" + e);
                        Constant.dismissProgressDialog();
                        // Stops the spinner whether or not a refresh was running, so both the
                        // first load and a pull-down end in the same state.
                        mSwipeRefreshLayout.setRefreshing(false);
                        Constant.showErrorToast(getActivity());
                    }

                    @Override
                    public void onComplete() {
                        Constant.dismissProgressDialog();

                    }
                });
    }

    /**
     * Sends the clear request. On success it toasts the server's message and, when a local list is
     * loaded, empties it and shows the no-data state. A flag other than "true" gives no toast and
     * no change to the views.
     */
    void clearNotification(String type) {
        Constant.showProgressDialog(getActivity());
        ApiService service = APIClient.getClient(getActivity()).create(ApiService.class);
        Observable<Response<JsonObject>> call = service.clearuserNotification("Bearer " + token);
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<JsonObject>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Response<JsonObject> response) {
                        Log.e("res_code", "" + response.code());
                        Constant.dismissProgressDialog();
                        if (response.body() == null) { onError(new HttpException(response)); return; }
                        JsonObject jsonObject = response.body();
                        // Both fields are read as strings, and the flag is compared to "true"
                        // ignoring case, as in the other requests.
                        String success_status = jsonObject.get("success").getAsString();
                        String message = jsonObject.get("message").getAsString();

                        if (success_status.equalsIgnoreCase("true")) {
                            Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG).show();

                            // When the local list is null or empty, the server's message is
                            // toasted a second time and the views are left as they were.
                            if (notificationList != null && notificationList.size() > 0) {
                                notificationList.clear();

                                // Constant.notificationList is a shared static list that also
                                // drives the badge; it is cleared here together with the local
                                // list.
                                Constant.notificationList.clear();
                                // The badge shows the size of that shared list when it is non-zero
                                // and is hidden otherwise.
                                if (Constant.notificationList.size() != 0) {
                                    MainActivity.notif_count.setVisibility(View.VISIBLE);
                                    MainActivity.notif_count.setText("" + Constant.notificationList.size());
                                } else {
                                    MainActivity.notif_count.setVisibility(View.GONE);
                                }
                                // The adapter is rebuilt on the now-empty list so the RecyclerView
                                // holds no old rows, and then it is hidden behind the no-data
                                // text.
                                transaction_Adapter = new NotificationAdapter(getActivity(), notificationList, type);
                                notification_rV.setHasFixedSize(true);
                                notification_rV.setLayoutManager(new LinearLayoutManager(getActivity()));
                                notification_rV.setAdapter(transaction_Adapter);
                                notification_rV.setVisibility(View.GONE);
                                nodatafound_txt.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    // Only logs and hides the dialog. Unlike all_Notifications, it shows no error
                    // toast and does not touch the refresh spinner.
                    @Override
                    public void onError(Throwable e) {
                        Log.e("e", "" + e);
                        Constant.dismissProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        Constant.dismissProgressDialog();

                    }
                });
    }
}
