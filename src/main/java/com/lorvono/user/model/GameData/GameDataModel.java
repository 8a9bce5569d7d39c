/*
 * Both values are read-only text from the answer, and either is null when missing.
 */
package com.lorvono.user.model.GameData;

/**
 * A game type's payout ratio and the link of its how-to-play video.
 */
public class GameDataModel {

    private String ratio;
    private String video;

    public String getRatio() {
        return ratio;
    }

    public String getVideo() {
        return video;
    }
}
