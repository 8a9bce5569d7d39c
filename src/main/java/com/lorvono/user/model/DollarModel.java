/*
 * A rate-card row that can be parsed from the answer or built in code through its setters; both
 * values are plain text.
 */
package com.lorvono.user.model;

/**
 * One row of the rate card (game/rates).
 */
public class DollarModel {

    private String game_name;
    private String game_ratio;

    public String getGame_name() {
        return game_name;
    }

    public String getGame_ratio() {
        return game_ratio;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public void setGame_ratio(String game_ratio) {
        this.game_ratio = game_ratio;
    }
}
