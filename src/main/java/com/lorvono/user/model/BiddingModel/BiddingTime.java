/*
 * Apart from the two countdown fields, every value is filled from the server's keys and has no
 * setter. The countdown texts can be changed freely without touching the parsed times and results,
 * which stay null when the server leaves them out.
 */
package com.lorvono.user.model.BiddingModel;

/**
 * A market's open and close bid times and results. opentimervalue and closetimervalue are
 * not sent by the server: the screen keeps its countdown texts there.
 */
public class BiddingTime {

    private String name;
    private String obt;
    private String cbt;
    private String open_result;
    private String close_result;
    private String opentimervalue;
    private String closetimervalue;

    public String getName() {
        return name;
    }

    public String getObt() {
        return obt;
    }

    public String getCbt() {
        return cbt;
    }

    public String getOpen_result() {
        return open_result;
    }

    public String getClose_result() {
        return close_result;
    }

    public String getOpentimervalue() {
        return opentimervalue;
    }

    public String getClosetimervalue() {
        return closetimervalue;
    }

    /**
     * These are the only setters, so these two fields are the only ones the app writes after
     * parsing.
     */
    public void setOpentimervalue(String opentimervalue) {
        this.opentimervalue = opentimervalue;
    }

    public void setClosetimervalue(String closetimervalue) {
        this.closetimervalue = closetimervalue;
    }
}
