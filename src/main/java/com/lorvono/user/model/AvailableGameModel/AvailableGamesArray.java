/*
 * Wraps the list of open sessions; the getter returns the held list itself.
 */
package com.lorvono.user.model.AvailableGameModel;

import java.util.ArrayList;

public class AvailableGamesArray {

    private ArrayList<AvailableGameModel> gameLists;

    public ArrayList<AvailableGameModel> getGameLists() {
        return gameLists;
    }
}
