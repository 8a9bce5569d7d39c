/*
 * Runs a two-step password reset. Tapping the OTP button sends the entered user name to the
 * server. A successful reply reveals the password section and stores the returned user_id in the
 * userId field. Tapping submit then checks the new and confirm passwords locally and sends userId,
 * the entered OTP and the new password in the reset request. Each request shows a progress dialog
 * before it starts and dismisses it on the first response, error or completion, and server
 * messages are shown as long toasts.
 */
package com.lorvono.user.Activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.lorvono.player.R;
import com.lorvono.user.Api.APIClient;
import com.lorvono.user.Api.ApiService;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.Utils.Validation;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public class ForgotPassword extends AppCompatActivity {

    TextView submit_btn;
    EditText edtUserName, confirmPass_edtxt, newPassword_edtxt, otp_edtxt, oldPass_edtxt;
    Button getOtp_btn;
    LinearLayout pass_layout, otp_layout;
    /**
     * Filled from the OTP reply's data.user_id and read by changePasswordWs when the reset is
     * sent.
     */
    String userId;
    TextView otp_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password_activity);

        edtUserName = findViewById(R.id.edtUserName);
        otp_edtxt = findViewById(R.id.otp_edtxt);
        oldPass_edtxt = findViewById(R.id.oldPass_edtxt);
        newPassword_edtxt = findViewById(R.id.newPassword_edtxt);
        confirmPass_edtxt = findViewById(R.id.confirmPass_edtxt);
        getOtp_btn = findViewById(R.id.getOtp_btn);
        otp_layout = findViewById(R.id.otp_layout);
        otp_txt = findViewById(R.id.otp_txt);

        pass_layout = findViewById(R.id.pass_layout);
        submit_btn = findViewById(R.id.submit_btn);

        bindClick();
    }

    private void bindClick() {
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and stop at the first failure: an empty new password,
                // then a mismatch with the confirm field, and only then the request. The
                // comparison is exact and case-sensitive, so "abc" against "ABC" fails the second
                // check.
                if (Validation.isEmpty(newPassword_edtxt)) {
                    Constant.showToast(getApplicationContext(), "Password is required.");
                } else if (!newPassword_edtxt.getText().toString().equals(confirmPass_edtxt.getText().toString())) {
                    Constant.showToast(getApplicationContext(), "New Password And Confirm Password Should be Same");
                } else {
                    changePasswordWs();
                }
            }
        });
        getOtp_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked here; the server decides whether the user name exists.
                if (Validation.isEmpty(edtUserName)) {
                    Constant.showToast(getApplicationContext(), "UserName is required.");
                } else {

                    getOtpWs();
                }
            }
        });
    }

    void getOtpWs() {
        Constant.showProgressDialog(ForgotPassword.this);
        APIClient.getClient(ForgotPassword.this).create(ApiService.class).getForgotOtp(edtUserName.getText().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<JsonObject>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<JsonObject> res) {
                        Log.e("res_code", "" + res.code());
                        // The dialog is closed as soon as any response arrives, before the body is
                        // read. onComplete closes it again, so dismiss is called more than once
                        // per request.
                        Constant.dismissProgressDialog();

                        JsonObject jsonObject = res.body();

                        // A null body, as with a non-2xx status, ends the handling silently with
                        // no toast.
                        if (jsonObject != null) {
                            String success = jsonObject.get("success").getAsString();
                            String message = jsonObject.get("message").getAsString();

                            // "success" is a string compared without regard to case. The server's
                            // message is toasted on both branches, but only success reveals the
                            // password section and records the user id.
                            if (success.equalsIgnoreCase("true")) {

                                pass_layout.setVisibility(View.VISIBLE);
                                Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                                // The data object must contain user_id; it becomes the userId sent
                                // by the later reset request.
                                JsonObject dataobj = jsonObject.get("data").getAsJsonObject();

                                userId = dataobj.get("user_id").getAsString();

                            } else {
                                Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                            }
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

    void changePasswordWs() {
        Constant.showProgressDialog(ForgotPassword.this);
        APIClient.getClient(ForgotPassword.this).create(ApiService.class).getForgotPassword(userId, otp_edtxt.getText().toString(), newPassword_edtxt.getText().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<JsonObject>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<JsonObject> res) {
                        Log.e("res_code", "" + res.code());
                        Constant.dismissProgressDialog();

                        JsonObject jsonObject = res.body();
                        // Without a body there is nothing to read, so the reply is ignored and no
                        // message is shown.
                        if (jsonObject == null) {
                            return;
                        }
                        String success = jsonObject.get("success").getAsString();
                        String message = jsonObject.get("message").getAsString();

                        if (success.equalsIgnoreCase("true")) {

                            pass_layout.setVisibility(View.VISIBLE);
                            Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                            JsonObject dataobj = jsonObject.get("data").getAsJsonObject();

                            // On success the reply's data must carry both user_id and otp; the otp
                            // value is displayed in otp_txt.
                            String user_id = dataobj.get("user_id").getAsString();
                            String otp = dataobj.get("otp").getAsString();
                            otp_txt.setText(otp);

                        } else {
                            Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network failures reach here; they are only logged and the dialog closed,
                        // with no message shown to the user.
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
