package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Progress implements Parcelable {
    public int step;
    public int total;
    public float percent;
    public int done;
    public float speed;

    public String message;

    public Progress() {
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.step);
        parcel.writeFloat(this.percent);
        parcel.writeString(this.message);
        parcel.writeInt(this.total);
        parcel.writeInt(this.done);
        parcel.writeFloat(this.speed);
    }

    public Progress(Parcel parcel) {
        this.step = parcel.readInt();
        this.percent = parcel.readFloat();
        this.message = parcel.readString();
        this.total = parcel.readInt();
        this.done = parcel.readInt();
        this.speed = parcel.readFloat();
    }

    public static final Creator<Progress> CREATOR = new Parcelable.Creator<Progress>() {
        @Override // android.os.Parcelable.Creator
        public final Progress createFromParcel(Parcel parcel) {
            return new Progress(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public final Progress[] newArray(int i) {
            return new Progress[i];
        }
    };
}
