/*
 * Fills seven text fields from values stored in the user session and offers a share button. The
 * share button first calls the version-update endpoint with the token. Only when the reply's
 * success flag is "true" does it take data.app_url and open a share chooser with a message holding
 * the user's referral code and that URL. A back key release replaces this screen with a new
 * ProfileFragment.
 */
package com.lorvono.user.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Api.APIClient;
import com.lorvono.user.Api.ApiService;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.Utils.UserSessionManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;

import retrofit2.HttpException;
import retrofit2.Response;

public class ProfileManagementFragment extends Fragment {

    EditText username_txt, referral_txt, email_txt, mobileNum_txt, status_txt, verification_txt, balance_txt;
    ImageView share_btn;
    /**
     * These strings are copied from the session once, in onCreateView. sharecode reads referral
     * later, so it reflects the value stored at that time.
     */
    String name, referral, email, number, token, status, verification, balance;
    UserSessionManager session;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_management_layout, container, false);
        MainActivity.currentFragment = "";
        share_btn = view.findViewById(R.id.share_btn);
        username_txt = view.findViewById(R.id.username_txt);
        referral_txt = view.findViewById(R.id.referral_txt);
        email_txt = view.findViewById(R.id.email_txt);
        mobileNum_txt = view.findViewById(R.id.mobileNum_txt);
        status_txt = view.findViewById(R.id.status_txt);
        verification_txt = view.findViewById(R.id.verification_txt);
        balance_txt = view.findViewById(R.id.balance_txt);

        session = new UserSessionManager(getActivity());
        // Each key is looked up by exact name. A missing key yields null, and a TextView shows
        // null text as empty.
        HashMap<String, String> userDetails = session.getUserDetails();
        name = userDetails.get("name");
        referral = userDetails.get("referral");
        email = userDetails.get("email");
        number = userDetails.get("mobile");
        token = userDetails.get("token");
        status = userDetails.get("status");
        verification = userDetails.get("verification");
        balance = userDetails.get("balance");

        username_txt.setText(name);
        referral_txt.setText(referral);
        email_txt.setText(email);
        mobileNum_txt.setText(number);
        status_txt.setText(status);
        verification_txt.setText(verification);
        balance_txt.setText(balance);
        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing waits for the network reply. If the request fails or the flag is not
                // "true", nothing is shared.
                callUpdateApi(token);
            }
        });

        // Focus is needed for the key listener below to receive the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP && i == KeyEvent.KEYCODE_BACK) {
                    // Returning to ProfileFragment builds a new instance instead of popping a back
                    // stack.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new ProfileFragment(), "ProfileFragment").commit();
                    return true;
                } else {
                    return false;
                }
            }
        });
        return view;
    }

    /**
     * Builds the share text from the referral field and the URL. Parsing and then concatenating
     * the Uri gives back the same URL text, so a referral of ABC123 ends the message with "Use
     * Referral Code : ABC123", some spaces, then the URL.
     */
    private void sharecode(String data) {
        Uri uri = Uri.parse(data);
        String catid = "Download this App and enjoy all features of this App.\n\nDownload this App & REGISTER today for FREE ! \n\n\n \n\nUse Referral Code : " + referral + "           " + uri;
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, catid);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // createChooser makes the system show an app picker titled "Share", rather than opening a
        // default target directly.
        startActivity(Intent.createChooser(share, "Share"));
    }

    /**
     * Sends the token exactly as passed, with no "Bearer " prefix added here. The progress dialog
     * is closed in onNext, onError and onComplete.
     */
    public void callUpdateApi(String token) {
        Constant.showProgressDialog(getActivity());
        ApiService api = APIClient.getClient(getActivity()).create(ApiService.class);
        api.getVersionUpdate(token)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<JsonObject>>() {
                               @Override
                               public void onSubscribe(Disposable d) {

                               }

                               @Override
                               public void onNext(Response<JsonObject> responseBodyResponse) {
                                   Log.e("res_code", "" + responseBodyResponse.code());
                                   Constant.dismissProgressDialog();
                                   // Retrofit gives a null body for non-2xx replies. That case is
                                   // routed to onError, which logs it and dismisses the dialog,
                                   // and the return stops further parsing.
                                   if (responseBodyResponse.body() == null) { onError(new HttpException(responseBodyResponse)); return; }

                                   JsonObject jsonObject = responseBodyResponse.body();
                                   // The reply must contain "success" and "message".
                                   // JsonObject.get returns null for a missing key, and calling
                                   // getAsString on null throws.
                                   String status = jsonObject.get("success").getAsString();
                                   String message = jsonObject.get("message").getAsString();

                                   // The comparison ignores case. Any other value ends the call
                                   // quietly with no share.
                                   if (status.equalsIgnoreCase("true")) {
                                       JsonObject data = jsonObject.get("data").getAsJsonObject();
                                       // Only app_url is passed on to sharecode. data must hold
                                       // both version and app_url, or these lines throw.
                                       String version = data.get("version").getAsString();
                                       String app_url = data.get("app_url").getAsString();
                                       sharecode(app_url);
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
                           }
                );
    }
}
