/*
 * Has setters and no getters, so its points and type leave the object only through reflective
 * serialization.
 */
package com.lorvono.user.model;

public class Raise_Req {

    private String points;
    private String type;

    public void setPoints(String points) {
        this.points = points;
    }

    public void setType(String type) {
        this.type = type;
    }
}
