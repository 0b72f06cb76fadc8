/*
 * Data holder for one goods item, with plain getters and setters and Android Parcelable support,
 * so an item can be packed into a Parcel and rebuilt. writeToParcel and the Parcel constructor
 * walk the fields in the same fixed order. CREATOR hands that constructor to the framework when a
 * Parcel is read back.
 */
package com.calrolio.zhitaixin.user.ui.accompany;

import android.os.Parcel;
import android.os.Parcelable;

public class AccompanyGoodsModel implements Parcelable{
    /**
     * The adapter shows displaySellCount added to sellCount as the sold total.
     */
    private int id,hospitalId,sellCount,displaySellCount,canUseCount;

    private String title,hospitalName,image,abbrTitle,noteName;

    private float curPrice,originalPrice;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(int hospitalId) {
        this.hospitalId = hospitalId;
    }

    public int getSellCount() {
        return sellCount;
    }

    public void setSellCount(int sellCount) {
        this.sellCount = sellCount;
    }

    public int getDisplaySellCount() {
        return displaySellCount;
    }

    public void setDisplaySellCount(int displaySellCount) {
        this.displaySellCount = displaySellCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public float getCurPrice() {
        return curPrice;
    }

    public void setCurPrice(float curPrice) {
        this.curPrice = curPrice;
    }

    public float getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(float originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getAbbrTitle() {
        return abbrTitle;
    }

    public void setAbbrTitle(String abbrTitle) {
        this.abbrTitle = abbrTitle;
    }

    public int getCanUseCount() {
        return canUseCount;
    }

    public void setCanUseCount(int canUseCount) {
        this.canUseCount = canUseCount;
    }

    public String getNoteName() {
        return noteName;
    }

    public void setNoteName(String noteName) {
        this.noteName = noteName;
    }

    /**
     * Leaves the counts and prices at zero and the strings null until setters fill them.
     */
    public AccompanyGoodsModel() {}

    @Override
    public int describeContents() {
        // Zero means no special contents such as file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order differs from the field declaration order, and the Parcel constructor must
        // mirror it read for read. No tags or version are written, so swapping two same-typed
        // reads, such as the two prices, would silently exchange their values. A type mismatch
        // would shift every later read.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.hospitalName);
        dest.writeInt(this.hospitalId);
        dest.writeInt(this.sellCount);
        dest.writeInt(this.displaySellCount);
        dest.writeFloat(this.curPrice);
        dest.writeFloat(this.originalPrice);
        dest.writeString(this.image);
        dest.writeString(this.abbrTitle);
        dest.writeInt(this.canUseCount);
        dest.writeString(this.noteName);
    }

    public AccompanyGoodsModel(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.hospitalName = in.readString();
        this.hospitalId = in.readInt();
        this.sellCount = in.readInt();
        this.displaySellCount = in.readInt();
        this.curPrice = in.readFloat();
        this.originalPrice = in.readFloat();
        this.image = in.readString();
        this.abbrTitle = in.readString();
        this.canUseCount = in.readInt();
        this.noteName = in.readString();
    }

    /**
     * The framework looks up this static field by name to create single instances and typed arrays
     * when unparceling.
     */
    public static final Creator<AccompanyGoodsModel> CREATOR = new Creator<AccompanyGoodsModel>() {
        @Override
        public AccompanyGoodsModel createFromParcel(Parcel source) {
            return new AccompanyGoodsModel(source);
        }

        @Override
        public AccompanyGoodsModel[] newArray(int size) {
            return new AccompanyGoodsModel[size];
        }
    };
}
