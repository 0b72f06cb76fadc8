/*
 * Keeps one post's fields and moves them through a Parcel. The Parcel constructor must read fields
 * in exactly the order writeToParcel writes them, with each boolean as a single byte. Adding,
 * removing or reordering a field therefore means changing both methods in step. The forwarded
 * source post is nested with writeParcelable, so a chain of forwards is carried as deep as it
 * goes.
 */
package com.calrolio.zhitaixin.user.ui.moment.dynamic;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One post. A forwarded post holds its source post in originalModel. Parcelable, so the detail
 * screen can hand the post back to the list that opened it.
 */
public class MomentDetailModel implements Parcelable {
    /**
     * Extra key under which callers put this model into an Intent; nothing in this class reads it.
     */
    public static final String INTENT_MOMENT_DETAIL = "intent_moment_detail";
    private String id;
    private String userId;
    private String userAvatar;
    private String userName;
    /**
     * A plain long carried through the parcel unchanged. The readable time is kept separately in
     * timeText, so nothing here derives one from the other.
     */
    private long createTime;
    private String title;
    private String content;
    private boolean follow;
    private boolean like;
    private int likeCount;
    private String category;
    private int commentCount;
    private int browseCount;
    private boolean top;
    private int type;
    private boolean hot;
    private String videoUrl;
    private long videoDuration;
    private String videoImage;
    private String circleName;
    private int circleId;
    private String articleSummary;
    private boolean selfView;
    private String timeText;
    private int userType;
    private int status;
    private boolean self;
    /**
     * Width and height travel as raw floats; nothing here checks them for zero or sign.
     */
    private float width;
    private float height;
    /**
     * May be null. A list written as null comes back as null from createStringArrayList, not as an
     * empty list, so readers must check for null.
     */
    private ArrayList<String> images;
    /**
     * Null for a post that is not a forward. The source post may hold its own originalModel, so
     * this forms a chain rather than a single level.
     */
    private MomentDetailModel originalModel;

    /**
     * Leaves every field at its Java default: null strings and list, zero numbers and false flags.
     * Callers fill it through the setters.
     */
    public MomentDetailModel() {
    }

    /**
     * A parcel has no field names, only a sequence of values. Any mismatch with writeToParcel
     * shifts every later value into the wrong field, or fails when a type no longer lines up.
     */
    protected MomentDetailModel(Parcel in) {
        id = in.readString();
        userId = in.readString();
        userAvatar = in.readString();
        userName = in.readString();
        createTime = in.readLong();
        title = in.readString();
        content = in.readString();
        // Any non-zero byte reads as true, matching the 1 or 0 written for each boolean.
        follow = in.readByte() != 0;
        like = in.readByte() != 0;
        likeCount = in.readInt();
        category = in.readString();
        commentCount = in.readInt();
        browseCount = in.readInt();
        top = in.readByte() != 0;
        type = in.readInt();
        hot = in.readByte() != 0;
        videoUrl = in.readString();
        videoDuration = in.readLong();
        videoImage = in.readString();
        circleName = in.readString();
        circleId = in.readInt();
        articleSummary = in.readString();
        selfView = in.readByte() != 0;
        timeText = in.readString();
        userType = in.readInt();
        status = in.readInt();
        self = in.readByte() != 0;
        width = in.readFloat();
        height = in.readFloat();
        // Returns null when a null list was written.
        images = in.createStringArrayList();
        // Passes this class's loader so the nested post's CREATOR can be found. Returns null when
        // no source post was written.
        originalModel = in.readParcelable(MomentDetailModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format the Parcel constructor relies on.
        dest.writeString(id);
        dest.writeString(userId);
        dest.writeString(userAvatar);
        dest.writeString(userName);
        dest.writeLong(createTime);
        dest.writeString(title);
        dest.writeString(content);
        // Each boolean goes out as one byte: 1 for true, 0 for false.
        dest.writeByte((byte) (follow ? 1 : 0));
        dest.writeByte((byte) (like ? 1 : 0));
        dest.writeInt(likeCount);
        dest.writeString(category);
        dest.writeInt(commentCount);
        dest.writeInt(browseCount);
        dest.writeByte((byte) (top ? 1 : 0));
        dest.writeInt(type);
        dest.writeByte((byte) (hot ? 1 : 0));
        dest.writeString(videoUrl);
        dest.writeLong(videoDuration);
        dest.writeString(videoImage);
        dest.writeString(circleName);
        dest.writeInt(circleId);
        dest.writeString(articleSummary);
        dest.writeByte((byte) (selfView ? 1 : 0));
        dest.writeString(timeText);
        dest.writeInt(userType);
        dest.writeInt(status);
        dest.writeByte((byte) (self ? 1 : 0));
        dest.writeFloat(width);
        dest.writeFloat(height);
        // Writes a length marker before the strings, or a null marker when images is null.
        dest.writeStringList(images);
        // Writes the nested post with the same flags. A null originalModel writes a null marker,
        // so a post that is not a forward reads back with originalModel null.
        dest.writeParcelable(originalModel, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special content flags.
        return 0;
    }

    /**
     * The framework looks up this static field by name to rebuild instances. Without it, reading a
     * MomentDetailModel from a parcel fails.
     */
    public static final Creator<MomentDetailModel> CREATOR = new Creator<MomentDetailModel>() {
        @Override
        public MomentDetailModel createFromParcel(Parcel in) {
            return new MomentDetailModel(in);
        }

        @Override
        public MomentDetailModel[] newArray(int size) {
            // Returns an array of nulls of the requested size, for the framework to fill.
            return new MomentDetailModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getBrowseCount() {
        return browseCount;
    }

    public void setBrowseCount(int browseCount) {
        this.browseCount = browseCount;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isHot() {
        return hot;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getVideoImage() {
        return videoImage;
    }

    public void setVideoImage(String videoImage) {
        this.videoImage = videoImage;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public String getArticleSummary() {
        return articleSummary;
    }

    public void setArticleSummary(String articleSummary) {
        this.articleSummary = articleSummary;
    }

    public boolean isSelfView() {
        return selfView;
    }

    public void setSelfView(boolean selfView) {
        this.selfView = selfView;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show in this model.
     */
    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public MomentDetailModel getOriginalModel() {
        return originalModel;
    }

    public void setOriginalModel(MomentDetailModel originalModel) {
        this.originalModel = originalModel;
    }
}
