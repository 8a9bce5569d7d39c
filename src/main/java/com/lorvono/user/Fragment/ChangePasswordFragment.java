/*
 * Lets a signed-in user change their password. The user types the old password and the new one
 * twice. On submit, the fields are checked locally and sent as a multipart form with the stored
 * bearer token, and a success reply replaces the screen with ProfileFragment. The back key also
 * returns to ProfileFragment. Subscriptions are collected in disposables and cleared in
 * onDestroyView, so a reply arriving after the view is gone is not delivered to the callbacks.
 */
package com.lorvono.user.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Api.APIClient;
import com.lorvono.user.Api.ApiService;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.Utils.UserSessionManager;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.HttpException;
import retrofit2.Response;

public class ChangePasswordFragment extends Fragment {

    EditText tv_oldpassword, tvnewpassword, tvconfnewpassword;
    TextView submit_btn;
    /**
     * Rebuilt on every submit and passed straight to callChangePassApi.
     */
    MultipartBody.Builder bodybuilder;
    RequestBody body = null;
    String token,ac_number,ac_name,ifsc_code,branch,created_at;
    private UserSessionManager session;
    TextView date_txt,accNum_txt,accName_txt,accBranch_txt,ifsc_txt;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.change_password_layout, container, false);
        MainActivity.currentFragment = "ChangePasswordFragment";
        //initialisetion of session-----------------------------------
        session = new UserSessionManager(getActivity());
        HashMap<String, String> user = session.getUserDetails();
        // Sent as "Bearer " + token with the password request.
        token = user.get("token");
        //----------------------------------------------------------------------
        // The root view needs focus to receive key events, or the back-key listener below never
        // fires.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-up event acts, so one back press replaces the fragment once rather
                // than on both down and up. Returning true marks that event as handled, while
                // every other key falls through.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // handle back button's click listener

                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.frame_layout, new ProfileFragment(), "ProfileFragment").commit();
                    return true;
                }
                return false;
            }
        });

        // init must run before bindClick, which attaches its listener to the submit_btn that init
        // finds.
        init(view);
        bindClick();
        return view;
    }


    private void bindClick() {
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Validation();
            }
        });
    }

    private void Validation() {
        // isEmpty is checked on the raw text, so a field holding only spaces counts as filled. The
        // old password is only sent, never compared here.
        if (!tvnewpassword.getText().toString().isEmpty() && !tvconfnewpassword.getText().toString().isEmpty() && !tv_oldpassword.getText().toString().isEmpty()) {
            // The match is exact and case-sensitive.
            if (!tvnewpassword.getText().toString().equals(tvconfnewpassword.getText().toString())) {
                Snackbar.make(submit_btn, "New Password And Confirm Password Should be Same", Snackbar.LENGTH_LONG).show();
            } else {
                hideKeyboard();
                bodybuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                bodybuilder.addFormDataPart("old_password", tv_oldpassword.getText().toString());
                bodybuilder.addFormDataPart("password", tvnewpassword.getText().toString());
                bodybuilder.addFormDataPart("password_confirmation", tvconfnewpassword.getText().toString());
                // The body is built only after every check passes, so nothing is sent when a field
                // is empty or the two new entries differ.
                body = bodybuilder.build();
                callChangePassApi(body);
            }
        } else {
            Snackbar.make(submit_btn, "Password Field Cannot Be Empty", Snackbar.LENGTH_LONG).show();
        }

    }


    private void callChangePassApi(RequestBody body) {
        Constant.showProgressDialog(getActivity());
        ApiService apiService = APIClient.getClient(getActivity()).create(ApiService.class);
        // The request runs on the io scheduler, and the callbacks below run on the main thread.
        apiService.updatePasswordApi("Bearer " + token, body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<JsonObject>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onDestroyView can dispose this call.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Response<JsonObject> response) {
                        Log.e("res_code", "" + response.code());
                        Gson gson = new Gson();
                        Constant.dismissProgressDialog();
                        // A reply without a body, such as one with an HTTP error status, goes to
                        // onError, which only closes the dialog, so the user sees no message.
                        if (response.body() == null) { onError(new HttpException(response)); return; }
                        JsonObject jsonObject = response.body();
                        // The reply must carry both success and message: Gson's get returns null
                        // for a missing key, and getAsString on that null throws.
                        String success = jsonObject.get("success").getAsString();
                        String msg = jsonObject.get("message").getAsString();
                        if (success.equalsIgnoreCase("true")) {
                            Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_LONG).show();
                            // Success leaves this screen for ProfileFragment, as the back key
                            // does; a failure stays here so the user can try again.
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.frame_layout, new ProfileFragment(), "ProfileFragment").commit();

                        } else {
                            Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_LONG).show();
                        }
                    }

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


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear, unlike dispose, leaves the container usable, so a later view of this same
        // fragment can add new calls.
        disposables.clear();
    }

    private void init(View view) {
        submit_btn = view.findViewById(R.id.submit_btn);
        tvnewpassword = view.findViewById(R.id.tvnewpassword);
        tv_oldpassword = view.findViewById(R.id.tv_oldpassword);
        tvconfnewpassword = view.findViewById(R.id.tvconfnewpassword);
        accNum_txt = view.findViewById(R.id.accNum_txt);
        accName_txt = view.findViewById(R.id.accName_txt);
        accBranch_txt = view.findViewById(R.id.accBranch_txt);
        ifsc_txt = view.findViewById(R.id.ifsc_txt);
        date_txt = view.findViewById(R.id.date_txt);
    }


    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in the window supplies the token; the new-password field is used.
        imm.hideSoftInputFromWindow(tvnewpassword.getWindowToken(), 0);
    }
}
