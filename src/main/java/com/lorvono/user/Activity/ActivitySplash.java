/*
 * Shows the splash screen with a zoom-in animation, then after a fixed delay opens either the main
 * screen or the login screen, depending on a saved flag in shared preferences. While the delay
 * runs, it asks the server for settings and, on a successful reply, stores them in
 * Constant.settingModelList for later screens. The two tasks run independently: navigation happens
 * after 3000 ms whether or not the settings request has finished.
 */
package com.lorvono.user.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.lorvono.player.R;
import com.lorvono.user.Api.APIClient;
import com.lorvono.user.Api.ApiService;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.Utils.UserSessionManager;
import com.lorvono.user.model.SettingResp;

import java.util.HashMap;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.HttpException;
import retrofit2.Response;

public class ActivitySplash extends AppCompatActivity {
    private UserSessionManager session;
    String userId, token;
    ImageView image_view;
    SharedPreferences preferences;
    Boolean isLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        image_view = findViewById(R.id.image_view);
        Animation zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoomin);
        image_view.setAnimation(zoomIn);

        session = new UserSessionManager(this);
        HashMap<String, String> user = session.getUserDetails();
        userId = user.get("login_id");
        token = user.get("token");
        preferences = getSharedPreferences(Constant.sharedPref, MODE_PRIVATE);
        // The Handler is created on the main thread, so the Runnable runs there after 3000 ms; the
        // request started below neither delays nor cancels it.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // A missing "savelogin" key counts as false, so a first launch goes to the login
                // screen.
                if (preferences.getBoolean("savelogin", false)) {
                    Intent mainIntent = new Intent(ActivitySplash.this, MainActivity.class);
                    startActivity(mainIntent);

                } else {
                    Intent mainIntent = new Intent(ActivitySplash.this, LoginActivity.class);
                    startActivity(mainIntent);
                }
            }
        }, 3000);

        getGameSetting(this, "");
    }

    /**
     * The request is subscribed on the io scheduler and observed on the main thread, so the
     * callbacks run on the UI thread. Failures are only logged and nothing is retried.
     */
    void getGameSetting(Context ctx, String type) {
        APIClient.getClient(ctx).create(ApiService.class).getGameSetting()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<SettingResp>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<SettingResp> res) {
                        Log.e("resffffffode", "" + res.code());
                        // A reply without a parsed body, such as one with a non-2xx status, is
                        // routed to onError so it is logged the same way as a network failure.
                        if (res.body() == null) { onError(new HttpException(res)); return; }

                        Gson gson = new Gson();
                        Log.e("getGameVideolink", "" + res.body());

                        String success = res.body().getSuccess();
                        String message = res.body().getMessage();

                        // The match ignores case, so "true" and "TRUE" both count; any other value
                        // leaves the previously stored settings unchanged.
                        if (success.equalsIgnoreCase("true")) {

                            Constant.settingModelList = res.body().getSettings();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("e", "" + e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
