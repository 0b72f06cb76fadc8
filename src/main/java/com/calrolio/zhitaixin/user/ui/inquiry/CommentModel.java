/*
 * Plain holder filled through setters and read by CommentAdapter for display.
 */
package com.calrolio.zhitaixin.user.ui.inquiry;

/**
 * One patient comment on a doctor or on an accompany goods item.
 */
public class CommentModel {
    private int id;
    private int userId;
    private String avatar;
    private String userName;
    private String content;
    /**
     * CommentAdapter drops the fraction when drawing stars, so a score of 4.5 shows as four stars.
     */
    private float score;
    /**
     * Passed as a long to DateUtils.format by CommentAdapter and shown in yyyy-MM-dd HH:mm form.
     */
    private long createTime;
    private long updateTime;
    /**
     * When true, CommentAdapter shows a fixed name string and the default avatar and ignores
     * userName and avatar.
     */
    private boolean anonymous;

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }
}
