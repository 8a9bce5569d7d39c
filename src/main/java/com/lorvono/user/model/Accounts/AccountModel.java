/*
 * A read-only holder whose field names match the server's keys. Since it travels to the form as
 * JSON, renaming a field changes both what is parsed and what the form receives.
 */
package com.lorvono.user.model.Accounts;

/**
 * A payout account. It also goes to the account form as JSON.
 */
public class AccountModel {

    private String id;
    private String created_at;
    private String ac_name;
    private String ac_number;
    private String branch;
    private String type;
    private String ifsc_code;

    public String getId() {
        return id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getAc_name() {
        return ac_name;
    }

    public String getAc_number() {
        return ac_number;
    }

    public String getBranch() {
        return branch;
    }

    public String getType() {
        return type;
    }

    public String getIfsc_code() {
        return ifsc_code;
    }
}
