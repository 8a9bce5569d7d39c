/*
 * All three values come from the answer and stay null when their keys are missing. The timings sit
 * in biddingTime_list's games_timings.
 */
package com.lorvono.user.model.BiddingModel;

/**
 * Answer of bidding-times.
 */
public class BiddingResponseModel {

    private String success;
    private String message;
    private BiddingTimeList biddingTime_list;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public BiddingTimeList getBiddingTime_list() {
        return biddingTime_list;
    }
}
