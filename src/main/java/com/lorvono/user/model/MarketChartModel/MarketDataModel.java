/*
 * Wraps the market list answer: a success flag and a message, both as text, plus the list of
 * markets. If the answer has no list, getMarketList returns null rather than an empty list.
 */
package com.lorvono.user.model.MarketChartModel;

import java.util.ArrayList;

/**
 * Answer of market.
 */
public class MarketDataModel {

    private String success;
    private String message;
    private ArrayList<MarketModel> marketList;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<MarketModel> getMarketList() {
        return marketList;
    }
}
