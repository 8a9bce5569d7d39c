/*
 * Parsed, read-only data for one forum post. The vote and reply counts stay text, so convert them
 * before doing arithmetic. The author and the market come from nested objects that are null when
 * missing.
 */
package com.lorvono.user.model.Forum;

import java.util.ArrayList;

/**
 * A forum post: its author, its market and its replies.
 */
public class ForumModel {

    private String id;
    private String comment;
    private String status;
    private String market_id;
    private String upvotes;
    private String downvotes;
    private String total_replies;
    private String created_at;
    private UserForum userForum;
    private GameModel gameModel;
    /**
     * Starts as an empty list, so it is null only if a parsed answer sets it so.
     */
    private ArrayList<RepliesModel> repliesForumList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getComment() {
        return comment;
    }

    public String getStatus() {
        return status;
    }

    public String getMarket_id() {
        return market_id;
    }

    public String getUpvotes() {
        return upvotes;
    }

    public String getDownvotes() {
        return downvotes;
    }

    public String getTotal_replies() {
        return total_replies;
    }

    public String getCreated_at() {
        return created_at;
    }

    public UserForum getUserForum() {
        return userForum;
    }

    public GameModel getGameModel() {
        return gameModel;
    }

    public ArrayList<RepliesModel> getRepliesForumList() {
        return repliesForumList;
    }
}
