/*
 * Holds the two ids that identify a generated transaction, both kept as text.
 */
package com.lorvono.user.model.WalletModel;

public class TransactionModel {

    private String transaction_id;
    private String reference_id;

    public String getTransaction_id() {
        return transaction_id;
    }

    public String getReference_id() {
        return reference_id;
    }
}
