/*
 * Wraps the notification answer: a success flag and a message as text, and a nested list holder.
 * The holder is null when the answer lacks it.
 */
package com.lorvono.user.model.NotificationModelClass;

/**
 * Answer of notification.
 */
public class NotificationDataModel {

    private String success;
    private String message;
    private NotificationListModel notificationListModel;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public NotificationListModel getNotificationListModel() {
        return notificationListModel;
    }
}
