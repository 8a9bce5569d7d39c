/*
 * Groups several parsed chart days into one list that is set from outside. The list is stored and
 * returned as the same object, so changes made through the getter show in the model.
 */
package com.lorvono.user.model;

import com.lorvono.user.model.MarketChartModel.MarketViewChartModel;

import java.util.ArrayList;

/**
 * One week of a market chart.
 */
public class MarketPaginationModel {

    private ArrayList<MarketViewChartModel> marketChart_list;

    public ArrayList<MarketViewChartModel> getMarketChart_list() {
        return marketChart_list;
    }

    public void setMarketChart_list(ArrayList<MarketViewChartModel> marketChart_list) {
        this.marketChart_list = marketChart_list;
    }
}
