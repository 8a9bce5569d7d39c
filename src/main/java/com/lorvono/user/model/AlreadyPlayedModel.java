/*
 * Can only be written: setters store the number as text and the points as an int, and nothing
 * reads them back here.
 */
package com.lorvono.user.model;

/**
 * A number and the points already played on it (restriction/data).
 */
public class AlreadyPlayedModel {

    private String played_Key;
    private int played_ValueKey;

    public void setPlayed_Key(String played_Key) {
        this.played_Key = played_Key;
    }

    public void setPlayed_ValueKey(int played_ValueKey) {
        this.played_ValueKey = played_ValueKey;
    }
}
