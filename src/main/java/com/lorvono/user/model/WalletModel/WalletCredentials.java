/*
 * Wraps the credentials answer: a success flag and a message, plus the payee in data, which is
 * null if the answer lacks it.
 */
package com.lorvono.user.model.WalletModel;

/**
 * Answer of upi/credentials.
 */
public class WalletCredentials {

    private String success;
    private String message;
    private CredentialModel data;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public CredentialModel getData() {
        return data;
    }
}
