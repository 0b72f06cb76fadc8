/*
 * Holds one item, with titles, author, source, URLs, a code, a level, timestamps, size and layout
 * values, and moves it between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor handle the same fields in the same order, so they must change together. checked and
 * hidden are left out of the parcel, so an item rebuilt from a parcel has both false. The Parcel
 * constructor also assigns code and level directly and skips the normalising done by setCode and
 * setLevel.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class DownloadTask implements Parcelable {
    public static final Parcelable.Creator<DownloadTask> CREATOR = new Parcelable.Creator<DownloadTask>() {
        @Override // android.os.Parcelable.Creator
        public final DownloadTask createFromParcel(Parcel parcel) {
            return new DownloadTask(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public final DownloadTask[] newArray(int i) {
            return new DownloadTask[i];
        }
    };
    /**
     * These four start at -1, and only the Parcel constructor replaces them with values of its
     * own.
     */
    public int priority = -1;
    public int startIndex = -1;
    public int endIndex = -1;
    public int position = -1;
    public boolean pinned;
    public boolean checked;
    public String title;
    public String author;
    public String source;
    public String coverUrl;
    public String subtitle;
    public int level;
    public String label;
    public String note;
    public String code;
    public long createdAt;
    public long updatedAt;
    public long expiresAt;
    public int count;
    public String url;
    public String path;
    public boolean enabled;
    public long duration;
    public long size;
    public int rank;
    public long timestamp;
    public int width;
    public int height;
    public String extra;
    public int flags;
    /** A report kept on the device and not yet on the server (not parcelled). */
    public boolean hidden;

    /**
     * Stores uuid in subtitle and serviceId in author, and leaves every other field at its
     * default.
     */
    public DownloadTask(String uuid, String serviceId) {
        this.pinned = false;
        this.checked = false;
        this.subtitle = uuid;
        this.author = serviceId;
    }

    public final String getCode() {
        return this.code;
    }

    public final String getLabel() {
        return this.label;
    }

    /**
     * Normalises the code: null or the literal text "null" becomes an empty string, and anything
     * else has every space character removed, so " AB 12 " becomes "AB12". Tabs and other
     * whitespace are kept.
     */
    public final void setCode(String code) {
        if (code == null || code.equals("null")) {
            this.code = "";
        } else {
            this.code = code.replaceAll(" ", "");
        }
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    /**
     * Clamps negatives to zero, so setLevel(-3) stores 0 while setLevel(12) stores 12.
     */
    public final void setLevel(int pregnantDay) {
        this.level = pregnantDay;
        if (this.level < 0) {
            this.level = 0;
        }
    }

    /**
     * The field order here is the parcel layout and must match the Parcel constructor exactly;
     * checked and hidden are not written.
     */
    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.title);
        parcel.writeString(this.author);
        parcel.writeString(this.source);
        parcel.writeString(this.coverUrl);
        parcel.writeString(this.subtitle);
        parcel.writeInt(this.level);
        // label goes out through getLabel(), which returns the field unchanged.
        parcel.writeString(getLabel());
        parcel.writeString(this.note);
        parcel.writeString(this.code);
        parcel.writeLong(this.createdAt);
        parcel.writeLong(this.updatedAt);
        parcel.writeLong(this.expiresAt);
        parcel.writeInt(this.count);
        parcel.writeString(this.url);
        parcel.writeString(this.path);
        parcel.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        parcel.writeLong(this.duration);
        parcel.writeInt(this.priority);
        parcel.writeLong(this.size);
        parcel.writeInt(this.rank);
        parcel.writeLong(this.timestamp);
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
        parcel.writeInt(this.startIndex);
        parcel.writeInt(this.endIndex);
        parcel.writeInt(this.position);
        parcel.writeString(this.extra);
        parcel.writeByte(this.pinned ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.flags);
    }

    public DownloadTask() {
        this.pinned = false;
        this.checked = false;
    }

    /**
     * Resets pinned and checked to false first; pinned is then overwritten from the parcel, while
     * checked stays false.
     */
    public DownloadTask(Parcel parcel) {
        this.pinned = false;
        this.checked = false;
        this.title = parcel.readString();
        this.author = parcel.readString();
        this.source = parcel.readString();
        this.coverUrl = parcel.readString();
        this.subtitle = parcel.readString();
        this.level = parcel.readInt();
        this.label = parcel.readString();
        this.note = parcel.readString();
        // Read straight into the field, so an arriving code is not passed through setCode again.
        this.code = parcel.readString();
        this.createdAt = parcel.readLong();
        this.updatedAt = parcel.readLong();
        this.expiresAt = parcel.readLong();
        this.count = parcel.readInt();
        this.url = parcel.readString();
        this.path = parcel.readString();
        this.enabled = parcel.readByte() != 0;
        this.duration = parcel.readLong();
        this.priority = parcel.readInt();
        this.size = parcel.readLong();
        this.rank = parcel.readInt();
        this.timestamp = parcel.readLong();
        this.width = parcel.readInt();
        this.height = parcel.readInt();
        this.startIndex = parcel.readInt();
        this.endIndex = parcel.readInt();
        this.position = parcel.readInt();
        this.extra = parcel.readString();
        this.pinned = parcel.readByte() != 0;
        this.flags = parcel.readInt();
    }
}
