/*
 * Lazily builds one shared Retrofit instance, so a Context is needed only for the first call and
 * later contexts are ignored.
 */
package com.lorvono.user.Api;

import android.content.Context;

import com.lorvono.player.R;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit client behind ApiService: Gson bodies and RxJava2 Observables. The base URL is the
 * string resource base_url, read when the client is first built; that one client serves every later call.
 */
public class APIClient {

    private static Retrofit retrofit;

    /**
     * Synchronized on the class, so two threads making the first call cannot build two clients;
     * changing base_url after the first build has no effect.
     */
    public static synchronized Retrofit getClient(Context context) {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
