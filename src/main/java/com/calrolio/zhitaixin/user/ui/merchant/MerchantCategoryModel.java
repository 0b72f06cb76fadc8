/*
 * Carries one category as a plain bean that can travel between screens inside an Intent:
 * Parcelable flattens its four fields into a Parcel, and CREATOR rebuilds a copy from it on the
 * receiving side.
 */
package com.calrolio.zhitaixin.user.ui.merchant;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A merchant category: its id, image and name, and whether it is checked as a search filter.
 * Handed to MerchantSearchActivity in a parcelable list.
 */
public class MerchantCategoryModel implements Parcelable {
    private int id;
    private String image;
    private String name;
    private boolean checked;

    public MerchantCategoryModel() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (int, string, string, byte);
     * changing one side without the other shifts every later field.
     */
    protected MerchantCategoryModel(Parcel in) {
        id = in.readInt();
        image = in.readString();
        name = in.readString();
        // The flag travels as a byte, 1 for checked and 0 for not, and any nonzero byte reads back
        // as checked.
        checked = in.readByte() != 0;
    }

    public static final Creator<MerchantCategoryModel> CREATOR = new Creator<MerchantCategoryModel>() {
        @Override
        public MerchantCategoryModel createFromParcel(Parcel in) {
            return new MerchantCategoryModel(in);
        }

        @Override
        public MerchantCategoryModel[] newArray(int size) {
            return new MerchantCategoryModel[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so there is nothing special to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(image);
        dest.writeString(name);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
