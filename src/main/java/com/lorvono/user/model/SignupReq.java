/*
 * Built once through its constructor and never changed afterwards, because it has no setters or
 * getters. Its values leave the object only when it is serialized as the request body.
 */
package com.lorvono.user.model;

/**
 * JSON body of register; referral is the inviter's referral code and may be empty.
 */
public class SignupReq {

    private String name;
    private String username;
    private String email;
    private String mobile;
    private String password;
    private String referral;

    /**
     * Stores each argument exactly as given, with no checks, so null or empty values pass through
     * unchanged.
     */
    public SignupReq(String name, String username, String email, String mobile, String password, String referral) {
        this.name = name;
        this.username = username;
        this.email = email;
        this.mobile = mobile;
        this.password = password;
        this.referral = referral;
    }
}
