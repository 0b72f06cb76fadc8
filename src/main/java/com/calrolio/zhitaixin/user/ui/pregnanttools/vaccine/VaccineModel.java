/*
 * Plain data holder for one entry in a vaccine list (id, category id, title, dose, description and
 * free, required and vaccine flags) that can be passed between Android components as a Parcelable.
 * Getters and setters expose each field. writeToParcel and the Parcel constructor flatten and
 * rebuild the object in one fixed order, and CREATOR lets the framework call that constructor.
 */
package com.calrolio.zhitaixin.user.ui.pregnanttools.vaccine;

import android.os.Parcel;
import android.os.Parcelable;

public class VaccineModel implements Parcelable {

    public static String INTENT_VACCINE_MODEL = "intent_vaccine_model";

    private int id;
    private int categoryId;
    private String title;
    private String dose;//剂量
    private String desc;
    private boolean isFree;
    private boolean isMust;//是否必选
    private boolean isVaccine;//是否是疫苗

    public VaccineModel() {
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getDesc() {
        return desc;
    }

    public String getDose() {
        return dose;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFree() {
        return isFree;
    }

    public boolean isMust() {
        return isMust;
    }

    public boolean isVaccine() {
        return isVaccine;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDose(String dose) {
        this.dose = dose;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMust(boolean must) {
        isMust = must;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVaccine(boolean vaccine) {
        isVaccine = vaccine;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format. The Parcel constructor reads in exactly this
        // sequence, so any field added, removed or reordered must change in both places, or every
        // later value is read from the wrong position.
        dest.writeInt(this.id);
        dest.writeInt(this.categoryId);
        dest.writeString(this.title);
        dest.writeString(this.dose);
        dest.writeString(this.desc);
        // Each boolean is written as a single byte, 1 for true and 0 for false. The constructor
        // turns any non-zero byte back into true.
        dest.writeByte(this.isFree ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isMust ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isVaccine ? (byte) 1 : (byte) 0);
    }

    /**
     * Rebuilds an instance from a Parcel filled by writeToParcel, so the read order must mirror
     * the write order field for field.
     */
    public VaccineModel(Parcel in) {
        this.id = in.readInt();
        this.categoryId = in.readInt();
        this.title = in.readString();
        this.dose = in.readString();
        this.desc = in.readString();
        this.isFree = in.readByte() != 0;
        this.isMust = in.readByte() != 0;
        this.isVaccine = in.readByte() != 0;
    }

    /**
     * Parcelable requires this public static field named CREATOR. The framework calls
     * createFromParcel when unmarshalling and newArray when it needs a typed array.
     */
    public static final Creator<VaccineModel> CREATOR = new Creator<VaccineModel>() {
        @Override
        public VaccineModel createFromParcel(Parcel source) {
            return new VaccineModel(source);
        }

        @Override
        public VaccineModel[] newArray(int size) {
            return new VaccineModel[size];
        }
    };
}
