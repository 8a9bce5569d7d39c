/*
 * Both the key and the value are plain text; a value such as "on" is never turned into a boolean
 * here.
 */
package com.lorvono.user.model;

/**
 * One server setting, e.g. setting_key "forum" with value "on".
 */
public class SettingModel {

    private String setting_key;
    private String value;

    public String getSetting_key() {
        return setting_key;
    }

    public String getValue() {
        return value;
    }
}
