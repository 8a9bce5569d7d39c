/*
 * Asks the server to recover a user name for an entered mobile number. The submit button runs
 * local checks on the field and, if they pass, sends the number in a single request. A progress
 * dialog covers the call, and the server's message is shown as a long toast whatever the success
 * flag says.
 */
package com.lorvono.user.Activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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

public class ForgotUserNameActivity extends AppCompatActivity {

    TextView submit_btn;
    EditText edtUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_username);

        edtUserName = findViewById(R.id.edtUserName);
        submit_btn = findViewById(R.id.submit_btn);

        bindClick();
    }

    private void bindClick() {
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field stops the request with a prompt. When Validation.isContactNo
                // returns true for the field, a second prompt is shown and nothing is sent, so
                // only input it reports false for reaches getOtpWs.
                if (Validation.isEmpty(edtUserName)) {
                    Constant.showToast(getApplicationContext(), "Mobile Number is required.");
                } else if (Validation.isContactNo(edtUserName)) {
                    Constant.showToast(getApplicationContext(), "Enter valid mobile number is required.");
                } else {
                    getOtpWs();
                }
            }
        });
    }


    void getOtpWs() {
        Constant.showProgressDialog(ForgotUserNameActivity.this);
        // The field text is sent as entered, without trimming; network work runs on the io
        // scheduler and the callbacks on the main thread.
        APIClient.getClient(ForgotUserNameActivity.this).create(ApiService.class).getForgotUserName(edtUserName.getText().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<JsonObject>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<JsonObject> res) {
                        Log.e("res_code", "" + res.code());
                        // The dialog is closed before the body is read, so it is gone even when
                        // the reply has no body; onComplete repeats the dismiss.
                        Constant.dismissProgressDialog();

                        JsonObject jsonObject = res.body();

                        // A missing body, as with a non-2xx status, produces no toast at all.
                        if (jsonObject != null) {
                            String success = jsonObject.get("success").getAsString();
                            String message = jsonObject.get("message").getAsString();

                            // Both branches show the server's message the same way, so the success
                            // flag changes nothing visible here.
                            if (success.equalsIgnoreCase("true")) {

                                Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();

                            } else {
                                Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network failures are logged and the dialog closed without telling the
                        // user.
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
