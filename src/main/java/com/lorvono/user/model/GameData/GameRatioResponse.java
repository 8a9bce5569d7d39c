/*
 * The ratio and video sit in gameDataModel, which is null when the answer lacks it. success,
 * message and status stay text.
 */
package com.lorvono.user.model.GameData;

/**
 * Answer of game/data.
 */
public class GameRatioResponse {

    private String success;
    private String message;
    private String status;
    private GameDataModel gameDataModel;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public GameDataModel getGameDataModel() {
        return gameDataModel;
    }
}
