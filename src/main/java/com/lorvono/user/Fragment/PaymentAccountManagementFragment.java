/*
 * Shows a form for adding or editing a payment account and submits it as a multipart form with the
 * session's bearer token. The arguments may carry an AccountModel as JSON under "accountModel".
 * When that model has a name, submit sends an update with its id; otherwise it sends a new save.
 * The spinner decides whether the IFSC and branch fields are shown and sent. On a successful
 * reply, and also on the back key, the screen is replaced by AccountListFragment. Only
 * updatePaymentAccount registers its subscription in disposables, and onDestroyView clears them.
 */
package com.lorvono.user.Fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Api.APIClient;
import com.lorvono.user.Api.ApiService;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.Utils.UserSessionManager;
import com.lorvono.user.Utils.Validation;
import com.lorvono.user.model.Accounts.AccountDataModel;
import com.lorvono.user.model.Accounts.AccountModel;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import retrofit2.HttpException;
import retrofit2.Response;

public class PaymentAccountManagementFragment extends Fragment {
    TextView submit_btn;
    Spinner accType_spinner;
    EditText accName_txt,accNumber_txt;
    /**
     * selectedType is set only by the spinner listener. validation() calls equals on it, so a
     * selection callback must have run before submit.
     */
    String selectedType, token;
    private UserSessionManager session;
    LinearLayout accountDetail_layout;
    /**
     * Holds the last request body built by validation() and then handed to the save or update
     * call.
     */
    RequestBody body = null;
    EditText ifsc_etxt,addrePincode_etxt;
    /**
     * Starts as an empty model. It is replaced by the parsed argument, and Gson returns null for a
     * null JSON string, which is why validation() checks for null before reading the name.
     */
    AccountModel accountModel=new AccountModel();
    MultipartBody.Builder bodybuilder;
    /**
     * Collects subscriptions so onDestroyView can cancel them. CompositeDisposable.clear()
     * disposes them and still accepts later additions.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.payment_account_management_layout, container, false);
        MainActivity.currentFragment = "PaymentAccountManagementFragment";
        session = new UserSessionManager(getActivity());
        HashMap<String, String> user = session.getUserDetails();
        // Used below as "Bearer " + token in the Authorization value for every account request.
        token = user.get("token");

        Gson gson = new Gson();
        if (getArguments() != null) {
            // A JSON string such as one with ac_name and id makes the later submit an update
            // rather than a new save.
            accountModel = gson.fromJson(getArguments().getString("accountModel"), AccountModel.class);
        }

        // The root view must be focusable in touch mode and hold focus, or the key listener below
        // never receives the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Acting only on ACTION_UP keeps one back press from running the replace twice.
                // Returning true consumes the event, and returning false lets other keys go to
                // normal handling.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP && i == KeyEvent.KEYCODE_BACK) {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new AccountListFragment(), "AccountListFragment").commit();
                    return true;
                } else {
                    return false;
                }
            }
        });
        // init must run first, because bindClick and the spinner listener use the views it looks
        // up.
        init(view);
        bindClick();
        addListenerOnStatusSpinnerItemSelection();
        return view;
    }

    public void addListenerOnStatusSpinnerItemSelection() {
        accType_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedType = accType_spinner.getSelectedItem().toString();
                // This is an exact, case-sensitive match on the spinner item's text. Choosing
                // "Account Details" shows the IFSC and branch layout, and any other item hides it.
                if (selectedType.equals("Account Details")){
                    accountDetail_layout.setVisibility(View.VISIBLE);
                }else {
                    accountDetail_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void init(View view) {
        accType_spinner = view.findViewById(R.id.accType_spinner);
        accName_txt = view.findViewById(R.id.accName_txt);
        accNumber_txt = view.findViewById(R.id.accNumber_txt);
        submit_btn = view.findViewById(R.id.submit_btn);
        ifsc_etxt = view.findViewById(R.id.ifsc_etxt);
        addrePincode_etxt = view.findViewById(R.id.addrePincode_etxt);
        accountDetail_layout = view.findViewById(R.id.accountDetail_layout);

    }

    private void bindClick() {
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This replaces the spinner listener with an equivalent one. selectedType keeps
                // the value from the last selection.
                addListenerOnStatusSpinnerItemSelection();
               validation();
            }


        });
    }


    /**
     * Checks the name, then the number, and stops at the first empty field with an inline error
     * and focus on it. Only when both are filled does it build the form and choose between update
     * and save.
     */
    private void validation() {
        if (Validation.isEmpty(accName_txt)) {
            accName_txt.setError("please enter account name");
            accName_txt.requestFocus();
            return;

        } if (Validation.isEmpty(accNumber_txt)) {
            accNumber_txt.setError("please enter account number");
            accNumber_txt.requestFocus();
            return;
        }else {

            // The keyboard is hidden before the request so the progress dialog and result messages
            // are not covered.
            Constant.hideKeyboard(getActivity());
            // FORM type makes every part go out as a multipart/form-data field. Each submit makes
            // a new builder, appends to it, and builds it just before the request.
            bodybuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            bodybuilder.addFormDataPart("ac_name", accName_txt.getText().toString());
            // The type is read from the spinner directly and not from selectedType; both hold the
            // current item's text.
            bodybuilder.addFormDataPart("type", accType_spinner.getSelectedItem().toString());
            bodybuilder.addFormDataPart("ac_number", accNumber_txt.getText().toString());

            // IFSC and branch are added only for "Account Details". The branch value comes from
            // addrePincode_etxt.
            if (selectedType.equals("Account Details")){
                bodybuilder.addFormDataPart("ifsc_code", ifsc_etxt.getText().toString());
                bodybuilder.addFormDataPart("branch", addrePincode_etxt.getText().toString());

            }

            // An existing account (one with a name) is updated, otherwise a new one is saved
            if (accountModel != null && accountModel.getAc_name() != null) {
                // Update requests need the account's id as well as its name. A model with a name
                // but a null id would throw here.
                bodybuilder.addFormDataPart("account_id", accountModel.getId().toString());
                body = bodybuilder.build();
                updatePaymentAccount(body);
            } else {
                body = bodybuilder.build();
                saveAccountApi(body);

            }

        }
    }


