package app.model;

import java.util.List;

public final class Profile {
    public String name;
    public String nickname;
    public String avatar;
    public long birthday;
    public boolean premium;
    public List<String> roles;
    public List<String> groups;
    public long lastLogin;
    public int age;
    public String email;
    public String bio;
    public String country;
    public boolean verified;
    public String city;
    public String phone;
    public boolean active;
    public int loginCount;
    public int score;

    // One chat message (service/ConsultAdapter): whose it is, what it holds and how it is shown.
    public boolean isSelf;
    public boolean showPhone;
    public boolean showTime;
    public String avatarUrl;
    public String content;
    public String voicePath;
    public String voiceUrl;
    /** 0 sent, 1 sending, 2 failed. */
    public int sendStatus;
    /** 0 text, 1 images, 2 voice, 3 guide, 4 text with images. */
    public int type;
    public int bubbleStyle;
    public long time;
    public long duration;
    public List<String> imageUrls;
    public List<String> thumbUrls;
    public String inquiryId;

    public Profile() {
        this.active = false;
        this.loginCount = 0;
        this.score = 0;
    }
}
