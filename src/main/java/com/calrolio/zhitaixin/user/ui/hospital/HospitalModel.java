/*
 * Holds one hospital's data and its list of departments, and lets both travel between Android
 * components as Parcelable values, with INTENT_HOSPITAL_MODEL as a key string for putting one into
 * an Intent. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order and with the same types, because a Parcel is read back purely by position. The CREATOR
 * fields are what the platform calls to rebuild objects from a Parcel. Department parcels itself
 * the same way and is written inside the hospital as a typed list.
 */
package com.calrolio.zhitaixin.user.ui.hospital;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HospitalModel implements Parcelable {
    public static final String INTENT_HOSPITAL_MODEL = "intent_hospital_model";

    private int id = 0;
    private int hospitalLevel;
    private String hospitalName;
    private String hospitalLogo;
    private String hospitalLevelDesc;
    private boolean canSwitch;
    private String address;
    private List<Department> listDept;
    private int recordingHpId;
    /**
     * distance is written with writeLong and read with readLong; changing its type means changing
     * both sides together.
     */
    private long distance;
    private String specialService;

    /**
     * Leaves every field at its default, 0, false or null, including listDept, until setters are
     * called.
     */
    public HospitalModel() {}

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() { return 0; }

    public String getAddress() {
        return address;
    }

    public long getDistance() {
        return distance;
    }

    public int getHospitalLevel() {
        return hospitalLevel;
    }

    public String getHospitalLevelDesc() {
        return hospitalLevelDesc;
    }

    public String getHospitalLogo() {
        return hospitalLogo;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public int getId() {
        return id;
    }

    public List<Department> getListDept() {
        return listDept;
    }

    public int getRecordingHpId() {
        return recordingHpId;
    }

    public String getSpecialService() {
        return specialService;
    }

    public boolean isCanSwitch() {
        return canSwitch;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCanSwitch(boolean canSwitch) {
        this.canSwitch = canSwitch;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public void setHospitalLevel(int hospitalLevel) {
        this.hospitalLevel = hospitalLevel;
    }

    public void setHospitalLevelDesc(String hospitalLevelDesc) {
        this.hospitalLevelDesc = hospitalLevelDesc;
    }

    public void setHospitalLogo(String hospitalLogo) {
        this.hospitalLogo = hospitalLogo;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setListDept(List<Department> listDept) {
        this.listDept = listDept;
    }

    public void setRecordingHpId(int recordingHpId) {
        this.recordingHpId = recordingHpId;
    }

    public void setSpecialService(String specialService) {
        this.specialService = specialService;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.hospitalLevel);
        dest.writeString(this.hospitalName);
        dest.writeString(this.hospitalLogo);
        dest.writeString(this.hospitalLevelDesc);
        // The boolean is stored as byte 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte(this.canSwitch ? (byte) 1 : (byte) 0);
        dest.writeString(this.address);
        // writeTypedList writes each Department through its own writeToParcel; a null list is
        // written as a marker that makes createTypedArrayList return null on the reading side.
        dest.writeTypedList(this.listDept);
        dest.writeInt(this.recordingHpId);
        dest.writeLong(this.distance);
        dest.writeString(this.specialService);
    }

    /**
     * Must read in exactly the order writeToParcel writes; swapping two string reads such as
     * hospitalLogo and hospitalLevelDesc would silently swap their values, and reading distance as
     * an int would shift every later field.
     */
    public HospitalModel(Parcel in) {
        this.id = in.readInt();
        this.hospitalLevel = in.readInt();
        this.hospitalName = in.readString();
        this.hospitalLogo = in.readString();
        this.hospitalLevelDesc = in.readString();
        this.canSwitch = in.readByte() != 0;
        this.address = in.readString();
        // Department.CREATOR rebuilds each entry of the list written by writeTypedList.
        this.listDept = in.createTypedArrayList(Department.CREATOR);
        this.recordingHpId = in.readInt();
        this.distance = in.readLong();
        this.specialService = in.readString();
    }

    /**
     * The platform looks up this static CREATOR by name to create HospitalModel objects and arrays
     * from a Parcel.
     */
    public static final Creator<HospitalModel> CREATOR = new Creator<HospitalModel>() {
        @Override
        public HospitalModel createFromParcel(Parcel source) {
            return new HospitalModel(source);
        }

        @Override
        public HospitalModel[] newArray(int size) {
            return new HospitalModel[size];
        }
    };

    /**
     * One department of a hospital, with an id, a name and three flags, parcelled on its own so
     * that HospitalModel can embed a list of them.
     */
    public static class Department implements Parcelable {

        private int id;
        private String name;
        private boolean isFastInquiry;
        private boolean isLoad;
        private boolean isShow;

        public Department() {}

        @Override
        public int describeContents() {
            return 0;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isFastInquiry() {
            return isFastInquiry;
        }

        public boolean isLoad() {
            return isLoad;
        }

        public boolean isShow() {
            return isShow;
        }

        public void setFastInquiry(boolean fastInquiry) {
            isFastInquiry = fastInquiry;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLoad(boolean load) {
            isLoad = load;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setShow(boolean show) {
            isShow = show;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.name);
            // The flags are written as isShow, isFastInquiry, isLoad, which differs from their
            // declaration order; the Parcel constructor follows this write order, and that is the
            // order that counts.
            dest.writeByte(this.isShow ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isFastInquiry ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isLoad ? (byte) 1 : (byte) 0);
        }

        /**
         * Mirrors writeToParcel field by field: id, name, then the three flag bytes.
         */
        public Department(Parcel in) {
            this.id = in.readInt();
            this.name = in.readString();
            this.isShow = in.readByte() != 0;
            this.isFastInquiry = in.readByte() != 0;
            this.isLoad = in.readByte() != 0;
        }

        public static final Creator<Department> CREATOR = new Creator<Department>() {
            @Override
            public Department createFromParcel(Parcel source) {
                return new Department(source);
            }

            @Override
            public Department[] newArray(int size) {
                return new Department[size];
            }
        };
    }
}
