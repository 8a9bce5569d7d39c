/*
 * The market title nested in a forum post.
 */
package com.lorvono.user.model.Forum;

public class GameModel {

    private String title;

    public String getTitle() {
        return title;
    }
}
