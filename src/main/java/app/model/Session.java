package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Session implements Parcelable {
    public int type;
    public int sessionId;
    public long startTime;
    public float score;
    public int retryCount;
    public String title;
    public String summary;

    public static final String[] NAMES = {"", "", "",
            "", "", "",
            "", ""};

    public Session() {
        this.sessionId = -1;
        this.score = -1.0f;
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.type);
        parcel.writeInt(this.sessionId);
        parcel.writeLong(this.startTime);
        parcel.writeFloat(this.score);
        parcel.writeInt(this.retryCount);
        parcel.writeString(this.title);
        parcel.writeString(this.summary);
    }

    public Session(Parcel parcel) {
        this.sessionId = -1;
        this.score = -1.0f;
        this.type = parcel.readInt();
        this.sessionId = parcel.readInt();
        this.startTime = parcel.readLong();
        this.score = parcel.readFloat();
        this.retryCount = parcel.readInt();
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
