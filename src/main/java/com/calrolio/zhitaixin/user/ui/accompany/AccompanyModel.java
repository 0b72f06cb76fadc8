/*
 * Holds one order with its patient, price, count, timing and status fields, plus a current
 * DetailModel, a list of DetailModel entries and a list of RemarkModel notes. All three classes
 * implement Parcelable in the same pattern. writeToParcel emits fields in a fixed sequence, the
 * Parcel constructor reads them back in exactly that sequence, and CREATOR lets the framework
 * build instances and arrays. The outer writer nests the inner types at the end of its stream, so
 * any change to the DetailModel or RemarkModel layout changes what the outer reader consumes
 * there.
 */
package com.calrolio.zhitaixin.user.ui.accompany;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

// 陪同挂号订单模型
public class AccompanyModel implements Parcelable{
    /**
     * Being static but not final, this key is an ordinary field rather than a compile-time
     * constant.
     */
    public static String INTENT_ACCOMPANY_MODEL = "intent_accompany_model";

    /**
     * Unlike the goods model, the id here is a String and is parceled with writeString.
     */
    private String id;
    private String title,hospitalName,orderNum,orderId,message,patientName,patientPhone,imageUrl,patientIDCard;
    private float originalPrice,curPrice;
    private int status,
    hospitalId;
    /**
     * These four values are longs and travel through the parcel with writeLong and readLong.
     */
    private long lastMenstruation,createTime,updateTime,treatDate;
    /**
     * These ints travel as plain numbers, and the code here gives no meaning to particular values.
     */
    private int buttonStatus,totalCount,restCount,treatTimeType,payMethod;

    /**
     * curDetail is a single nested object, while listDetail and listRemark are lists. All three
     * stay null unless a setter or the Parcel constructor fills them.
     */
    private DetailModel curDetail;
    private List<DetailModel> listDetail;
    private List<RemarkModel> listRemark;

    public int getButtonStatus() {
        return buttonStatus;
    }

    public void setButtonStatus(int buttonStatus) {
        this.buttonStatus = buttonStatus;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getRestCount() {
        return restCount;
    }

    public void setRestCount(int restCount) {
        this.restCount = restCount;
    }

    public DetailModel getCurDetail() {
        return curDetail;
    }

    public void setCurDetail(DetailModel curDetail) {
        this.curDetail = curDetail;
    }

    public List<DetailModel> getListDetail() {
        return listDetail;
    }

    public void setListDetail(List<DetailModel> listDetail) {
        this.listDetail = listDetail;
    }

    public List<RemarkModel> getListRemark() {
        return listRemark;
    }

    public void setListRemark(List<RemarkModel> listRemark) {
        this.listRemark = listRemark;
    }

    public int getTreatTimeType() {
        return treatTimeType;
    }

    public void setTreatTimeType(int treatTimeType) {
        this.treatTimeType = treatTimeType;
    }

    public int getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
    }

    public long getTreatDate() {
        return treatDate;
    }

    public void setTreatDate(long treatDate) {
        this.treatDate = treatDate;
    }

    public String getPatientIDCard() {
        return patientIDCard;
    }

