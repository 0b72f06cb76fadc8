/*
 * Parcelable pair of float dimensions.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Size implements Parcelable {
    public float width;
    public float height;

    public Size() {
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    /**
     * Writes width then height as floats. The Parcel constructor reads them in that same order, so
     * swapping either side alone swaps the dimensions.
     */
    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeFloat(this.width);
        parcel.writeFloat(this.height);
    }

    public Size(Parcel parcel) {
        this.width = parcel.readFloat();
        this.height = parcel.readFloat();
    }

    public static final Parcelable.Creator<Size> CREATOR = new Parcelable.Creator() {
        @Override // android.os.Parcelable.Creator
        public final Object createFromParcel(Parcel parcel) {
            return new Size(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public final Object[] newArray(int i) {
            return new Size[i];
        }
    };
}
