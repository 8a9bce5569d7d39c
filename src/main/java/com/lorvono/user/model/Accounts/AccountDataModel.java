/*
 * Has only getters, so its fields are filled by reflection from the server's keys. accounts is
 * null when the answer has no such key.
 */
package com.lorvono.user.model.Accounts;

import java.util.ArrayList;

/**
 * Answer of the account calls.
 */
public class AccountDataModel {

    private String success;
    private String message;
    private ArrayList<AccountModel> accounts;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<AccountModel> getAccounts() {
        return accounts;
    }
}
