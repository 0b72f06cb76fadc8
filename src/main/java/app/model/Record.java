/*
 * A Parcelable record of names, codes, type, owner and tag, with level, status, ratio and timing
 * values. writeToParcel sets the layout, and the Parcel constructor reads it in the same sequence,
 * which is not the declaration order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Record implements Parcelable {
    public int id;
    public int seq;
    public float ratio;
    public int level;
    public int status;
    public long expires;

    public long created;
    public long updated;
    public String owner;

    public String tag;
    public String code;

    public String name;

    public String type;

    public Record() {
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    /**
     * Starts with name, type and code and ends with tag and id; a new field must go at the
     * matching position in both methods.
     */
    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.name);
        parcel.writeString(this.type);
        parcel.writeString(this.code);
        parcel.writeInt(this.seq);
        parcel.writeFloat(this.ratio);
        parcel.writeLong(this.created);
        parcel.writeInt(this.level);
        parcel.writeLong(this.updated);
        parcel.writeString(this.owner);
        parcel.writeInt(this.status);
        parcel.writeLong(this.expires);
        parcel.writeString(this.tag);
        parcel.writeInt(this.id);
    }

    /**
     * Reads in the exact write order.
     */
    public Record(Parcel parcel) {
        this.name = parcel.readString();
        this.type = parcel.readString();
        this.code = parcel.readString();
        this.seq = parcel.readInt();
        this.ratio = parcel.readFloat();
        this.created = parcel.readLong();
        this.level = parcel.readInt();
        this.updated = parcel.readLong();
        this.owner = parcel.readString();
        this.status = parcel.readInt();
        this.expires = parcel.readLong();
        this.tag = parcel.readString();
        // id is declared first but read last, matching its place at the end of writeToParcel.
        this.id = parcel.readInt();
    }

    public static final Creator<Record> CREATOR = new Parcelable.Creator<Record>() {
        @Override // android.os.Parcelable.Creator
        public final Record createFromParcel(Parcel parcel) {
            return new Record(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public final Record[] newArray(int i) {
            return new Record[i];
        }
    };
}
