package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A baby of the logged-in user, as the account and guard screens read it from the server. Handed
 * between the baby list and the add/edit screen as a Parcelable extra ("intent_baby_info").
 */
public final class BabyInfo implements Parcelable {
    public String babyId;
    public String name;
    public long birthday;
    /** As the server sends it (gender field of the baby). */
    public int gender;
    public String icon;
    public int birthedDays;

    public BabyInfo() {
    }

    private BabyInfo(Parcel in) {
        babyId = in.readString();
        name = in.readString();
        birthday = in.readLong();
        gender = in.readInt();
        icon = in.readString();
        birthedDays = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(babyId);
        dest.writeString(name);
        dest.writeLong(birthday);
        dest.writeInt(gender);
        dest.writeString(icon);
        dest.writeInt(birthedDays);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BabyInfo> CREATOR = new Creator<BabyInfo>() {
        @Override
        public BabyInfo createFromParcel(Parcel in) {
            return new BabyInfo(in);
        }

        @Override
        public BabyInfo[] newArray(int size) {
            return new BabyInfo[size];
        }
    };
}
