/*
 * Holds a circle's or category's fields as plain data with getters and setters and no logic.
 * HotFollowAdapter keys its checked set on getId and labels each chip with getName.
 */
package com.calrolio.zhitaixin.user.ui.moment.dynamic;

/**
 * A circle (or a circle category, which uses only id and name) as the lists show it.
 */
public class MomentModel {
    /**
     * An int, so it boxes into the Set<Integer> that HotFollowAdapter keeps; it is zero until set.
     */
    private int id;
    private String name;
    private String image;
    /**
     * False until set.
     */
    private boolean isFollow;
    private int browseCount;
    private int postCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isFollow() {
        return isFollow;
    }

    public void setFollow(boolean follow) {
        isFollow = follow;
    }

    public int getBrowseCount() {
        return browseCount;
    }

    public void setBrowseCount(int browseCount) {
        this.browseCount = browseCount;
    }

    public int getPostCount() {
        return postCount;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }
}
