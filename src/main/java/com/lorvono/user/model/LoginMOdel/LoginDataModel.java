/*
 * Both status values are text. data is null when the answer lacks it, so check it before reading
 * the session values.
 */
package com.lorvono.user.model.LoginMOdel;

/**
 * Answer of login: the member's session values in data.
 */
public class LoginDataModel {

    private String success;
    private String message;
    private UserDataModel data;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public UserDataModel getData() {
        return data;
    }
}
