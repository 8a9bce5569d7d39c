/*
 * Play_GameFragment builds each row with one cell and the name "88", which tells JodiAdapter to
 * show the number as the row label. The list passed to setItemArray is stored as given.
 */
package com.lorvono.user.model;

import java.util.ArrayList;

/**
 * A row of the play screen: its name and its numbers.
 */
public class GameItemArray {

    private String itemName;
    private ArrayList<GameItem> itemArray;

    public String getItemName() {
        return itemName;
    }

    public ArrayList<GameItem> getItemArray() {
        return itemArray;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemArray(ArrayList<GameItem> itemArray) {
        this.itemArray = itemArray;
    }
}
