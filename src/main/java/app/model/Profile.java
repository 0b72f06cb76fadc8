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

    public Profile() {
        this.active = false;
        this.loginCount = 0;
        this.score = 0;
    }
}
