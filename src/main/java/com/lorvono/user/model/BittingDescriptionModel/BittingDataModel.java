/*
 * Shared by two calls, so its fields stay generic. The bets and their status are one level down,
 * in bittingData_list, which is null when the answer omits it.
 */
package com.lorvono.user.model.BittingDescriptionModel;

/**
 * Answer of betting-description and winning-description.
 */
public class BittingDataModel {

    private String success;
    private String message;
    private String status;
    private BittingDataList bittingData_list;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public BittingDataList getBittingData_list() {
        return bittingData_list;
    }
}
