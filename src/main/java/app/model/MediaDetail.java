/*
 * Holds the state of one media item: title, thumbnail and summary, timing and progress, layout and
 * transform values, owner and file path, plus a few payment and renewal figures. It implements
 * Parcelable, with writeToParcel and the Parcel constructor handling the same fields in the same
 * order and ending with enabled, finished, visible, state and flags. deviceId and the payment and
 * renewal fields after it are not parcelled, so a copy rebuilt from a parcel has them null or
 * zero. getTitle turns a null title into an empty string for callers.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class MediaDetail implements Parcelable {
    public static final Parcelable.Creator<MediaDetail> CREATOR = new Parcelable.Creator<MediaDetail>() {
        @Override // android.os.Parcelable.Creator
        public final MediaDetail createFromParcel(Parcel parcel) {
            return new MediaDetail(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public final MediaDetail[] newArray(int i) {
            return new MediaDetail[i];
        }
    };
    public boolean finished;
    public boolean visible;
    /**
     * Starts at -1 in both constructors; the parcel one then replaces it with the stored value.
     */
    public int state;
    public String title;
    public String thumbnail;
    public String summary;
    public int width;
    public int duration;
    public long startedAt;
    public String url;
    public float progress;
    public long timestamp;
    public String token;
    public float scale;
    public float opacity;
    public int count;
    public int pageCount;
    public float ratio;
    public int column;
    public int row;
    public String label;
    public int minWidth;
    public int minHeight;
    public float speed;
    public int level;
    public float offsetX;
    public float offsetY;
    public String caption;
    public long created;
    public float volume;
    public String tag;
    public float weight;
    public int rating;
    public String owner;
    public long modified;
    public String filePath;
    public float pivotX;
    public float pivotY;
    public float alpha;
    public float rotation;
    public float tilt;
    public int order;
    public int group;
    public boolean enabled;
    public int flags;
    // Read only where they are parsed, so not carried in the parcel.
    public String deviceId;
    /**
     * A parcel round trip resets each of these to 0 or 0.0f.
     */
    public float onlinePayMoney;
    public float offlinePayMoney;
    public float bellybandMoney;
    public int bellybandCount;
    public int renewStatus;

    /**
     * finished and visible start false and state starts at -1.
     */
    public MediaDetail() {
        this.finished = false;
        this.visible = false;
        this.state = -1;
    }

    public final int getCount() {
        return this.count;
    }

    /**
     * Never returns null: a missing title comes back as an empty string, so callers need no null
     * check.
     */
    public final String getTitle() {
        String str = this.title;
        return str == null ? "" : str;
    }

    public final int getWidth() {
        return this.width;
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    public final int getRating() {
        return this.rating;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final int getDuration() {
        return this.duration;
    }

    public final float getProgress() {
        return this.progress;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    /**
     * The only setter in the class; every other field is assigned directly.
     */
    public final void setState(int i) {
        this.state = i;
    }

    /**
     * The write order below is the parcel layout. Reordering it without changing the Parcel
     * constructor in the same way puts values into the wrong fields on the receiving side.
     */
    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.title);
        parcel.writeString(this.thumbnail);
        parcel.writeString(this.summary);
        parcel.writeInt(this.width);
        parcel.writeInt(this.duration);
        parcel.writeLong(this.startedAt);
        parcel.writeString(this.url);
        parcel.writeFloat(this.progress);
        parcel.writeLong(this.timestamp);
        parcel.writeString(this.token);
        parcel.writeFloat(this.scale);
        parcel.writeFloat(this.opacity);
        parcel.writeInt(this.count);
        parcel.writeInt(this.pageCount);
        parcel.writeFloat(this.ratio);
        parcel.writeInt(this.column);
        parcel.writeInt(this.row);
        parcel.writeString(this.label);
        parcel.writeInt(this.minWidth);
        parcel.writeInt(this.minHeight);
        parcel.writeFloat(this.speed);
        parcel.writeInt(this.level);
        parcel.writeFloat(this.offsetX);
        parcel.writeFloat(this.offsetY);
        parcel.writeString(this.caption);
        parcel.writeLong(this.created);
        parcel.writeFloat(this.volume);
        parcel.writeString(this.tag);
        parcel.writeFloat(this.weight);
        parcel.writeInt(this.rating);
        parcel.writeString(this.owner);
        parcel.writeLong(this.modified);
        parcel.writeString(this.filePath);
        parcel.writeFloat(this.pivotX);
        parcel.writeFloat(this.pivotY);
        parcel.writeFloat(this.alpha);
        parcel.writeFloat(this.rotation);
        parcel.writeFloat(this.tilt);
        parcel.writeInt(this.order);
        parcel.writeInt(this.group);
        parcel.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        // finished and visible are written after enabled as single bytes, 1 or 0.
        parcel.writeByte(this.finished ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.visible ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.state);
        parcel.writeInt(this.flags);
    }

    /**
     * Sets the same defaults as the no-argument constructor, then reads the fields in write order.
     * deviceId and the payment fields keep their Java defaults.
     */
    public MediaDetail(Parcel parcel) {
        this.finished = false;
        this.visible = false;
        this.state = -1;
        this.title = parcel.readString();
        this.thumbnail = parcel.readString();
        this.summary = parcel.readString();
        this.width = parcel.readInt();
        this.duration = parcel.readInt();
        this.startedAt = parcel.readLong();
        this.url = parcel.readString();
        this.progress = parcel.readFloat();
        this.timestamp = parcel.readLong();
        this.token = parcel.readString();
        this.scale = parcel.readFloat();
        this.opacity = parcel.readFloat();
        this.count = parcel.readInt();
        this.pageCount = parcel.readInt();
        this.ratio = parcel.readFloat();
        this.column = parcel.readInt();
        this.row = parcel.readInt();
        this.label = parcel.readString();
        this.minWidth = parcel.readInt();
        this.minHeight = parcel.readInt();
        this.speed = parcel.readFloat();
        this.level = parcel.readInt();
        this.offsetX = parcel.readFloat();
        this.offsetY = parcel.readFloat();
        this.caption = parcel.readString();
        this.created = parcel.readLong();
        this.volume = parcel.readFloat();
        this.tag = parcel.readString();
        this.weight = parcel.readFloat();
        this.rating = parcel.readInt();
        this.owner = parcel.readString();
        this.modified = parcel.readLong();
        this.filePath = parcel.readString();
        this.pivotX = parcel.readFloat();
        this.pivotY = parcel.readFloat();
        this.alpha = parcel.readFloat();
        this.rotation = parcel.readFloat();
        this.tilt = parcel.readFloat();
        this.order = parcel.readInt();
        this.group = parcel.readInt();
        this.enabled = parcel.readByte() != 0;
        this.finished = parcel.readByte() != 0;
        this.visible = parcel.readByte() != 0;
        this.state = parcel.readInt();
        this.flags = parcel.readInt();
    }
}
