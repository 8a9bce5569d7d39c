/*
 * Carries the success flag and message of an otp or verification answer, plus the otp itself, all
 * as text.
 */
package com.lorvono.user.model;

/**
 * Answer of otp and verification.
 */
public class Messages {

    private String success;
    private String message;
    private String otp;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getOtp() {
        return otp;
    }
}
