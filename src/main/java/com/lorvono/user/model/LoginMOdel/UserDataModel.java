/*
 * Holds the member as the login answer gives it, with private fields and getters only. There are
 * no setters and no constructor, so the fields can only be filled reflectively, as a JSON library
 * does, and they stay null when the answer lacks a key.
 */
package com.lorvono.user.model.LoginMOdel;

/**
 * The member as login answers it; these are the values the session keeps
 * (UserSessionManager.createUserLoginSession). referral is the member's own referral code.
 */
public class UserDataModel {

    /**
     * Kept as a String. AppTest.signIn builds the session from the member's number with
     * String.valueOf, so the session always sees text here.
     */
    private String id;
    private String name;
    private String email;
    private String mobile;
    private String token;
    private String status;
    private String verification;
    private String referral;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getToken() {
        return token;
    }

    public String getStatus() {
        return status;
    }

    public String getVerification() {
        return verification;
    }

    public String getReferral() {
        return referral;
    }
}
