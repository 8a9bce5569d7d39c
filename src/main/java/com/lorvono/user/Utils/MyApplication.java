/*
 * Tracks whether any activity of the app is in the foreground and reports each change: going to
 * the foreground broadcasts APP_STATE_FOREGROUND and sends status "active", going to the
 * background broadcasts APP_STATE_BACKGROUND and sends "idle". A resume switches to the foreground
 * at once, while a pause only schedules the background switch 400 ms later, which a resume within
 * that time cancels. The status call carries the token UserSessionManager stored at login.
 */
package com.lorvono.user.Utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonObject;
import com.lorvono.user.Api.APIClient;
import com.lorvono.user.Api.ApiService;


import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public class MyApplication extends Application {
    /**
     * -1 until the first resume, then 1 for foreground and 0 for background; the first resume
     * always reports "active" because -1 is not 1.
     */
    private static int m_foreground = -1;

    public static boolean isForeground() {
        return m_foreground == 1;
    }

    /**
     * Created while the Application is built on the main thread, so the delayed guard runs on the
     * same thread as the lifecycle callbacks that read and write m_foreground.
     */
    private Handler m_handler = new Handler();
    private Runnable m_guard;
    static final String APP_STATE_FOREGROUND = "com.xxx.appstate.FOREGROUND";
    static final String APP_STATE_BACKGROUND = "com.xxx.appstate.BACKGROUND";
    private UserSessionManager session;
    String token;

    public void onCreate() {
        super.onCreate();

        session = new UserSessionManager(this);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {
            }

            public void onActivityStarted(Activity a) {
            }

            public void onActivityStopped(Activity a) {
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            public void onActivityDestroyed(Activity a) {
            }

            public void onActivityResumed(Activity a) {
                // Cancelling the pending switch from the previous pause means moving from one
                // activity to the next sends nothing.
                if (m_guard != null) {
                    m_handler.removeCallbacks(m_guard);
                    m_guard = null;
                }

                if (m_foreground == 1)
                    return;

                m_foreground = 1;
                sendBroadcast(new Intent(APP_STATE_FOREGROUND));
                callApi("active");

            }

            public void onActivityPaused(Activity a) {
                if (m_foreground == 0)
                    return;

                // Delay the background switch so that moving between activities does not count as leaving the app
                m_guard = new Runnable() {
                    public void run() {
                        // A pause while the state is still -1 schedules this too, but the state
                        // stays -1 and nothing is sent.
                        if (m_foreground == 1) {
                            m_foreground = 0;
                            sendBroadcast(new Intent(APP_STATE_BACKGROUND));
                            callApi("idle");
                        }
                    }
                };

                // Example: activity A pauses at 0 ms and B resumes at 150 ms, so the guard is
                // removed and no calls are made; if nothing resumes by 400 ms the app counts as
                // idle.
                m_handler.postDelayed(m_guard, 400);

            }
        });
    }

    private void callApi(String status) {
        // With no stored login the token is null and the header becomes "Bearer null".
        token = session.getUserDetails().get("token");
        ApiService api = APIClient.getClient(this).create(ApiService.class);
        // The request runs on the io scheduler and the result arrives on the main thread; only the
        // HTTP code is logged and errors are dropped, so a failed status update is not retried.
        api.statusApi("Bearer " + token,status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<JsonObject>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<JsonObject> jsonObjectResponse) {
                        Log.e("res_code", "" + jsonObjectResponse.code());
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

}
