package com.calrolio.zhitaixin.user.ui.host;

/**
 * A pregnancy-school tile: its picture, page URL and the hospital it belongs to (-1 while the
 * school is not open).
 */
public class PregnantSchoolModel {
    private String image;
    private String url;
    private int hospitalId;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(int hospitalId) {
        this.hospitalId = hospitalId;
    }
}
