/*
 * Holds a row id, a row name and a list of MarketViewChartModel days, the same shape as
 * GameItemArray. It has setters only, with no getters.
 */
package com.lorvono.user.Tb;

import com.lorvono.user.model.MarketChartModel.MarketViewChartModel;

import java.util.ArrayList;

/**
 * GameItemArray with chart days as its items (TestingFragment).
 */
public class TestingGameItemArray {

    private String itemId;
    private String itemName;
    private ArrayList<MarketViewChartModel> itemArray;

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemArray(ArrayList<MarketViewChartModel> itemArray) {
        this.itemArray = itemArray;
    }
}
