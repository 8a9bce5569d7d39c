/*
 * Carries only the success flag and message of a delete, both as text.
 */
package com.lorvono.user.model;

/**
 * Answer of transaction-requests/delete.
 */
public class Request_List {

    private String success;
    private String message;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
