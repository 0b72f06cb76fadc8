/*
 * Describes one lesson, covering its schedule, teacher and room, pricing, attendance limits, user
 * flags such as liked or favorite, and study material, and parcels it between Android components.
 * Both constructors start from the same defaults, notably trial set to true. The Parcel
 * constructor then overwrites every field with what writeToParcel stored. The parcel order is not
 * the declaration order, so a new field must be added at the same position in writeToParcel and in
 * the Parcel constructor.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Lesson implements Parcelable {
    /**
     * Starts at 0 and travels through the parcel right after summary.
     */
    public float weight = 0.0F;
    public boolean online;

    public int level;
    public boolean recorded;
    public boolean merge;
    public boolean trial;
    public int lessonId;
    public String title;
    public String subtitle;
    public String teacher;
    public String room;
    public String startTime;
    public String endTime;
    public String subject;
    public String summary;
    public int durationMin;
    public int capacity;
    public String language;

    public boolean pinned;
    public boolean locked;
    public boolean hidden;
    public boolean free;
    public float price;
    public float discountRate;
    public float taxRate;
    public int seats;

    public boolean paid;
    public boolean refundable;
    public boolean cancelled;
    public boolean waitlisted;
    public int attendees;
    public int maxAttendees;
    public int minAttendees;
    public String notes;
    public String link;

    public boolean liked;
    public boolean shared;
    public boolean favorite;
    public String material;
    public String homework;

    public String weekday;
    public float rating;
    public boolean archived;

    /**
     * Sets the defaults for a fresh lesson: offline, level 0, not recorded, not merged, and trial
     * on.
     */
    public Lesson() {
        this.online = false;
        this.level = 0;
        this.recorded = false;
        this.merge = false;
        this.trial = true;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    /**
     * Each boolean is written as one byte, 1 or 0. Floats and ints use their own writers, and
     * strings may be null.
     */
    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.lessonId);
        parcel.writeString(this.title);
        parcel.writeString(this.subtitle);
        parcel.writeString(this.teacher);
        parcel.writeString(this.room);
        parcel.writeString(this.startTime);
        parcel.writeString(this.endTime);
        parcel.writeString(this.subject);
        parcel.writeString(this.summary);
        parcel.writeFloat(this.weight);
        parcel.writeInt(this.durationMin);
        parcel.writeInt(this.capacity);
        parcel.writeByte(this.online ? (byte) 1 : (byte) 0);
        parcel.writeString(this.language);
        parcel.writeInt(this.level);
        parcel.writeByte(this.recorded ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.merge ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.pinned ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.locked ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.hidden ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.free ? (byte) 1 : (byte) 0);
        parcel.writeFloat(this.price);
        parcel.writeFloat(this.discountRate);
        parcel.writeFloat(this.taxRate);
        parcel.writeInt(this.seats);
        parcel.writeByte(this.paid ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.refundable ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.cancelled ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.waitlisted ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.attendees);
        parcel.writeInt(this.maxAttendees);
        parcel.writeInt(this.minAttendees);
        // trial travels after minAttendees rather than with the other flags, so the reader must
        // expect it at this point.
        parcel.writeByte(this.trial ? (byte) 1 : (byte) 0);
        parcel.writeString(this.notes);
        parcel.writeString(this.link);
        parcel.writeByte(this.liked ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.shared ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.favorite ? (byte) 1 : (byte) 0);
        parcel.writeString(this.material);
        parcel.writeString(this.homework);
        parcel.writeString(this.weekday);
        parcel.writeFloat(this.rating);
        parcel.writeByte(this.archived ? (byte) 1 : (byte) 0);
    }

    /**
     * Repeats the no-argument defaults before reading. Every one of them is then replaced by a
     * parcel value, so a lesson sent with trial false comes back false despite the default of
     * true.
     */
    public Lesson(Parcel parcel) {
        this.online = false;
        this.level = 0;
        this.recorded = false;
        this.merge = false;
        this.trial = true;
        this.lessonId = parcel.readInt();
        this.title = parcel.readString();
        this.subtitle = parcel.readString();
        this.teacher = parcel.readString();
        this.room = parcel.readString();
        this.startTime = parcel.readString();
        this.endTime = parcel.readString();
        this.subject = parcel.readString();
        this.summary = parcel.readString();
        this.weight = parcel.readFloat();
        this.durationMin = parcel.readInt();
        this.capacity = parcel.readInt();
        this.online = parcel.readByte() != 0;
        this.language = parcel.readString();
        this.level = parcel.readInt();
        this.recorded = parcel.readByte() != 0;
        this.merge = parcel.readByte() != 0;
        this.pinned = parcel.readByte() != 0;
        this.locked = parcel.readByte() != 0;
        this.hidden = parcel.readByte() != 0;
        this.free = parcel.readByte() != 0;
        this.price = parcel.readFloat();
        this.discountRate = parcel.readFloat();
        this.taxRate = parcel.readFloat();
        this.seats = parcel.readInt();
        this.paid = parcel.readByte() != 0;
        this.refundable = parcel.readByte() != 0;
        this.cancelled = parcel.readByte() != 0;
        this.waitlisted = parcel.readByte() != 0;
        this.attendees = parcel.readInt();
        this.maxAttendees = parcel.readInt();
        this.minAttendees = parcel.readInt();
        // Reads the byte written for trial, and any non-zero value means true.
        this.trial = parcel.readByte() != 0;
        this.notes = parcel.readString();
        this.link = parcel.readString();
        this.liked = parcel.readByte() != 0;
        this.shared = parcel.readByte() != 0;
        this.favorite = parcel.readByte() != 0;
        this.material = parcel.readString();
        this.homework = parcel.readString();
        this.weekday = parcel.readString();
        this.rating = parcel.readFloat();
        this.archived = parcel.readByte() != 0;
    }

    public static final Parcelable.Creator<Lesson> CREATOR = new Parcelable.Creator() {
        @Override // android.os.Parcelable.Creator
        public final Object createFromParcel(Parcel parcel) {
            return new Lesson(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public final Object[] newArray(int i) {
            return new Lesson[i];
        }
    };
}
