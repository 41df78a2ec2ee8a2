/*
 * Holds one comment's author id, author picture and name, comment id, text and time, all as
 * strings fixed by the constructor, with no setters.
 */
package com.sysaro.flippy.app.item;

/**
 * One review on a deal. A comment posted locally carries an empty id until the list is reloaded.
 */
public class CommentItem {
    private String authorId;
    private String creatorImageUrl;
    private String id;
    private String comment;
    private String creatorFullName;
    private String time;

    /**
     * All six parameters are Strings, so swapped arguments still compile; callers must keep this
     * exact order.
     */
    public CommentItem(String authorId, String creatorImageUrl, String id, String comment, String creatorFullName, String time) {
        this.authorId = authorId;
        this.creatorImageUrl = creatorImageUrl;
        this.id = id;
        this.comment = comment;
        this.creatorFullName = creatorFullName;
        this.time = time;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getCreatorImageUrl() {
        return creatorImageUrl;
    }

    public String getId() {
        return id;
    }

    public String getComment() {
        return comment;
    }

    public String getCreatorFullName() {
        return creatorFullName;
    }

    public String getTime() {
        return time;
    }
}
