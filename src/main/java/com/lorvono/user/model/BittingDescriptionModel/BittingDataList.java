/*
 * Read-only once parsed. bittingLists holds the bets of one entry, and status lets the screen tell
 * pending bets from declared ones.
 */
package com.lorvono.user.model.BittingDescriptionModel;

import java.util.ArrayList;

/**
 * The bets of one ledger entry, and the result status of their game (null while pending,
 * "published" once declared).
 */
public class BittingDataList {

    private ArrayList<BittingModel> bittingLists;
    private String status;

    public ArrayList<BittingModel> getBittingLists() {
        return bittingLists;
    }

    public String getStatus() {
        return status;
    }
}
