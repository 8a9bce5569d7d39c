/*
 * Reads the title and payment URI that IndiUpi.pay put in the extras, finds the activities that
 * can view that URI and lists them. The chosen app's result returns to onActivityResult, and parse
 * turns its text into a TransactionResponse. Every outcome goes to the listener held statically by
 * IndiUpi, which must be set before this starts. The activity then finishes, both when no app was
 * found and when an answer arrived.
 */
package com.draravel.IndiUpi.ui;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draravel.IndiUpi.IndiUpi;
import com.draravel.IndiUpi.R;
import com.draravel.IndiUpi.entity.TransactionResponse;
import com.draravel.IndiUpi.listener.PaymentStatusListener;
import com.draravel.IndiUpi.ui.adapter.AppsAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Lists the installed apps that handle the payment request, starts the chosen one for result 1001
 * (through AppsAdapter) and tells IndiUpi's listener its answer, then finishes.
 */
public class PaymentUiActivity extends AppCompatActivity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_PAYMENT_URI = "payment_uri";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upi_pay);
        ((TextView) findViewById(R.id.upiPayTitle)).setText(getIntent().getStringExtra(EXTRA_TITLE));

        Intent payIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra(EXTRA_PAYMENT_URI)));
        // With flags 0, every activity that resolves the ACTION_VIEW intent for this upi URI is
        // listed, and the same intent goes to AppsAdapter to launch the choice.
        List<ResolveInfo> apps = getPackageManager().queryIntentActivities(payIntent, 0);
        if (apps.isEmpty()) {
            Toast.makeText(this, "No UPI app found, please install one to continue", Toast.LENGTH_LONG).show();
            IndiUpi.getPaymentStatusListener().onTransactionFailed();
            finish();
            return;
        }
        RecyclerView appList = findViewById(R.id.upiAppList);
        appList.setLayoutManager(new LinearLayoutManager(this));
        appList.setAdapter(new AppsAdapter(this, apps, payIntent));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored and leave the activity open.
        if (requestCode != 1001) {
            return;
        }
        PaymentStatusListener listener = IndiUpi.getPaymentStatusListener();
        // No data or no response extra counts as a cancel, and onTransactionCompleted is not
        // called in that case.
        String response = data == null ? null : data.getStringExtra("response");
        if (TextUtils.isEmpty(response)) {
            listener.onTransactionCancelled();
        } else {
            TransactionResponse transactionResponse = parse(response);
            listener.onTransactionCompleted(transactionResponse);
            // Status is matched ignoring case, so success and Success also succeed; any other
            // value, including a null status from a missing key, ends in onTransactionFailed.
            if ("SUCCESS".equalsIgnoreCase(transactionResponse.getStatus())) {
                listener.onTransactionSuccess(transactionResponse);
            } else if ("SUBMITTED".equalsIgnoreCase(transactionResponse.getStatus())) {
                listener.onTransactionSubmitted();
            } else {
                listener.onTransactionFailed();
            }
        }
        finish();
    }

    /**
     * Reads the UPI app's answer, a query string such as
     * "txnId=..&responseCode=..&Status=SUCCESS&txnRef=..", whose keys are taken in any case.
     */
    private TransactionResponse parse(String response) {
        HashMap<String, String> values = new HashMap<>();
        // Example: "txnId=T1&Status=FAILURE&txnRef=R9&x" yields txnid, status and txnref, while x
        // has no = and is dropped, so responsecode stays null.
        for (String pair : response.split("&")) {
            // Limit 2 keeps any later = inside the value, so "a=b=c" gives key a and value b=c.
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                // Keys are lowercased with Locale.ROOT so matching does not vary with the device
                // language; a repeated key keeps its last value, and values are percent-decoded.
                values.put(keyValue[0].toLowerCase(Locale.ROOT), Uri.decode(keyValue[1]));
            }
        }
        return new TransactionResponse(values.get("txnid"), values.get("responsecode"), values.get("status"), values.get("txnref"));
    }
}
