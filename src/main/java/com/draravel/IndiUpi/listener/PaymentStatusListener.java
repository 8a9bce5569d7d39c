/*
 * Set through IndiUpi and called by PaymentUiActivity; onTransactionFailed also comes alone when
 * no UPI app is installed, and onTransactionCancelled comes alone when the app returns no answer.
 */
package com.draravel.IndiUpi.listener;

import com.draravel.IndiUpi.entity.TransactionResponse;

/**
 * Told the outcome of a payment: onTransactionCompleted for every answer of the UPI app, then one
 * of the others.
 */
public interface PaymentStatusListener {
    void onTransactionCompleted(TransactionResponse transactionResponse);

    void onTransactionSuccess(TransactionResponse transactionResponse);

    void onTransactionSubmitted();

    void onTransactionFailed();

    void onTransactionCancelled();
}
