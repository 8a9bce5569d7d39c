/*
 * Holds one chart cell, and unlike the answer models it has setters, so the chart parser fills
 * each field by hand. Every value stays a String, so digits and result numbers are neither checked
 * nor parsed here.
 */
package com.lorvono.user.model.MarketChartModel;

/**
 * One day of a market chart, built from the raw JSON of market/chart.
 */
public class MarketViewChartModel {

    /**
     * Uses the dd-MM-yyyy form that AppTest.APP_DATE gives for game_date, e.g. "05-03-2024".
     */
    private String game_date;
    private String result_number;
    private String open_digit;
    private String close_digit;
    /**
     * Carried through as given; this class never derives it from the digits.
     */
    private String color;

    public String getGame_date() {
        return game_date;
    }

    public String getResult_number() {
        return result_number;
    }

    public String getOpen_digit() {
        return open_digit;
    }

    public String getClose_digit() {
        return close_digit;
    }

    public String getColor() {
        return color;
    }

    public void setGame_date(String game_date) {
        this.game_date = game_date;
    }

    public void setResult_number(String result_number) {
        this.result_number = result_number;
    }

    public void setOpen_digit(String open_digit) {
        this.open_digit = open_digit;
    }

    public void setClose_digit(String close_digit) {
        this.close_digit = close_digit;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
