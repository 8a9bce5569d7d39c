/*
 * Confirms a one-time code for a mobile number before the user counts as logged in. onCreate reads
 * the mobile and otp intent extras and the stored session token, fills the number field, and wires
 * the submit button. A click validates both fields, compares the typed code with the stored otp,
 * then posts it through verifyOtpApi with the token as a bearer header. A "true" success flag sets
 * the savelogin preference and replaces this screen with MainActivity. getOtpApi requests a fresh
 * code, and on a 201 reply it overwrites the otp field that the click check compares against.
 */
package com.lorvono.user.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.lorvono.player.R;
import com.lorvono.user.Api.APIClient;
import com.lorvono.user.Api.ApiService;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.Utils.UserSessionManager;
import com.lorvono.user.Utils.Validation;
import com.lorvono.user.model.Messages;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;

import retrofit2.HttpException;
import retrofit2.Response;

public class VerifyActivity extends AppCompatActivity {
    private UserSessionManager session;
    TextView text_login;
    EditText edtNumber, edtOtp;
    TextView submit_btn;
    String UserToken;
    SharedPreferences preferences;
    SharedPreferences.Editor user_editor;
    ProgressBar login_pb;
    RelativeLayout mainlayout;
    /**
     * otp starts as the intent extra and is replaced by getOtpApi after a successful resend;
     * mobile only seeds the number field.
     */
    String otp, mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otp_activity);

        // getStringExtra returns null when the extra is absent, so both fields can be null here.
        mobile=getIntent().getStringExtra("mobile");
        otp=getIntent().getStringExtra("otp");
        preferences = getSharedPreferences(Constant.sharedPref, MODE_PRIVATE);
        user_editor = preferences.edit();
        session = new UserSessionManager(this);
        HashMap<String, String> user = session.getUserDetails();
        // The session token is read once here and reused as the bearer credential for every verify
        // call from this screen.
        UserToken = user.get("token");
        // initView must run after the extras are read because it copies mobile into edtNumber, and
        // bindClick needs submit_btn, which initView looks up.
        initView();
        bindClick();
    }

    private void initView() {
        text_login = findViewById(R.id.text_login);
        edtNumber = findViewById(R.id.edtNumber);
        edtOtp = findViewById(R.id.edtOtp);
        submit_btn = findViewById(R.id.submit_btn);
        mainlayout = findViewById(R.id.mainlayout);


        edtNumber.setText(mobile);
    }


    /**
     * Only the first empty field is reported: with both fields blank, only the number toast
     * appears, and the method returns false either way.
     */
    public boolean checkValidate() {
        boolean ret = true;
        if (Validation.isEmpty(edtNumber)) {
            ret = false;
            Constant.showToast(getApplicationContext(), "UserName is required.");
        } else if (Validation.isEmpty(edtOtp)) {
            ret = false;
            Constant.showToast(getApplicationContext(), "password is required.");
        }
        return ret;
    }

    private void bindClick() {
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkValidate()) {

                    // the entered code is checked locally against the otp passed in the intent
                    if (edtOtp.getText().toString().contains(otp)){
                        // The server receives the typed text, not the intent value. With otp
                        // "4821", typing "4821" reaches this call, while typing "48" shows the
                        // snackbar.
                        verifyOtpApi(VerifyActivity.this,edtOtp.getText().toString());
                    }else{
                        Constant.showSnackBar(edtOtp,"Please enter valid otp");
                    }

                }
            }
        });

    }




    void verifyOtpApi(Context mContext, String otpNo) {
        ApiService destinationService = APIClient.getClient(mContext).create(ApiService.class);
        // The request runs on an io thread, and results come back on the main thread so the
        // callbacks can touch views and start activities.
        destinationService.verifyOtpApi("Bearer "+UserToken, otpNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<Messages>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<Messages> messagesResponse) {
                                    Log.e("res_code", messagesResponse.code()+"");
                                    // A reply without a parsed body is turned into an
                                    // HttpException and passed to onError. That handler only logs,
                                    // so the user sees no message in this case.
                                    if (messagesResponse.body() == null) { onError(new HttpException(messagesResponse)); return; }

                                    String success=messagesResponse.body().getSuccess();
                                    String message=messagesResponse.body().getMessage();

                                    // success is a string compared without case, so "TRUE" and
                                    // "true" both log the user in.
                                    if (success.equalsIgnoreCase("true")){
                                        // apply writes savelogin in the background. The flag is
                                        // set only after the server confirms the code.
                                        user_editor = preferences.edit();
                                        user_editor.putBoolean("savelogin", true);
                                        user_editor.apply();

                                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                        startActivity(intent);
                                        // finish removes this screen so Back from MainActivity
                                        // does not return to code entry.
                                        finish();
                                    }else{

                                        // Prefixing with an empty string turns a null message into
                                        // the text "null" instead of throwing.
                                        Toast.makeText(getApplicationContext(), ""+message, Toast.LENGTH_LONG).show();

                                    }

                    }


                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged; no state changes and nothing is shown.
                        Log.e("e",""+e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    void getOtpApi(Context mContext, String mobileNumber) {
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
                        Log.e("res_code", messagesResponse.code()+"");

                        // 201 means a code was sent and its value replaces otp. A 200 reply does
                        // nothing, and any other code is read as a JSON error payload.
                        if (messagesResponse.code() == 201) {
                            Constant.showToast(VerifyActivity.this, "Code send successfully ");
                            otp=messagesResponse.body().getOtp().toString();

                         } else if (messagesResponse.code() !=200) {
                            Bundle params = new Bundle();
                            JSONObject jObjErrors = null;
                            try {
                                jObjErrors = new JSONObject(messagesResponse.errorBody().string());
                                // The snackbar shows the "errors" key. A missing key or unreadable
                                // body is caught, so only the stack trace is printed.
                                Snackbar.make(mainlayout, jObjErrors.getString("errors"), Snackbar.LENGTH_LONG).show();
                            } catch (JSONException | IOException e1) {
                                e1.printStackTrace();
                            }
                            // If parsing failed, jObjErrors is still null and Gson logs it as the
                            // text "null".
                            Log.e("error_message", new Gson().toJson(jObjErrors).toString());
                        }

                    }


                    @Override
                    public void onError(Throwable e) {
                        // As in verifyOtpApi, errors from the resend call are only logged.
                        Log.e("e",""+e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
