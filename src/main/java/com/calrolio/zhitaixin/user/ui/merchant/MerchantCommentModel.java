/*
 * Holds one review as received for display; the fields are set one by one from a JSON record and
 * read back for the review list, with no checks or derived values.
 */
package com.calrolio.zhitaixin.user.ui.merchant;

import java.util.List;

/**
 * One review of a merchant: its author (name and icon, hidden when anonymous), time text, score,
 * text and image URLs.
 */
public class MerchantCommentModel {
    private String userIcon;
    private String userName;
    private String timeText;
    private float score;
    private String content;
    /**
     * MerchantDetailActivity sets this true only when the record's is_anonymous field is 1; any
     * other value or a missing field leaves it false.
     */
    private boolean anonymous;
    /**
     * MerchantDetailActivity builds this from pic_list, so on that path it is an empty list, not
     * null, when a review has no images.
     */
    private List<String> listImage;

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public List<String> getListImage() {
        return listImage;
    }

    public void setListImage(List<String> listImage) {
        this.listImage = listImage;
    }
}
