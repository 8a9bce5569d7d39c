/*
 * Holds one ledger row as plain strings filled through setters, so the parser decides every value
 * and nothing is converted here.
 */
package com.lorvono.user.model;

/**
 * A ledger row, built from the raw JSON of transactions.
 */
public class TransactionPaginationModel {

    private String id;
    private String user_id;
    /**
     * Kept as text, so totals or sign checks must parse it.
     */
    private String points;
    private String type;
    /**
     * The row's description, shown as received.
     */
    private String particulars;
    private String result_id;
    /**
     * Not parsed, so its display form depends on what the server sends.
     */
    private String created_at;
    /**
     * Exposed only through getCan_delete, as a string rather than a boolean.
     */
    private String can_delete;

    public String getId() {
        return id;
    }

    public String getPoints() {
        return points;
    }

    public String getType() {
        return type;
    }

    public String getParticulars() {
        return particulars;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getCan_delete() {
        return can_delete;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setParticulars(String particulars) {
        this.particulars = particulars;
    }

    public void setResult_id(String result_id) {
        this.result_id = result_id;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
