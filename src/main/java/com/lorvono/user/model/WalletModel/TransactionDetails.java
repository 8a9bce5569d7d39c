/*
 * Wraps the answer to generating a transaction: a success flag and a message, plus the ids in
 * data, which is null when the answer has none.
 */
package com.lorvono.user.model.WalletModel;

/**
 * Answer of upi/transaction/generate.
 */
public class TransactionDetails {

    private String success;
    private String message;
    private TransactionModel data;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public TransactionModel getData() {
        return data;
    }
}
