/*
 * One notification with its type, message text and created_at time, all kept as strings.
 */
package com.lorvono.user.model.NotificationModelClass;

public class NotificationModel {

    private String type;
    private String message;
    private String created_at;

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getCreated_at() {
        return created_at;
    }
}
