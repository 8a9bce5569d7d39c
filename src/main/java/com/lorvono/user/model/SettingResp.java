/*
 * Wraps the settings answer, whose list is read by position.
 */
package com.lorvono.user.model;

import java.util.ArrayList;

/**
 * Answer of setting/get. The order of settings matters: index 0 is the minimum recharge and
 * deposit, index 2 the minimum withdraw.
 */
public class SettingResp {

    private String success;
    private String message;
    /**
     * Reading index 2 needs at least three settings; with fewer, ArrayList.get throws
     * IndexOutOfBoundsException.
     */
    private ArrayList<SettingModel> settings;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<SettingModel> getSettings() {
        return settings;
    }
}
