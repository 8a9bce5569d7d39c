/*
 * One market with its id and title, both kept as text.
 */
package com.lorvono.user.model.MarketChartModel;

public class MarketModel {

    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