    /**
     * Posts the body to the account endpoint. Success is judged by HTTP code 200, which shows a
     * fixed message and opens AccountListFragment. Any other code tries to parse the error body
     * and toast its "errors" field.
     */
    void getAccountApi(RequestBody body) {
        // The dialog is dismissed in onNext, onError and onComplete, so it closes however the
        // request ends.
        Constant.showProgressDialog(getActivity());
        ApiService api = APIClient.getClient(getActivity()).create(ApiService.class);
        // The request runs on the IO scheduler and its callbacks on the main thread, so the
        // Snackbar and fragment transaction touch views on the UI thread.
        api.getAccountApi("Bearer " + token,body)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<AccountDataModel>>() {
                               @Override
                               public void onSubscribe(Disposable d) {

                               }

                               @Override
                               public void onNext(Response<AccountDataModel> AccountDataModelResponse) {
                                   Log.e("res_code", "" + AccountDataModelResponse.code());
                                   Constant.dismissProgressDialog();
                                   Gson gson = new Gson();
                                   JSONObject errorObject = null;
                                   // Only exactly 200 counts as success here. Any other code,
                                   // including other 2xx codes, takes the error branch.
                                   if (AccountDataModelResponse.code() == 200) {
                                       String s= String.valueOf(AccountDataModelResponse.body());
                                       Log.e("res_code", ""+s);
                                       Snackbar.make(submit_btn, "Account Save Successfully", Snackbar.LENGTH_LONG).show();
                                       getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new AccountListFragment(), "AccountListFragment").commit();

                                   } else {
                                       try {
                                           // If parsing throws, errorObject stays null, no toast
                                           // appears, and the log line below prints Gson's "null"
                                           // text.
                                           errorObject = new JSONObject(AccountDataModelResponse.errorBody().toString());
                                           Toast.makeText(getActivity(), "" + errorObject.getString("errors"), Toast.LENGTH_LONG).show();
                                       } catch (JSONException e1) {
                                           e1.printStackTrace();
                                       }
                                       Log.e("error_message", gson.toJson(errorObject).toString());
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

    /**
     * Unlike getAccountApi, this judges the result by the body's success flag and shows the
     * server's message in both outcomes. Its Disposable is not added to disposables, so
     * onDestroyView does not cancel it.
     */
    void saveAccountApi(RequestBody body) {
        Constant.showProgressDialog(getActivity());
        ApiService api = APIClient.getClient(getActivity()).create(ApiService.class);
        api.accountSaveApi("Bearer " + token,body)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<AccountDataModel>>() {
                               @Override
                               public void onSubscribe(Disposable d) {

                               }

                               @Override
                               public void onNext(Response<AccountDataModel> AccountDataModelResponse) {
                                   Log.e("res_code", "" + AccountDataModelResponse.code());
                                   Constant.dismissProgressDialog();
                                   // Retrofit gives a null body for unsuccessful HTTP responses.
                                   // That case is wrapped in an HttpException and sent to onError,
                                   // and the return keeps getSuccess from running on null.
                                   if (AccountDataModelResponse.body() == null) { onError(new HttpException(AccountDataModelResponse)); return; }
                                   String success = AccountDataModelResponse.body().getSuccess();
                                   String message = AccountDataModelResponse.body().getMessage();
                                   // The comparison ignores case, so "True" or "TRUE" also counts
                                   // as success. The flag must be non-null or this line throws.
                                   if (success.equalsIgnoreCase("true")) {
                                       String s= String.valueOf(AccountDataModelResponse.body());
                                       Log.e("res_code", ""+s);
                                       // Concatenating with "" turns a null message into the text
                                       // "null" instead of throwing.
                                       Snackbar.make(submit_btn, ""+message, Snackbar.LENGTH_LONG).show();
                                       getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new AccountListFragment(), "AccountListFragment").commit();

                                   } else {
                                       Snackbar.make(submit_btn, ""+message, Snackbar.LENGTH_LONG).show();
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

    /**
     * Same flow as saveAccountApi but sent to the update endpoint, with no progress dialog. Its
     * subscription is registered so that leaving the view cancels it.
     */
    void updatePaymentAccount(RequestBody body) {
        ApiService api = APIClient.getClient(getActivity()).create(ApiService.class);
        api.accountUpdateApi("Bearer " + token,body)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<AccountDataModel>>() {
                               @Override
                               public void onSubscribe(Disposable d) {
                                   // Registering here lets disposables.clear() in onDestroyView
                                   // cancel an update still in flight.
                                   disposables.add(d);
                               }

                               @Override
                               public void onNext(Response<AccountDataModel> AccountDataModelResponse) {
                                   Log.e("res_code", "" + AccountDataModelResponse.code());
                                   // A null body means a non-2xx reply. It goes to onError, which
                                   // only logs it.
                                   if (AccountDataModelResponse.body() == null) { onError(new HttpException(AccountDataModelResponse)); return; }
                                   Gson gson = new Gson();
                                   String success = AccountDataModelResponse.body().getSuccess();
                                   String message = AccountDataModelResponse.body().getMessage();

                                   if (success.equalsIgnoreCase("true")) {
                                       String s= String.valueOf(AccountDataModelResponse.body());
                                       Log.e("res_code", ""+s);
                                       Snackbar.make(submit_btn, ""+message, Snackbar.LENGTH_LONG).show();
                                       getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new AccountListFragment(), "AccountListFragment").commit();
                                   } else {
                                       Snackbar.make(submit_btn, ""+message, Snackbar.LENGTH_LONG).show();
                                   }
                               }

                               @Override
                               public void onError(Throwable e) {
                                   Log.e("e", "" + e);
                               }

                               @Override
                               public void onComplete() {
                               }
                           }
                );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any update still pending, so its callbacks do not run against a destroyed view.
        disposables.clear();
    }
}
