/*
 * Plain holder of a listed user's fields, filled and read through getters and setters with no
 * logic.
 */
package com.calrolio.zhitaixin.user.ui.moment.usercenter;

/**
 * A user row: follow means the signed-in user follows this user, fans that this user follows back.
 */
public class UserModel {
    /**
     * A string, the same kind of id that UserCenterActivity.launch takes.
     */
    private String id;
    private String name;
    private String avatar;
    /**
     * Independent of fans, so both being true describes a mutual follow.
     */
    private boolean follow;
    private boolean fans;
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public boolean isFans() {
        return fans;
    }

    public void setFans(boolean fans) {
        this.fans = fans;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
