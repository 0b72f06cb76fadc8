/*
 * Carries a set of options between Android components as a Parcelable: display size, timeout,
 * titles, a threshold, purchase flags, doctor and package ids, and a receiver's name, mobile and
 * address. writeToParcel flattens every field in one fixed order, and the Parcel constructor reads
 * them back in that same order. CREATOR calls that constructor when Android unpacks the object.
 * Nothing tags the values, so both methods must list the fields identically, and a field added to
 * one but not the other shifts every later read.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Config implements Parcelable {

    public String name;

    public boolean selected;
    public boolean buyMeter;
    public int width;
    public int height;
    public int timeout;

    public String title;
    public String tag;

    public String description;
    public int receiveType;
    public float threshold;
    public boolean buyTestPaper;
    public int doctorId;
    public int pkgId;
    public String receiveAddress;
    public String receiveMobile;
    public String receiveName;

    public Config() {
    }

    /**
     * Returns 0 because the parcel holds only primitives and strings, with no file descriptors.
     */
    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format: name, two flags, width, height, timeout, three strings,
     * receiveType, threshold, buyTestPaper, two ids, then the receiver's address, mobile and name.
     */
    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.name);
        parcel.writeByte(this.selected ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.buyMeter ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
        parcel.writeInt(this.timeout);
        parcel.writeString(this.title);
        parcel.writeString(this.tag);
        parcel.writeString(this.description);
        parcel.writeInt(this.receiveType);
        parcel.writeFloat(this.threshold);
        parcel.writeByte(this.buyTestPaper ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.doctorId);
        parcel.writeInt(this.pkgId);
        parcel.writeString(this.receiveAddress);
        parcel.writeString(this.receiveMobile);
        parcel.writeString(this.receiveName);
    }

    /**
     * Mirrors writeToParcel read for read, and each readByte() != 0 turns the stored 1 or 0 back
     * into a boolean.
     */
    public Config(Parcel parcel) {
        this.name = parcel.readString();
        this.selected = parcel.readByte() != 0;
        this.buyMeter = parcel.readByte() != 0;
        this.width = parcel.readInt();
        this.height = parcel.readInt();
        this.timeout = parcel.readInt();
        this.title = parcel.readString();
        this.tag = parcel.readString();
        this.description = parcel.readString();
        this.receiveType = parcel.readInt();
        this.threshold = parcel.readFloat();
        this.buyTestPaper = parcel.readByte() != 0;
        this.doctorId = parcel.readInt();
        this.pkgId = parcel.readInt();
        this.receiveAddress = parcel.readString();
        this.receiveMobile = parcel.readString();
        this.receiveName = parcel.readString();
    }

    /**
     * Used by Android to rebuild Config objects and to size arrays of them when unparcelling.
     */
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
