package com.lorvono.user.model;

import com.lorvono.user.model.MarketChartModel.MarketViewChartModel;

import java.util.ArrayList;

/**
 * One week of a market chart.
 */
public class MarketPaginationModel {

    private ArrayList<MarketViewChartModel> marketChat_list;

    public ArrayList<MarketViewChartModel> getMarketChat_list() {
        return marketChat_list;
    }

    public void setMarketChat_list(ArrayList<MarketViewChartModel> marketChat_list) {
        this.marketChat_list = marketChat_list;
    }
}
