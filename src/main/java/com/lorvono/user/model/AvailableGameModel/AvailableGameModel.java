/*
 * Play_GameFragment parses this class back from JSON and sends game_id and schedule_session with
 * each bet. Because the field names are the JSON keys, renaming one breaks that handoff and leaves
 * the value null.
 */
package com.lorvono.user.model.AvailableGameModel;

/**
 * A market session open for play; time is its cutoff "HH:mm:ss". It also goes to the play
 * screen as JSON.
 */
public class AvailableGameModel {

    private String game_id;
    private String schedule_game;
    private String schedule_session;
    private String time;

    public String getGame_id() {
        return game_id;
    }

    public String getSchedule_game() {
        return schedule_game;
    }

    public String getSchedule_session() {
        return schedule_session;
    }

    public String getTime() {
        return time;
    }
}