    public void setPatientIDCard(String patientIDCard) {
        this.patientIDCard = patientIDCard;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Leaves every field at its default, so getListDetail or getListRemark on a freshly built
     * model returns null, not an empty list.
     */
    public AccompanyModel(){}

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(float originalPrice) {
        this.originalPrice = originalPrice;
    }

    public float getCurPrice() {
        return curPrice;
    }

    public void setCurPrice(float curPrice) {
        this.curPrice = curPrice;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientPhone() {
        return patientPhone;
    }

    public void setPatientPhone(String patientPhone) {
        this.patientPhone = patientPhone;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(int hospitalId) {
        this.hospitalId = hospitalId;
    }

    public long getLastMenstruation() {
        return lastMenstruation;
    }

    public void setLastMenstruation(long lastMenstruation) {
        this.lastMenstruation = lastMenstruation;
    }

    /**
     * Zero because none of the three classes write file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is shared with the Parcel constructor, and strings, ints, longs and
        // floats are interleaved. Nothing tags the values, so reading one out of step makes every
        // later value wrong.
        dest.writeString(this.id);
        dest.writeInt(this.status);
        dest.writeString(this.title);
        dest.writeString(this.hospitalName);
        dest.writeInt(this.hospitalId);
        dest.writeLong(this.lastMenstruation);
        dest.writeString(this.patientName);
        dest.writeString(this.patientPhone);
        dest.writeLong(this.updateTime);
        dest.writeString(this.imageUrl);
        dest.writeFloat(this.originalPrice);
        dest.writeFloat(this.curPrice);
        dest.writeString(this.patientIDCard);
        dest.writeString(this.message);
        dest.writeString(this.orderNum);
        dest.writeLong(this.createTime);
        dest.writeString(this.orderId);
        dest.writeInt(this.buttonStatus);
        dest.writeInt(this.totalCount);
        dest.writeInt(this.restCount);
        dest.writeLong(this.treatDate);
        dest.writeInt(this.treatTimeType);
        dest.writeInt(this.payMethod);
        // writeParcelable records the object's class name before its fields, or a null marker.
        // This lets the reader find DetailModel's CREATOR, and it returns null for a missing
        // detail.
        dest.writeParcelable(this.curDetail, flags);
        // writeTypedList writes the element count and then each element without a class name. A
        // null list writes -1, which createTypedArrayList turns back into null.
        dest.writeTypedList(this.listDetail);
        dest.writeTypedList(this.listRemark);
    }

    public AccompanyModel(Parcel in) {
        this.id = in.readString();
        this.status = in.readInt();
        this.title = in.readString();
        this.hospitalName = in.readString();
        this.hospitalId = in.readInt();
        this.lastMenstruation = in.readLong();
        this.patientName = in.readString();
        this.patientPhone = in.readString();
        this.updateTime = in.readLong();
        this.imageUrl = in.readString();
        this.originalPrice = in.readFloat();
        this.curPrice = in.readFloat();
        this.patientIDCard = in.readString();
        this.message = in.readString();
        this.orderNum = in.readString();
        this.createTime = in.readLong();
        this.orderId = in.readString();
        this.buttonStatus = in.readInt();
        this.totalCount = in.readInt();
        this.restCount = in.readInt();
        this.treatDate = in.readLong();
        this.treatTimeType = in.readInt();
        this.payMethod = in.readInt();
        // DetailModel's class loader is passed so the class name stored by writeParcelable can be
        // resolved to its CREATOR.
        this.curDetail = in.readParcelable(DetailModel.class.getClassLoader());
        // Both lists come back as ArrayLists built with each inner CREATOR, in the order they were
        // written: details before remarks.
        this.listDetail = in.createTypedArrayList(DetailModel.CREATOR);
        this.listRemark = in.createTypedArrayList(RemarkModel.CREATOR);
    }

    /**
     * Used by the framework whenever this model is unparceled, for example from an Intent extra or
     * a typed list.
     */
    public static final Creator<AccompanyModel> CREATOR = new Creator<AccompanyModel>() {
        @Override
        public AccompanyModel createFromParcel(Parcel source) {
            return new AccompanyModel(source);
        }

        @Override
        public AccompanyModel[] newArray(int size) {
            return new AccompanyModel[size];
        }
    };

    /**
     * One remark's text and time value, parceled with the long first and then the string.
     */
    public static class RemarkModel implements Parcelable {
        private String remark;
        private long lastRemarkTime;

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public long getLastRemarkTime() {
            return lastRemarkTime;
        }

        public void setLastRemarkTime(long lastRemarkTime) {
            this.lastRemarkTime = lastRemarkTime;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * No-arg constructor for setter-based building; the text stays null and the time stays
         * zero.
         */
        public RemarkModel(){}

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order is reversed relative to the field declarations. RemarkModel(Parcel) reads
            // the long and then the string in the same order, so both methods must change
            // together.
            dest.writeLong(this.lastRemarkTime);
            dest.writeString(this.remark);
        }

        public RemarkModel(Parcel in) {
            this.lastRemarkTime = in.readLong();
            this.remark = in.readString();
        }

        /**
         * The outer reader passes this to createTypedArrayList, which calls createFromParcel once
         * per remark.
         */
        public static final Creator<RemarkModel> CREATOR = new Creator<RemarkModel>() {
            @Override
            public RemarkModel createFromParcel(Parcel source) {
                return new RemarkModel(source);
            }

            @Override
            public RemarkModel[] newArray(int size) {
                return new RemarkModel[size];
            }
        };
    }

    /**
     * One detail entry holding a status, an escortor id, name and phone, timing fields and patient
     * fields. Several of these names also appear on the outer model but are stored separately
     * here.
     */
    public static class DetailModel implements Parcelable{

        private int accompanyStatus,escortorId,treatTimeType;
        private long treatDate;
        private String message,patientName,patientPhone,escortorName,escortorPhone;

        public int getAccompanyStatus() {
            return accompanyStatus;
        }

        public void setAccompanyStatus(int accompanyStatus) {
            this.accompanyStatus = accompanyStatus;
        }

        public int getEscortorId() {
            return escortorId;
        }

        public void setEscortorId(int escortorId) {
            this.escortorId = escortorId;
        }

        public String getEscortorName() {
            return escortorName;
        }

        public void setEscortorName(String escortorName) {
            this.escortorName = escortorName;
        }

        public String getEscortorPhone() {
            return escortorPhone;
        }

        public void setEscortorPhone(String escortorPhone) {
            this.escortorPhone = escortorPhone;
        }

        public long getTreatDate() {
            return treatDate;
        }

        public void setTreatDate(long treatDate) {
            this.treatDate = treatDate;
        }

        public int getTreatTimeType() {
            return treatTimeType;
        }

        public void setTreatTimeType(int treatTimeType) {
            this.treatTimeType = treatTimeType;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getPatientName() {
            return patientName;
        }

        public void setPatientName(String patientName) {
            this.patientName = patientName;
        }

        public String getPatientPhone() {
            return patientPhone;
        }

        public void setPatientPhone(String patientPhone) {
            this.patientPhone = patientPhone;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public DetailModel(){}

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Nine values go out in this order, and the Parcel constructor below reads exactly
            // nine back in the same order. This block is nested inside the outer parcel, so a
            // mismatch here also misaligns the outer lists read after it.
            dest.writeInt(this.accompanyStatus);
            dest.writeInt(this.escortorId);
            dest.writeString(this.escortorName);
            dest.writeString(this.escortorPhone);
            dest.writeLong(this.treatDate);
            dest.writeInt(this.treatTimeType);
            dest.writeString(this.message);
            dest.writeString(this.patientName);
            dest.writeString(this.patientPhone);
        }

        public DetailModel(Parcel in) {
            this.accompanyStatus = in.readInt();
            this.escortorId = in.readInt();
            this.escortorName = in.readString();
            this.escortorPhone = in.readString();
            this.treatDate = in.readLong();
            this.treatTimeType = in.readInt();
            this.message = in.readString();
            this.patientName = in.readString();
            this.patientPhone = in.readString();
        }

        /**
         * Used both by the outer readParcelable, through the stored class name, and by
         * createTypedArrayList for listDetail.
         */
        public static final Creator<DetailModel> CREATOR = new Creator<DetailModel>() {
            @Override
            public DetailModel createFromParcel(Parcel source) {
                return new DetailModel(source);
            }

            @Override
            public DetailModel[] newArray(int size) {
                return new DetailModel[size];
            }
        };
    }
}
