/*
 * The poster's username nested in a forum post.
 */
package com.lorvono.user.model.Forum;

public class UserForum {

    private String username;

    public String getUsername() {
        return username;
    }
}
