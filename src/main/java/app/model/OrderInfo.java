package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrolio.zhitaixin.user.ui.inquiry.InquiryBuyModel;

import java.util.ArrayList;
import java.util.List;

/**
 * What the pay screen is asked to pay. type: 0 open a guard service (targetId = service id),
 * 1 renew (targetId = order id), 2 expert package (config), 3 doctor inquiry (inquiryBuyModel),
 * 4 doctor monthly package (targetId = package id, inquiryBuyModel). items are the rows shown.
 */
public final class OrderInfo implements Parcelable {
    public int type;
    public float price;
    public List<InfoItem> items = new ArrayList<>();
    public String targetId;
    public Config config;
    public InquiryBuyModel inquiryBuyModel;

    public OrderInfo(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(type);
        parcel.writeFloat(price);
        parcel.writeTypedList(items);
        parcel.writeString(targetId);
        parcel.writeParcelable(config, flags);
        parcel.writeParcelable(inquiryBuyModel, flags);
    }

    OrderInfo(Parcel parcel) {
        type = parcel.readInt();
        price = parcel.readFloat();
        parcel.readTypedList(items, InfoItem.CREATOR);
        targetId = parcel.readString();
        config = parcel.readParcelable(Config.class.getClassLoader());
        inquiryBuyModel = parcel.readParcelable(InquiryBuyModel.class.getClassLoader());
    }

    public static final Parcelable.Creator<OrderInfo> CREATOR = new Parcelable.Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel parcel) {
            return new OrderInfo(parcel);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };
}
