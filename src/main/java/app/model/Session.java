/*
 * A Parcelable session entry holding a record id, a time type, a date, a value, a level, and title
 * and summary strings.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Session implements Parcelable {
    public int recordId;
    public int timeType;
    public long date;
    public float value;
    public int level;
    public String title;
    public String summary;

    public static final String[] NAMES = {"", "", "",
            "", "", "",
            "", ""};

    /**
     * Starts timeType at -1 and value at -1.0f instead of zero.
     */
    public Session() {
        this.timeType = -1;
        this.value = -1.0f;
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    /**
     * Writes seven fields in a fixed order, with the ints, date and value first and the strings
     * last; the Parcel constructor reads the same sequence.
     */
    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.recordId);
        parcel.writeInt(this.timeType);
        parcel.writeLong(this.date);
        parcel.writeFloat(this.value);
        parcel.writeInt(this.level);
        parcel.writeString(this.title);
        parcel.writeString(this.summary);
    }

    /**
     * Applies the same -1 defaults, then replaces both from the parcel, so a received session
     * carries the sender's values.
     */
    public Session(Parcel parcel) {
        this.timeType = -1;
        this.value = -1.0f;
        this.recordId = parcel.readInt();
        this.timeType = parcel.readInt();
        this.date = parcel.readLong();
        this.value = parcel.readFloat();
        this.level = parcel.readInt();
        this.title = parcel.readString();
        this.summary = parcel.readString();
    }

    public static final Parcelable.Creator<Session> CREATOR = new Parcelable.Creator() {
        @Override // android.os.Parcelable.Creator
        public final Object createFromParcel(Parcel parcel) {
            return new Session(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public final Object[] newArray(int i) {
            return new Session[i];
        }
    };
}
