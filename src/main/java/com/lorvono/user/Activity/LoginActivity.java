/*
 * Checks that both fields are filled, then posts them to the login endpoint on an IO thread and
 * handles the answer on the main thread. A success saves the member through UserSessionManager
 * before anything else. It then either marks the login in the Constant.sharedPref preferences and
 * opens MainActivity, or asks the server for a code through getOtpApi and opens VerifyActivity
 * with the mobile number and that code. Each request shows the shared progress dialog first and
 * dismisses it on every way out, and failures other than a false success flag are only logged.
 */
package com.lorvono.user.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvono.player.R;
import com.lorvono.user.Api.APIClient;
import com.lorvono.user.Api.ApiService;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.Utils.UserSessionManager;
import com.lorvono.user.Utils.Validation;
import com.lorvono.user.model.LoginMOdel.LoginDataModel;
import com.lorvono.user.model.LoginMOdel.LoginReq;
import com.lorvono.user.model.LoginMOdel.UserDataModel;
import com.lorvono.user.model.Messages;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Login by username and password. The session is saved on every successful login; a verified
 * member goes on to MainActivity with "savelogin" set, an unverified one is sent a code and goes
 * to VerifyActivity, which sets "savelogin" itself once the code is confirmed.
 */
public class LoginActivity extends AppCompatActivity {
    private UserSessionManager session;
    EditText edtUserName, edtPassword;
    Button login_btn;
    TextView forgotUserName_txt, forgotPassword_txt;
    /**
     * Opened in onCreate; the editor is taken fresh each time the flag is written.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor user_editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        preferences = getSharedPreferences(Constant.sharedPref, MODE_PRIVATE);
        session = new UserSessionManager(this);
        initView();
        bindClick();
    }

    private void initView() {
        edtUserName = findViewById(R.id.edtUserName);
        edtPassword = findViewById(R.id.edtPassword);
        login_btn = findViewById(R.id.login_btn);
        forgotUserName_txt = findViewById(R.id.forgotUserName_txt);
        forgotPassword_txt = findViewById(R.id.forgotPassword_txt);
    }

    /**
     * Stops at the first empty field, so an empty user name skips the password check and only one
     * toast is shown.
     */
    public boolean checkValidate() {
        boolean ret = true;
        if (Validation.isEmpty(edtUserName)) {
            ret = false;
            Constant.showToast(getApplicationContext(), "UserName is required.");
        } else if (Validation.isEmpty(edtPassword)) {
            ret = false;
            Constant.showToast(getApplicationContext(), "Password is required.");
        }
        return ret;
    }

    private void bindClick() {
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkValidate()) {
                    // Runs only when both fields are filled; the activity doubles as the Context
                    // for APIClient and the progress dialog.
                    loginApi(LoginActivity.this);
                }
            }
        });
        forgotUserName_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgotUserNameActivity.class));
            }
        });
        forgotPassword_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgotPassword.class));
            }
        });
    }

    void loginApi(Context mContext) {
        // Shown before the request starts; every callback path below dismisses it.
        Constant.showProgressDialog(LoginActivity.this);
        ApiService destinationService = APIClient.getClient(mContext).create(ApiService.class);
        // The fields are sent as typed, with no trimming here.
        destinationService.login(new LoginReq(edtUserName.getText().toString(), edtPassword.getText().toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<LoginDataModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<LoginDataModel> loginResponse) {
                        Log.e("res_code", loginResponse.code() + "");
                        Constant.dismissProgressDialog();

                        // Retrofit leaves body() null for a non-2xx status, so that case is routed
                        // to onError, which only logs and dismisses the dialog.
                        if (loginResponse.body() == null) { onError(new HttpException(loginResponse)); return; }
                        String success = loginResponse.body().getSuccess();
                        String message = loginResponse.body().getMessage();

                        // success is a string in the body, matched to "true" ignoring case; any
                        // other value shows the server's message instead.
                        if (success.equalsIgnoreCase("true")) {
                            UserDataModel user = loginResponse.body().getData();
                            // Saved before the verification branch, so a member still waiting for
                            // a code already has a token and details in the session.
                            session.createUserLoginSession(user.getId(), user.getName(), user.getEmail(), user.getMobile(),
                                    user.getToken(), user.getStatus(), user.getVerification(), user.getReferral());

                            // The server writes "verified" once the phone is confirmed, "pending" before.
                            if ("verified".equalsIgnoreCase(user.getVerification())) {
                                user_editor = preferences.edit();
                                user_editor.putBoolean("savelogin", true);
                                // apply sets the flag in memory at once and writes it to disk in
                                // the background.
                                user_editor.apply();

                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(intent);
                                // finish removes the login screen, so Back from MainActivity does
                                // not return here.
                                finish();
                            } else {
                                // This activity stays open beneath VerifyActivity, because
                                // getOtpApi starts it without finishing.
                                getOtpApi(LoginActivity.this, user.getMobile());
                            }
                        } else {
                            // Concatenating with "" shows a null message as the word null instead
                            // of throwing.
                            Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("e", "" + e);
                        Constant.dismissProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        // Retrofit emits one Response and then completes, so this dismiss follows
                        // the one already made in onNext.
                        Constant.dismissProgressDialog();
                    }
                });
    }

    /**
     * HTTP 201 means the code was sent; it comes back in the answer and VerifyActivity compares
     * the typed code with it. An error status carries its reason as "errors" in the error body.
     */
    void getOtpApi(Context mContext, final String mobileNumber) {
        Constant.showProgressDialog(LoginActivity.this);
        // Comes from the cached client, so the base URL is whatever the first APIClient call read.
        ApiService destinationService = APIClient.getClient(mContext).create(ApiService.class);
        destinationService.callStartOTP(mobileNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<Messages>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<Messages> messagesResponse) {
                        Log.e("res_code", messagesResponse.code() + "");
                        Constant.dismissProgressDialog();

                        // Only 201 counts as sent, and the code in its body is passed on as the
                        // otp extra.
                        if (messagesResponse.code() == 201) {
                            Intent intent = new Intent(getApplicationContext(), VerifyActivity.class);
                            intent.putExtra("mobile", mobileNumber);
                            intent.putExtra("otp", messagesResponse.body().getOtp());
                            startActivity(intent);
                        } else if (messagesResponse.code() != 200) {
                            try {
                                // The error body is read as JSON; a missing errors key or an
                                // unreadable body is caught and only printed, so no snackbar
                                // appears.
                                JSONObject jObjErrors = new JSONObject(messagesResponse.errorBody().string());
                                // The snackbar is anchored to the user name field.
                                Constant.showSnackBar(edtUserName, jObjErrors.getString("errors"));
                            } catch (JSONException | IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network failures land here and are only logged.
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
