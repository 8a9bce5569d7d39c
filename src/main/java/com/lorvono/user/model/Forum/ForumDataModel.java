/*
 * success and message arrive as text. data is null when the answer omits it, and otherwise keeps
 * the server's order of posts.
 */
package com.lorvono.user.model.Forum;

import java.util.ArrayList;

/**
 * Answer of the forum calls; data holds the posts (forum/index).
 */
public class ForumDataModel {

    private String success;
    private String message;
    private ArrayList<ForumModel> data;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<ForumModel> getData() {
        return data;
    }
}
