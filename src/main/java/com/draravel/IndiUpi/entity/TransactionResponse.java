/*
 * Holds the four values PaymentUiActivity.parse reads from a UPI app's answer, and any of them is
 * null when its key was missing from that answer. responseCode has no getter and is seen only
 * through toHTMLString and toString.
 */
package com.draravel.IndiUpi.entity;

/**
 * The answer of a UPI app to a payment request.
 */
public class TransactionResponse {
    private String transactionId;
    private String responseCode;
    private String status;
    private String transactionRefId;

    public TransactionResponse(String transactionId, String responseCode, String status, String transactionRefId) {
        this.transactionId = transactionId;
        this.responseCode = responseCode;
        this.status = status;
        this.transactionRefId = transactionRefId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getStatus() {
        return status;
    }

    public String getTransactionRefId() {
        return transactionRefId;
    }

    public String toHTMLString() {
        // Values go between bold labels, one per line split by <br>, and a null field prints as
        // the word null through string concatenation.
        return "<b>Transaction ID:</b> " + transactionId + "<br>"
                + "<b>Response code:</b> " + responseCode + "<br>"
                + "<b>Status:</b> " + status + "<br>"
                + "<b>Reference ID:</b> " + transactionRefId;
    }

    @Override
    public String toString() {
        return "TransactionResponse{transactionId='" + transactionId + "', responseCode='" + responseCode
                + "', status='" + status + "', transactionRefId='" + transactionRefId + "'}";
    }
}
