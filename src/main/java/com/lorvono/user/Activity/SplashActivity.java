/*
 * Shows a zooming splash image, reads the stored login id and token through UserSessionManager,
 * and after 3000 ms opens MainActivity or LoginActivity depending on a saved flag. While that
 * delay runs, it requests game settings from the API, doing the network work on an IO thread and
 * handling the reply on the main thread. A successful reply replaces the static
 * Constant.settingModelList that other code reads. The settings request and the navigation are
 * independent, so the next screen can open before the settings arrive or after the request has
 * failed.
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

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.HttpException;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {
    ImageView image_view;
    SharedPreferences preferences;
    String userId, token;
    private UserSessionManager session;
    Boolean isLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        image_view = findViewById(R.id.image_view);

        // The zoom-in animation is attached to the logo view found just above, so setContentView
        // must run first or findViewById would return null.
        Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.zoomin);
        image_view.setAnimation(mAnimation);

        session = new UserSessionManager(this);

        userId = session.getUserDetails().get("login_id");
        token = session.getUserDetails().get("token");

        preferences = this.getSharedPreferences(Constant.sharedPref, Context.MODE_PRIVATE);

        // After 3000 ms the route depends on the "savelogin" flag in the Constant.sharedPref
        // preferences. A missing flag counts as false, so a first launch goes to login.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (preferences.getBoolean("savelogin", false)) {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        }, 3000);

        // The request starts while the 3000 ms delay is still counting down, so it runs in
        // parallel with the wait instead of holding up navigation.
        getGameSetting(SplashActivity.this, "");


    }

    /**
     * Creates the ApiService from the client built for context c and subscribes to the settings
     * call; subscribeOn puts the request on the IO scheduler and observeOn delivers onNext and
     * onError on the main thread.
     */
    void getGameSetting(Context c, String body) {
        ApiService api = APIClient.getClient(c).create(ApiService.class);
        Observable<Response<SettingResp>> call = api.getGameSetting();
        call
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<SettingResp>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<SettingResp> available_game_ResResponse) {
                        Log.e("resffffffode", "" + available_game_ResResponse.code());
                        // Retrofit leaves the body null for a non-2xx status, so such a reply is
                        // wrapped in an HttpException and sent to onError, and the return keeps
                        // the getters below from running on null.
                        if (available_game_ResResponse.body() == null) { onError(new HttpException(available_game_ResResponse)); return; }

                        Gson gson = new Gson();
                        Log.e("getGameVideolink", "" + available_game_ResResponse.body());

                        String str_status = available_game_ResResponse.body().getSuccess();
                        String str_message = available_game_ResResponse.body().getMessage();

                        // Only a success value of "true", matched ignoring case, replaces the
                        // shared settings list; any other value keeps whatever list was stored
                        // before.
                        if (str_status.equalsIgnoreCase("true")) {
                            Constant.settingModelList = available_game_ResResponse.body().getSettings();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        // Failures, including the wrapped empty-body case, are only logged, and
                        // the scheduled navigation goes ahead either way.
                        Log.e("e", "" + e);

                    }

                    @Override
                    public void onComplete() {


                    }
                });
    }
}
