/*
 * Every field is a String with a setter, so the parser copies values one by one and nothing is
 * converted or checked.
 */
package com.lorvono.user.model;

/**
 * A deposit or withdraw request, built from the raw JSON of transaction-requests.
 */
public class RequestPoints {

    private String id;
    private String user_id;
    /**
     * Kept as text, so any sum or comparison must parse it first.
     */
    private String amount;
    private String type;
    private String status;
    private String remark;
    /**
     * Kept exactly as received, with no date parsing.
     */
    private String created_at;

    public String getId() {
        return id;
    }

    public String getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
