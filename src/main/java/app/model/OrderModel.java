/*
 * Moves an order or a refund between screens as a Parcelable. writeToParcel writes all 26 fields
 * in declaration order, and the Parcel constructor reads them back in that same order, so adding
 * or reordering a field means changing both sides in step. The priced lines in details travel as a
 * typed list rebuilt through Progress.CREATOR, and CREATOR hands each parcel to the
 * package-private constructor.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A guard-service order, or a refund of one (a refund row has no pay status: payStatus -1).
 * details are the priced lines of the order detail (Progress: pay item, amount, money, unit
 * price).
 */
public final class OrderModel implements Parcelable {
    public String orderId;
    public String serviceId;
    public String orderNo;
    public String serviceCode;
    /**
     * Starts at -1, so a model built by the no-argument constructor has no pay status, which is
     * the value a refund row keeps. The parcel carries -1 through unchanged.
     */
    public int payStatus = -1;
    public int orderType;
    public float totalMoney;
    public long createTime;
    public long payTime;
    public int serviceItem;
    public float totalPayMoney;
    public float onlinePayMoney;
    public float offlinePayMoney;
    /**
     * Also -1 until set, and the parcel keeps it, so an unset pay method stays distinct from
     * method 0.
     */
    public int payMethod = -1;
    public int hospitalInterpretChargeType;
    public long rebackTime;
    public int refundMethod;
    public float refundMoney;
    public int refundStatus;
    public long refundTime;
    public String bluetoothCode;
    public String hospitalName;
    /**
     * Created empty here because readTypedList fills an existing list rather than making one. The
     * Parcel constructor relies on this field initializer having run before its body.
     */
    public List<Progress> details = new ArrayList<>();
    public boolean fullPregnant;
    public int useDays;
    public float refundedMoney;

    public OrderModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(orderId);
        parcel.writeString(serviceId);
        parcel.writeString(orderNo);
        parcel.writeString(serviceCode);
        parcel.writeInt(payStatus);
        parcel.writeInt(orderType);
        parcel.writeFloat(totalMoney);
        parcel.writeLong(createTime);
        parcel.writeLong(payTime);
        parcel.writeInt(serviceItem);
        parcel.writeFloat(totalPayMoney);
        parcel.writeFloat(onlinePayMoney);
        parcel.writeFloat(offlinePayMoney);
        parcel.writeInt(payMethod);
        parcel.writeInt(hospitalInterpretChargeType);
        parcel.writeLong(rebackTime);
        parcel.writeInt(refundMethod);
        parcel.writeFloat(refundMoney);
        parcel.writeInt(refundStatus);
        parcel.writeLong(refundTime);
        parcel.writeString(bluetoothCode);
        parcel.writeString(hospitalName);
        parcel.writeTypedList(details);
        // fullPregnant is written as one byte, 1 or 0, and read back as true for any non-zero
        // byte.
        parcel.writeByte(fullPregnant ? (byte) 1 : (byte) 0);
        parcel.writeInt(useDays);
        parcel.writeFloat(refundedMoney);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. A mismatch would shift every
     * later value, for example reading a float where an int was written.
     */
    OrderModel(Parcel parcel) {
        orderId = parcel.readString();
        serviceId = parcel.readString();
        orderNo = parcel.readString();
        serviceCode = parcel.readString();
        payStatus = parcel.readInt();
        orderType = parcel.readInt();
        totalMoney = parcel.readFloat();
        createTime = parcel.readLong();
        payTime = parcel.readLong();
        serviceItem = parcel.readInt();
        totalPayMoney = parcel.readFloat();
        onlinePayMoney = parcel.readFloat();
        offlinePayMoney = parcel.readFloat();
        payMethod = parcel.readInt();
        hospitalInterpretChargeType = parcel.readInt();
        rebackTime = parcel.readLong();
        refundMethod = parcel.readInt();
        refundMoney = parcel.readFloat();
        refundStatus = parcel.readInt();
        refundTime = parcel.readLong();
        bluetoothCode = parcel.readString();
        hospitalName = parcel.readString();
        parcel.readTypedList(details, Progress.CREATOR);
        fullPregnant = parcel.readByte() != 0;
        useDays = parcel.readInt();
        refundedMoney = parcel.readFloat();
    }

    public static final Parcelable.Creator<OrderModel> CREATOR = new Parcelable.Creator<OrderModel>() {
        @Override
        public OrderModel createFromParcel(Parcel parcel) {
            return new OrderModel(parcel);
        }

        @Override
        public OrderModel[] newArray(int size) {
            return new OrderModel[size];
        }
    };
}
