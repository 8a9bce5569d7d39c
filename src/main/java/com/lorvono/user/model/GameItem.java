/*
 * The only mutable model of the play screen. Play_GameFragment counts itemValue only when it is
 * all digits, and it stays null until something is typed.
 */
package com.lorvono.user.model;

/**
 * A number of the play screen (itemName) and the points typed for it (itemValue).
 */
public class GameItem {

    private String itemName;
    private String itemValue;

    public String getItemName() {
        return itemName;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }
}
