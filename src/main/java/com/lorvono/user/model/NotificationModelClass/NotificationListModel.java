/*
 * Holds the notification list that NotificationDataModel nests one level down.
 */
package com.lorvono.user.model.NotificationModelClass;

import java.util.ArrayList;

public class NotificationListModel {

    private ArrayList<NotificationModel> notificationLists;

    public ArrayList<NotificationModel> getNotificationLists() {
        return notificationLists;
    }
}
