package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Config implements Parcelable {

    public String name;

    public boolean selected;
    public boolean enabled;
    public int width;
    public int height;
    public int timeout;

    public String title;
    public String tag;

    public String description;
    public int retries;
    public float threshold;
    public boolean vibrate;
    public int volume;
    public int interval;
    public String host;
    public String token;
    public String region;

    public Config() {
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.name);
        parcel.writeByte(this.selected ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
        parcel.writeInt(this.timeout);
        parcel.writeString(this.title);
        parcel.writeString(this.tag);
        parcel.writeString(this.description);
        parcel.writeInt(this.retries);
        parcel.writeFloat(this.threshold);
        parcel.writeByte(this.vibrate ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.volume);
        parcel.writeInt(this.interval);
        parcel.writeString(this.host);
        parcel.writeString(this.token);
        parcel.writeString(this.region);
    }

    public Config(Parcel parcel) {
        this.name = parcel.readString();
        this.selected = parcel.readByte() != 0;
        this.enabled = parcel.readByte() != 0;
        this.width = parcel.readInt();
        this.height = parcel.readInt();
        this.timeout = parcel.readInt();
        this.title = parcel.readString();
        this.tag = parcel.readString();
        this.description = parcel.readString();
        this.retries = parcel.readInt();
        this.threshold = parcel.readFloat();
        this.vibrate = parcel.readByte() != 0;
        this.volume = parcel.readInt();
        this.interval = parcel.readInt();
        this.host = parcel.readString();
        this.token = parcel.readString();
        this.region = parcel.readString();
    }

    public static final Parcelable.Creator<Config> CREATOR = new Parcelable.Creator() {
        @Override // android.os.Parcelable.Creator
        public final Object createFromParcel(Parcel parcel) {
            return new Config(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public final Object[] newArray(int i) {
            return new Config[i];
        }
    };
}
