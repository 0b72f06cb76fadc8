/*
 * Carries one inquiry between screens. MyInquiryActivity fills it from the list response and hands
 * it to InquiryChatActivity.launch, and being Parcelable lets it travel in an Intent or Bundle.
 * writeToParcel and the Parcel constructor move every field in one fixed sequence, and CREATOR is
 * what Android uses to rebuild instances on the receiving side.
 */
package com.calrolio.zhitaixin.user.ui.inquiry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One inquiry of the user: a row of the my-inquiry list and the header of its chat. type is 0
 * picture, 1 telephone, other video; status is 0 new reply, 1 unanswered, 2 ongoing, 3 ended,
 * 4 cancelled, 5 hidden.
 */
public class InquiryModel implements Parcelable {
    private String id;
    private int type;
    private String userName;
    private String userAvatar;
    private String content;
    /**
     * Holds text already in yyyy-MM-dd HH:mm form, made when the list is parsed, not a raw
     * timestamp.
     */
    private String timeText;
    private int status;
    /**
     * Raw long copied from expire_time, with no unit conversion here.
     */
    private long expireTime;
    /**
     * bottomShowStatus, lastInquiryCount and phoneNum are not set by MyInquiryActivity's list
     * parsing, so those models carry 0, 0 and null for them.
     */
    private int bottomShowStatus;
    private int lastInquiryCount;
    private String phoneNum;

    /**
     * Needed because declaring the Parcel constructor removes the implicit default one.
     * MyInquiryActivity builds models with it and then calls the setters.
     */
    public InquiryModel() {}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public int getBottomShowStatus() {
        return bottomShowStatus;
    }

    public void setBottomShowStatus(int bottomShowStatus) {
        this.bottomShowStatus = bottomShowStatus;
    }

    public int getLastInquiryCount() {
        return lastInquiryCount;
    }

    public void setLastInquiryCount(int lastInquiryCount) {
        this.lastInquiryCount = lastInquiryCount;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.userName);
        dest.writeString(this.userAvatar);
        dest.writeString(this.content);
        dest.writeString(this.timeText);
        dest.writeInt(this.status);
        dest.writeLong(this.expireTime);
        dest.writeInt(this.bottomShowStatus);
        dest.writeInt(this.lastInquiryCount);
        dest.writeString(this.phoneNum);
    }

    /**
     * Must read in exactly the order writeToParcel writes: id, type, userName, userAvatar,
     * content, timeText, status, expireTime, bottomShowStatus, lastInquiryCount, phoneNum.
     */
    public InquiryModel(Parcel in) {
        this.id = in.readString();
        this.type = in.readInt();
        this.userName = in.readString();
        this.userAvatar = in.readString();
        this.content = in.readString();
        this.timeText = in.readString();
        this.status = in.readInt();
        this.expireTime = in.readLong();
        this.bottomShowStatus = in.readInt();
        this.lastInquiryCount = in.readInt();
        this.phoneNum = in.readString();
    }

    /**
     * Parcelable requires a public static field named CREATOR; without it the model cannot be
     * unparcelled.
     */
    public static final Creator<InquiryModel> CREATOR = new Creator<InquiryModel>() {
        @Override
        public InquiryModel createFromParcel(Parcel source) {
            return new InquiryModel(source);
        }

        @Override
        public InquiryModel[] newArray(int size) {
            return new InquiryModel[size];
        }
    };
}
