/*
 * Holds the data for buying an inquiry (image list, content, doctor id, inquiry type and phone)
 * and makes it Parcelable so it can travel in an Intent or Bundle. The Parcel constructor reads
 * the fields back in exactly the order writeToParcel writes them.
 */
package com.calrolio.zhitaixin.user.ui.inquiry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class InquiryBuyModel implements Parcelable {
    private List<String> listImage;
    private String content;
    private int doctorId;
    private int inquiryType;
    private String phone;

    public List<String> getListImage() {
        return listImage;
    }

    public void setListImage(List<String> listImage) {
        this.listImage = listImage;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(int doctorId) {
        this.doctorId = doctorId;
    }

    public int getInquiryType() {
        return inquiryType;
    }

    public void setInquiryType(int inquiryType) {
        this.inquiryType = inquiryType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * The write order is content, listImage, doctorId, inquiryType, phone. A Parcel carries no
     * field names, so the Parcel constructor must read in this same order, or every later value
     * would shift into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeStringList(listImage);
        dest.writeInt(this.doctorId);
        dest.writeInt(this.inquiryType);
        dest.writeString(phone);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild instances and arrays when
     * unparceling.
     */
    public static final Creator<InquiryBuyModel> CREATOR = new Creator<InquiryBuyModel>() {
        @Override
        public InquiryBuyModel createFromParcel(Parcel source) {
            return new InquiryBuyModel(source);
        }

        @Override
        public InquiryBuyModel[] newArray(int size) {
            return new InquiryBuyModel[size];
        }
    };

    public InquiryBuyModel(Parcel in) {
        this.content = in.readString();
        this.listImage = in.createStringArrayList();
        this.doctorId = in.readInt();
        this.inquiryType = in.readInt();
        this.phone = in.readString();
    }

    /**
     * Lets callers build an instance field by field with the setters before parceling it.
     */
    public InquiryBuyModel() {
    }
}
