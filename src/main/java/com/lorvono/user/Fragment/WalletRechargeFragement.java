/*
 * Recharges the wallet through a UPI payment app. On creation it fetches, as two independent
 * requests, the merchant's payee address, name and type, and a server-made transaction id and
 * reference id. The pay button is enabled only once those ids arrive. Pressing pay validates the
 * four fields, builds an IndiUpi request with the ids and starts the payment; this fragment,
 * registered as PaymentStatusListener, then receives the outcome. A success or a pending
 * submission is posted to the verify endpoint as a multipart form, after which the screen returns
 * to WalletFragment. Failures and cancels only change the icon and show a toast.
 */
package com.lorvono.user.Fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.draravel.IndiUpi.IndiUpi;
import com.draravel.IndiUpi.entity.TransactionResponse;
import com.draravel.IndiUpi.listener.PaymentStatusListener;
import com.draravel.IndiUpi.util.Validator;
import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Api.APIClient;
import com.lorvono.user.Api.ApiService;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.Utils.UserSessionManager;
import com.lorvono.user.model.WalletModel.CredentialModel;
import com.lorvono.user.model.WalletModel.TransactionDetails;
import com.lorvono.user.model.WalletModel.TransactionModel;
import com.lorvono.user.model.WalletModel.WalletCredentials;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.HttpException;
import retrofit2.Response;

