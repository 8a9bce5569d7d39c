/*
 * success, message and status all arrive as text. The sessions sit one level down, in
 * availableGamesArray and then gameLists, and either level is null when the answer lacks it.
 */
package com.lorvono.user.model.AvailableGameModel;

/**
 * Answer of available-games.
 */
public class AvailableGameResponseModel {

    private String success;
    private String message;
    private String status;
    private AvailableGamesArray availableGamesArray;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public AvailableGamesArray getAvailableGamesArray() {
        return availableGamesArray;
    }
}
