/*
 * Carries one order between Android components through a Parcel. writeToParcel writes twenty
 * fields in a fixed order, and the package-private Parcel constructor, reached through CREATOR,
 * reads them back in exactly that order. The public no-argument constructor leaves strings null
 * and numbers zero.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A blood-sugar goods order: a rented meter (its deposit is meterMoney) and test paper.
 * status: -3 refunded, -2 refunding, -1 cancelled, 0 unpaid, 1 to be shipped, 2 shipped,
 * 3 completed. payType: 0 WeChat, else Alipay.
 */
public final class BloodOrderModel implements Parcelable {
    public String id;
    public String orderNo;
    public String title;
    public int status;
    public String userName;
    public String userPhone;
    public String address;
    public float totalMoney;
    public long createTime;
    public long updateTime;
    public String meterTitle;
    public String meterImageUrl;
    public float meterMoney;
    public String paperTitle;
    public String paperImageUrl;
    public float paperMoney;
    public int payType;
    public long payTime;
    public int buttonShowStatus;
    public String expressNo;

    public BloodOrderModel() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order must match the reads in the Parcel constructor one for one; adding a
        // field in only one place shifts every later read onto the wrong value.
        parcel.writeString(id);
        parcel.writeString(orderNo);
        parcel.writeString(title);
        parcel.writeInt(status);
        parcel.writeString(userName);
        parcel.writeString(userPhone);
        parcel.writeString(address);
        parcel.writeFloat(totalMoney);
        parcel.writeLong(createTime);
        parcel.writeLong(updateTime);
        parcel.writeString(meterTitle);
        parcel.writeString(meterImageUrl);
        parcel.writeFloat(meterMoney);
        parcel.writeString(paperTitle);
        parcel.writeString(paperImageUrl);
        parcel.writeFloat(paperMoney);
        parcel.writeInt(payType);
        parcel.writeLong(payTime);
        parcel.writeInt(buttonShowStatus);
        parcel.writeString(expressNo);
    }

    /**
     * Reads in exactly the write order. Strings can come back null, since writeString accepts
     * null.
     */
    BloodOrderModel(Parcel parcel) {
        id = parcel.readString();
        orderNo = parcel.readString();
        title = parcel.readString();
        status = parcel.readInt();
        userName = parcel.readString();
        userPhone = parcel.readString();
        address = parcel.readString();
        totalMoney = parcel.readFloat();
        createTime = parcel.readLong();
        updateTime = parcel.readLong();
        meterTitle = parcel.readString();
        meterImageUrl = parcel.readString();
        meterMoney = parcel.readFloat();
        paperTitle = parcel.readString();
        paperImageUrl = parcel.readString();
        paperMoney = parcel.readFloat();
        payType = parcel.readInt();
        payTime = parcel.readLong();
        buttonShowStatus = parcel.readInt();
        expressNo = parcel.readString();
    }

    /**
     * Android finds this field by name when unparcelling, so it must stay public, static and named
     * CREATOR.
     */
    public static final Parcelable.Creator<BloodOrderModel> CREATOR = new Parcelable.Creator<BloodOrderModel>() {
        @Override
        public BloodOrderModel createFromParcel(Parcel parcel) {
            return new BloodOrderModel(parcel);
        }

        @Override
        public BloodOrderModel[] newArray(int size) {
            // Only allocates the array; its slots stay null until filled.
            return new BloodOrderModel[size];
        }
    };
}
