package com.draravel.IndiUpi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.draravel.IndiUpi.listener.PaymentStatusListener;
import com.draravel.IndiUpi.ui.PaymentUiActivity;

/**
 * A UPI payment request. pay opens PaymentUiActivity, which lets the member choose a UPI app and
 * tells the listener its answer.
 */
public class IndiUpi {
    /**
     * Held here so that PaymentUiActivity can reach it.
     */
    private static PaymentStatusListener paymentStatusListener;

    private Activity activity;
    private Uri paymentUri;

    /**
     * Private, so an instance comes only from Builder.build, which fixes both fields.
     */
    private IndiUpi(Activity activity, Uri paymentUri) {
        this.activity = activity;
        this.paymentUri = paymentUri;
    }

    public static PaymentStatusListener getPaymentStatusListener() {
        return paymentStatusListener;
    }

    public void setPaymentStatusListener(PaymentStatusListener listener) {
        paymentStatusListener = listener;
    }

    /**
     * Opens the UPI app chooser, headed by title.
     */
    public void pay(String title) {
        Intent intent = new Intent(activity, PaymentUiActivity.class);
        intent.putExtra(PaymentUiActivity.EXTRA_TITLE, title);
        // The URI goes as text, and PaymentUiActivity parses it back with Uri.parse before
        // querying apps.
        intent.putExtra(PaymentUiActivity.EXTRA_PAYMENT_URI, paymentUri.toString());
        // activity is whatever Builder.with received, so with must be called before build for this
        // to start anything.
        activity.startActivity(intent);
    }

    public static class Builder {
        private Activity activity;
        private String payeeVpa, payeeName, transactionId, transactionRefId, description, amount;

        public Builder with(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setPayeeVpa(String payeeVpa) {
            this.payeeVpa = payeeVpa;
            return this;
        }

        public Builder setPayeeName(String payeeName) {
            this.payeeName = payeeName;
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public Builder setTransactionRefId(String transactionRefId) {
            this.transactionRefId = transactionRefId;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setAmount(String amount) {
            this.amount = amount;
            return this;
        }

        /**
         * Makes the request upi://pay?pa=..&pn=..&tid=..&tr=..&tn=..&am=..&cu=INR.
         */
        public IndiUpi build() {
            // Uri.Builder percent-encodes each value; for example setAmount("10.00") and
            // setPayeeName("A B") give am=10.00 and pn=A%20B, while cu is always INR.
            Uri uri = new Uri.Builder()
                    .scheme("upi")
                    .authority("pay")
                    .appendQueryParameter("pa", payeeVpa)
                    .appendQueryParameter("pn", payeeName)
                    .appendQueryParameter("tid", transactionId)
                    .appendQueryParameter("tr", transactionRefId)
                    .appendQueryParameter("tn", description)
                    .appendQueryParameter("am", amount)
                    .appendQueryParameter("cu", "INR")
                    .build();
            return new IndiUpi(activity, uri);
        }
    }
}
