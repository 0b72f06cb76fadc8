/*
 * Carries one order row between screens by parcelling its label, value and highlight flag.
 * writeToParcel and the Parcel constructor must keep the same field order, and CREATOR rebuilds
 * each item through that constructor.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/** One label and value row of an order; a highlighted row shows its value in the main colour. */
public final class InfoItem implements Parcelable {
    public String title;
    public String value;
    public boolean highlight;

    public InfoItem() {
    }

    public InfoItem(String title, String value) {
        this.title = title;
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(title);
        parcel.writeString(value);
        // The flag travels as one byte, 1 for true and 0 for false, and the reading side turns any
        // non-zero byte back into true.
        parcel.writeByte(highlight ? (byte) 1 : (byte) 0);
    }

    InfoItem(Parcel parcel) {
        title = parcel.readString();
        value = parcel.readString();
        highlight = parcel.readByte() != 0;
    }

    public static final Parcelable.Creator<InfoItem> CREATOR = new Parcelable.Creator<InfoItem>() {
        @Override
        public InfoItem createFromParcel(Parcel parcel) {
            return new InfoItem(parcel);
        }

        @Override
        public InfoItem[] newArray(int size) {
            return new InfoItem[size];
        }
    };
}