public class WalletRechargeFragement extends Fragment implements PaymentStatusListener {
    private ImageView imageView;
    private EditText edUpa, edName, edAmount, edDescription;
    private TextView statusView;
    private Button payButton;
    View parentView;
    UserSessionManager session;
    /**
     * transactionId and referenceId come from generateTransactionDetails, and type comes from
     * getCredentialWalletApi. All three are sent back in the verify form.
     */
    String token, transactionId, referenceId, name, type;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_payment, container, false);
        MainActivity.currentFragment ="";

        // parentView must be set before hideConfirmData, which looks its views up through it.
        parentView = rootView;
        hideConfirmData();
        // Views are bound before the network calls below, because their callbacks write into
        // edUpa, edName, edDescription and payButton.
        init(rootView);

        session = new UserSessionManager(getActivity());
        token = session.getUserDetails().get("token");
        name = session.getUserDetails().get("name");
        // The two requests run independently, so their answers may arrive in either order.
        getCredentialWalletApi();
        generateTransactionDetails();

        rootView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPrevious();
            }
        });

        return rootView;
    }

    private void init(View rootView) {
        imageView = rootView.findViewById(R.id.imageView);
        statusView = rootView.findViewById(R.id.textView_status);
        payButton = rootView.findViewById(R.id.button_pay);
        // Pay stays off until the transaction details have arrived.
        payButton.setEnabled(false);
        edUpa = rootView.findViewById(R.id.edUpa);
        edName = rootView.findViewById(R.id.edName);
        edAmount = rootView.findViewById(R.id.edAmount);
        edDescription = rootView.findViewById(R.id.edDescription);
        //Setting amount with 2 digits after point.
        edAmount.setFilters(new InputFilter[]{new Validator.DecimalDigitsInputFilter(5, 2)});
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // && stops at the first failing check, so the checks after it are not run for that
                // press.
                if (Validator.isValidUpa(edUpa) && isValidAmount(edAmount) && Validator.isValidName(edName) && Validator.isValidDescription(edDescription)) {
                    /**
                     * Make sure the order of params is same as param list in the method call, also all param should not be null or empty.
                     */
                    initPayment(edUpa.getText().toString(), edName.getText().toString(), Double.parseDouble(edAmount.getText().toString()), edDescription.getText().toString());
                }
            }
        });

    }

    public boolean isValidAmount(EditText editText) {
        // The minimum comes from the first entry of Constant.settingModelList, so that list must
        // already be loaded and its first value must be numeric.
        String minimumRequestAmount = Constant.settingModelList.get(0).getValue();
        // Worked example: with a minimum of "100", an empty field or 99.5 sets the error and
        // returns false, while 100 or 150 returns true. The comparison is strictly less than, so
        // the minimum itself passes.
        if (TextUtils.isEmpty(editText.getText()) || Double.parseDouble(editText.getText().toString()) < Double.parseDouble(minimumRequestAmount)) {
            editText.setError("Request point should be greater than " + minimumRequestAmount);
            return false;
        } else {
            return true;
        }
    }


    /**
     * Builds the request from the field values and from the ids fetched at start-up; the amount
     * reaches the builder as a string.
     */
    private void initPayment(String upi, String upaName, Double amount, String description) {
        // The two logged values are fresh random numbers from Validator. The request below uses
        // the server-issued transactionId and referenceId instead.
        Log.e("SampleActivity", "trnxID" +Validator.generateRandom() + "RefrID" + Validator.generateRandom());

        /**
         * Build the UPI payment request.
         */
        IndiUpi indiUpi = new IndiUpi.Builder()
                /**
                 * pass your current activity instance.
                 */
                .with(getActivity())
                /**
                 * pass current vpa of Payee.
                 */
                .setPayeeVpa(upi)
                /**
                 * pass Payee Name.
                 */
                .setPayeeName(upaName)
                /**
                 * pass a unique Transaction Id.
                 */
                .setTransactionId(transactionId)
                /**
                 * pass a unique transaction Ref Id.
                 */
                .setTransactionRefId(referenceId)
                /**
                 * pass an valid transaction description.
                 */
                .setDescription(description)
                /**
                 * pass an amount value value containing max only upto 2 digits after decimal points.
                 */
                .setAmount(amount.toString())
                /*
                 * builds and returns an instance of IndiUpi
                 */
                .build();

        /**
         * register this fragment to receive the payment status.
         */
        indiUpi.setPaymentStatusListener(this);

        /**
         * start the payment.
         */
        indiUpi.pay("PaymentPayload Using");

    }

    @Override
    public void onTransactionCompleted(TransactionResponse transactionResponse) {
        Log.d("TransactionResponse", transactionResponse.toString());
        // Shows the library's HTML summary of the response in the status line, converted through
        // Html.fromHtml.
        statusView.setText(Html.fromHtml(transactionResponse.toHTMLString()));
    }

    @Override
    public void onTransactionSuccess(TransactionResponse transactionResponse) {
        Toast.makeText(getActivity(), "Success", Toast.LENGTH_SHORT).show();
        Log.e("SampleActivity", "transactionResponse" + transactionResponse);
        imageView.setImageResource(R.drawable.ic_success);
        MultipartBody.Builder body_builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The report is sent only when the library returned its own transaction id. That id goes
        // out as service_transaction_id, next to the server-issued transaction_id.
        if (transactionResponse.getTransactionId() != null) {
            body_builder.addFormDataPart("transaction_id", transactionId);
            // The reference id here comes from the payment response, not from the referenceId
            // field used in the pending report.
            body_builder.addFormDataPart("reference_id", transactionResponse.getTransactionRefId());
            body_builder.addFormDataPart("amount", edAmount.getText().toString());
            body_builder.addFormDataPart("type", type);
            body_builder.addFormDataPart("vpa", edUpa.getText().toString());
            body_builder.addFormDataPart("service_transaction_id", transactionResponse.getTransactionId());
            body_builder.addFormDataPart("status", "success");
            verifytransactionApi(body_builder.build());
        }
    }

    @Override
    public void onTransactionSubmitted() {
        Toast.makeText(getActivity(), "Pending | Submitted", Toast.LENGTH_SHORT).show();
        imageView.setImageResource(R.drawable.ic_success);
        MultipartBody.Builder body_builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // A submitted payment has no service transaction id yet, so the form carries the
        // server-issued ids and the status "pending".
        body_builder.addFormDataPart("transaction_id", transactionId);
        body_builder.addFormDataPart("reference_id", referenceId);
        body_builder.addFormDataPart("amount", edAmount.getText().toString());
        body_builder.addFormDataPart("type", type);
        body_builder.addFormDataPart("vpa", edUpa.getText().toString());
        body_builder.addFormDataPart("status", "pending");
        verifytransactionApi(body_builder.build());
    }

    @Override
    public void onTransactionFailed() {
        // Failed and cancelled payments send no report; the fragment stays open with the pay
        // button still enabled.
        Toast.makeText(getActivity(), "Failed", Toast.LENGTH_SHORT).show();
        imageView.setImageResource(R.drawable.ic_failed);
    }

    @Override
    public void onTransactionCancelled() {
        Toast.makeText(getActivity(), "Cancelled", Toast.LENGTH_SHORT).show();
        imageView.setImageResource(R.drawable.ic_failed);
    }

    /**
     * Hides the confirmation labels; the editable fields stay visible.
     */
    void hideConfirmData() {
        parentView.findViewById(R.id.txtupa).setVisibility(View.GONE);
        parentView.findViewById(R.id.txtpayname).setVisibility(View.GONE);
        parentView.findViewById(R.id.txtdescription).setVisibility(View.GONE);
    }

    void getCredentialWalletApi() {
        APIClient.getClient(getActivity()).create(ApiService.class).getCredentialWallet("Bearer " + token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<WalletCredentials>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<WalletCredentials> response) {
                        Log.e("res_code", "" + response.code());
                        // Only an HTTP 200 answer is read; any other code shows the HTTP reason
                        // phrase in a toast.
                        if (response.code() == 200) {
                            String success = response.body().getSuccess();
                            String message = response.body().getMessage();
                            // When success is "true", the payee fields are filled from the
                            // merchant credentials and type is kept for the verify form.
                            if (success.equalsIgnoreCase("true")) {
                                Gson gson = new Gson();
                                CredentialModel credentialModel = response.body().getData();
                                edUpa.setText(credentialModel.getVpa());
                                edName.setText(credentialModel.getMerchant_name());
                                type = credentialModel.getType();
                                // The description field is prefilled with a fixed text.
                                edDescription.setText("Wallet Recharge");
                            }
                        } else {
                            String message = response.message();
                            Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("e", "" + e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    void generateTransactionDetails() {
        APIClient.getClient(getActivity()).create(ApiService.class).generateTransactionDetails("Bearer " + token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<TransactionDetails>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<TransactionDetails> response) {
                        Log.e("res_code", "" + response.code());
                        // Same handling as the credentials call: only a 200 answer with success
                        // "true" is used.
                        if (response.code() == 200) {
                            String success = response.body().getSuccess();
                            String message = response.body().getMessage();
                            if (success.equalsIgnoreCase("true")) {
                                Gson gson = new Gson();
                                TransactionModel transactionModel = response.body().getData();
                                transactionId = transactionModel.getTransaction_id();
                                referenceId = transactionModel.getReference_id();
                                // Enabling pay only here ensures that transactionId and
                                // referenceId are set before initPayment can read them.
                                payButton.setEnabled(true);
                            }
                        } else {
                            String message = response.message();
                            Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("e", "" + e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * A new WalletFragment replaces this one, so the wallet screen is rebuilt and its onResume
     * reloads the balance.
     */
    void goToPrevious() {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, new WalletFragment(), "WalletFragment")
                .commit();

    }

    void verifytransactionApi(RequestBody updatebody) {
        // The dialog is closed in onNext, onError and onComplete.
        Constant.showProgressDialog(getActivity());
        APIClient.getClient(getActivity()).create(ApiService.class).verifytransactionApi("Bearer " + token, updatebody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<JsonObject>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<JsonObject> response) {
                        Log.e("res_code", "" + response.code());
                        Constant.dismissProgressDialog();
                        // A response without a body goes through onError, which shows the generic
                        // error toast and leaves the user on this screen.
                        if (response.body() == null) { onError(new HttpException(response)); return; }
                        JsonObject jsonObject = response.body();
                        String message = jsonObject.get("message").getAsString();
                        // The server's message is shown whatever its success flag says, and the
                        // screen then returns to the wallet.
                        Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG).show();
                        goToPrevious();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("e", "" + e);
                        Constant.dismissProgressDialog();
                        Constant.showErrorToast(getActivity());
                    }

                    @Override
                    public void onComplete() {
                        Constant.dismissProgressDialog();
                    }
                });
    }
}
