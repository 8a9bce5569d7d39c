/*
 * Holds every value of a bet as text, as the server sends it, including points and can_delete.
 * Only getters exist, so nothing in the app changes a parsed bet.
 */
package com.lorvono.user.model.BittingDescriptionModel;

/**
 * One bet. win is null unless the bet won.
 */
public class BittingModel {

    private String created_at;
    private String open_digit;
    private String close_digit;
    private String open_number;
    private String close_number;
    private String points;
    /**
     * Stays null for a bet that has not won, so test for null before reading it.
     */
    private String win;
    private String can_delete;

    public String getCreated_at() {
        return created_at;
    }

    public String getOpen_digit() {
        return open_digit;
    }

    public String getClose_digit() {
        return close_digit;
    }

    public String getOpen_number() {
        return open_number;
    }

    public String getClose_number() {
        return close_number;
    }

    public String getPoints() {
        return points;
    }

    public String getWin() {
        return win;
    }

    public String getCan_delete() {
        return can_delete;
    }
}
