/*
 * Holds one comment as shown by PostCommentAdapter, with plain getters and setters and no checks.
 * preComment points to the comment this one answers, and the adapter appends that comment's name
 * and content after this one's text; null marks a top-level comment. likeCount and isLike are
 * changed in place after a successful like request.
 */
package com.calrolio.zhitaixin.user.ui.moment;

public class PostCommentModel {
    private String id;
    private String userAvatar;
    private String userName;
    private String content;
    private String timeText;
    /**
     * Kept in step with isLike by the adapter: one more on like, one less on unlike.
     */
    private int likeCount;
    private boolean isLike;
    private int replyCount;
    private PostCommentModel preComment;

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public PostCommentModel getPreComment() {
        return preComment;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public String getTimeText() {
        return timeText;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setPreComment(PostCommentModel preComment) {
        this.preComment = preComment;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
