/*
 * Holds one message as flat fields, filled through setters. The fields cover who acted and when,
 * the read flag, the post's id, title, text, cover and images, and one text field for each kind of
 * interaction. MessageAdapter picks how a message reads by which of these texts is non-empty. It
 * tests reply, then comment, then liked comment, then forward, and the first non-empty one wins.
 */
package com.calrolio.zhitaixin.user.ui.moment.usercenter;

import java.util.ArrayList;

/**
 * An interaction on the signed-in user's posts or comments (comment, like, reply or forward), with the
 * post it concerns.
 */
public class DynamicMessageModel {
    private int messageId;
    private int messageType;
    /**
     * When false, MessageAdapter shows the unread marker.
     */
    private boolean read;
    private String timeText;
    private String interactUserName;
    private String interactUserAvatar;
    private int postType;
    private String postTitle;
    private String postContent;
    /**
     * An int, while MomentDetailModel ids are strings; MessageAdapter converts it with
     * String.valueOf before opening the post.
     */
    private int postId;
    /**
     * Used as the preview only when images is null or empty.
     */
    private String videoCover;
    /**
     * When non-empty, becomes the message text, unless a reply text is also present, which takes
     * precedence.
     */
    private String commentContent;
    private int commentStatus;
    /**
     * The liked comment's text. It is shown as the quote under the fixed like_your_comment line,
     * not as the message itself.
     */
    private String likeCommentContent;
    /**
     * Highest-priority content. When non-empty, it is the message text and
     * replyPreviousCommentContent becomes the quote.
     */
    private String replyCommentContent;
    private int replyCommentStatus;
    /**
     * The comment being replied to. It is read only when replyCommentContent is non-empty, and a
     * null value hides the quote.
     */
    private String replyPreviousCommentContent;
    private int replyPreviousCommentStatus;
    /**
     * Appended after the forward_your_post string, but only when reply, comment and liked-comment
     * texts are all empty.
     */
    private String forwardContent;
    /**
     * The first element, if any, becomes the preview image. May be null.
     */
    private ArrayList<String> images;

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public String getInteractUserName() {
        return interactUserName;
    }

    public void setInteractUserName(String interactUserName) {
        this.interactUserName = interactUserName;
    }

    public String getInteractUserAvatar() {
        return interactUserAvatar;
    }

    public void setInteractUserAvatar(String interactUserAvatar) {
        this.interactUserAvatar = interactUserAvatar;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public String getPostContent() {
        return postContent;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public String getVideoCover() {
        return videoCover;
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public void setCommentStatus(int commentStatus) {
        this.commentStatus = commentStatus;
    }

    public String getLikeCommentContent() {
        return likeCommentContent;
    }

    public void setLikeCommentContent(String likeCommentContent) {
        this.likeCommentContent = likeCommentContent;
    }

    public String getReplyCommentContent() {
        return replyCommentContent;
    }

    public void setReplyCommentContent(String replyCommentContent) {
        this.replyCommentContent = replyCommentContent;
    }

    public void setReplyCommentStatus(int replyCommentStatus) {
        this.replyCommentStatus = replyCommentStatus;
    }

    public String getReplyPreviousCommentContent() {
        return replyPreviousCommentContent;
    }

    public void setReplyPreviousCommentContent(String replyPreviousCommentContent) {
        this.replyPreviousCommentContent = replyPreviousCommentContent;
    }

    public void setReplyPreviousCommentStatus(int replyPreviousCommentStatus) {
        this.replyPreviousCommentStatus = replyPreviousCommentStatus;
    }

    public String getForwardContent() {
        return forwardContent;
    }

    public void setForwardContent(String forwardContent) {
        this.forwardContent = forwardContent;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }
}
