package model;

/** A baby of the logged-in user, as the account and guard screens read it from the server. */
public final class BabyInfo {
    public String babyId;
    public String name;
    public long birthday;
    /** As the server sends it (gender field of the baby). */
    public int gender;
    public String icon;
    public int birthedDays;
}
