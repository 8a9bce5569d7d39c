/*
 * Its two fields become the body's keys, with no getters, and are set only through the
 * constructor.
 */
package com.lorvono.user.model.LoginMOdel;

/**
 * JSON body of login.
 */
public class LoginReq {

    private String username;
    private String password;

    public LoginReq(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
