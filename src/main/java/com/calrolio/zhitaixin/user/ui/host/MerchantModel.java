/*
 * Holds the data for one merchant: identity, location, rating, images, features and contact
 * fields, each with a getter and a setter. It is Parcelable so it can travel through a Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order and
 * with matching types, because a Parcel carries no field names. CREATOR is the hook Android uses
 * to rebuild an instance from that stream.
 */
package com.calrolio.zhitaixin.user.ui.host;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MerchantModel implements Parcelable {

    /**
     * Public, static and not final, so any code can reassign this string.
     */
    public static String INTENT_MERCHANT_MODEL = "intent_merchant_model";

    private int id;
    private String name;
    private String address;
    private boolean isBrand;
    private int viewCount;
    private long distance;
    /**
     * HostMerchantAdapter treats exactly -1 as no rating. A new instance starts at 0, which is
     * shown as a score of zero, not as unrated.
     */
    private float score;
    private long latitude;
    private long longitude;
    /**
     * HostMerchantAdapter displays only the first entry and accepts a null or empty list.
     */
    private List<String> images;
    private List<String> features;
    private String detail;
    private String tel;

    /**
     * Leaves every field at its Java default of 0, false or null.
     */
    public MerchantModel() {

    }

    public String getAddress() {
        return address;
    }

    public String getDetail() {
        return detail;
    }

    public long getDistance() {
        return distance;
    }

    public List<String> getFeatures() {
        return features;
    }

    public int getId() {
        return id;
    }

    public List<String> getImages() {
        return images;
    }

    public long getLatitude() {
        return latitude;
    }

    public long getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public float getScore() {
        return score;
    }

    public String getTel() {
        return tel;
    }

    public int getViewCount() {
        return viewCount;
    }

    public boolean isBrand() {
        return isBrand;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBrand(boolean brand) {
        isBrand = brand;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public void setFeatures(List<String> features) {
        this.features = features;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setLatitude(long latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(long longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcelled content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format. Reordering, adding or removing a write without the same
        // change in the Parcel constructor shifts every later read.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.address);
        // The boolean is written as a single byte, 1 or 0, and the reader treats any nonzero byte
        // as true.
        dest.writeByte(this.isBrand ? (byte) 1 : (byte) 0);
        dest.writeInt(this.viewCount);
        dest.writeLong(this.distance);
        dest.writeFloat(this.score);
        dest.writeLong(this.latitude);
        dest.writeLong(this.longitude);
        // A null list is written as a null marker, and createStringArrayList returns null for it,
        // so null survives the round trip instead of becoming an empty list.
        dest.writeStringList(this.images);
        dest.writeStringList(this.features);
        dest.writeString(this.detail);
        dest.writeString(this.tel);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; Android reaches this constructor
     * through CREATOR.
     */
    public MerchantModel(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.address = in.readString();
        this.isBrand = in.readByte() != 0;
        this.viewCount = in.readInt();
        this.distance = in.readLong();
        this.score = in.readFloat();
        this.latitude = in.readLong();
        this.longitude = in.readLong();
        this.images = in.createStringArrayList();
        this.features = in.createStringArrayList();
        this.detail = in.readString();
        this.tel = in.readString();
    }

    /**
     * Android finds this field by the name CREATOR when it unparcels the class; newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<MerchantModel> CREATOR = new Parcelable.Creator<MerchantModel>() {
        @Override
        public MerchantModel createFromParcel(Parcel source) {
            return new MerchantModel(source);
        }

        @Override
        public MerchantModel[] newArray(int size) {
            return new MerchantModel[size];
        }
    };
}
