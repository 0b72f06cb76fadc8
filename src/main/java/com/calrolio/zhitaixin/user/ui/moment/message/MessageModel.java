/*
 * One row of the moment message list. MessageFragment fills it from each record, and
 * MessageAdapter reads it to bind a row. messageType picks the preview, isRead controls the unread
 * dot, and toUserId goes into the chat URL. messageTimeText is the string shown, while messageTime
 * keeps the raw msg_time value. A new instance has null strings, zero numbers and isRead false
 * until the setters run.
 */
package com.calrolio.zhitaixin.user.ui.moment.message;

class MessageModel {
    private String userName, content, messageTimeText, toUserId, userAvatar;
    private long messageTime;
    private int messageType;
    private boolean isRead;

    public String getContent() {
        return content;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public String getMessageTimeText() {
        return messageTimeText;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getToUserId() {
        return toUserId;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public void setMessageTimeText(String messageTimeText) {
        this.messageTimeText = messageTimeText;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public MessageModel() {}
}
