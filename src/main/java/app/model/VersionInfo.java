package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One released app version: its name, release time (ms) and description. Handed from the version
 * list to the detail screen as a Parcelable extra.
 */
public final class VersionInfo implements Parcelable {
    public String versionName;
    public long updateTime;
    public String updateDesc;

    public VersionInfo() {
    }

    private VersionInfo(Parcel in) {
        versionName = in.readString();
        updateTime = in.readLong();
        updateDesc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(versionName);
        dest.writeLong(updateTime);
        dest.writeString(updateDesc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VersionInfo> CREATOR = new Creator<VersionInfo>() {
        @Override
        public VersionInfo createFromParcel(Parcel in) {
            return new VersionInfo(in);
        }

        @Override
        public VersionInfo[] newArray(int size) {
            return new VersionInfo[size];
        }
    };
}
