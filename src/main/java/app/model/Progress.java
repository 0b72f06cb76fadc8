/*
 * Parcelable payment line holding an amount, a money total, a unit price, the pay channel and
 * item, and an order detail id.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Progress implements Parcelable {
    public int amount;
    public int payChannel;
    public float money;
    public int payItem;
    public float unitPrice;

    public String orderDetailId;

    public Progress() {
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    /**
     * The parcel order is amount, money, orderDetailId, payChannel, payItem, unitPrice, which
     * differs from the declaration order; the Parcel constructor must read exactly this sequence.
     */
    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.amount);
        parcel.writeFloat(this.money);
        parcel.writeString(this.orderDetailId);
        parcel.writeInt(this.payChannel);
        parcel.writeInt(this.payItem);
        parcel.writeFloat(this.unitPrice);
    }

    /**
     * Reads the six values back in write order. No tags are stored, so each read takes whatever
     * value comes next in the parcel.
     */
    public Progress(Parcel parcel) {
        this.amount = parcel.readInt();
        this.money = parcel.readFloat();
        this.orderDetailId = parcel.readString();
        this.payChannel = parcel.readInt();
        this.payItem = parcel.readInt();
        this.unitPrice = parcel.readFloat();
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
