/*
 * Holds each market's BiddingTime entries in the order the answer lists them.
 */
package com.lorvono.user.model.BiddingModel;

import java.util.ArrayList;

public class BiddingTimeList {

    private ArrayList<BiddingTime> games_timings;

    public ArrayList<BiddingTime> getGames_timings() {
        return games_timings;
    }
}
