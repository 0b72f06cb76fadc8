/*
 * Plain data holder for one entry: text content, an integer id, a list of image strings, a long
 * record time and a separate string form of that time. The accessors only read and write the
 * fields, with no checks, defaults or conversion between recordTime and recordTimeStr.
 */
package com.calrolio.zhitaixin.user.ui.pregnanttools.growth;

import java.util.List;

public class GrowthDiaryModel {
    private String content;
    private int id;
    private List<String> listImage;
    private long recordTime;
    private String recordTimeStr;

    public String getContent() {
        return this.content;
    }

    public int getId() {
        return this.id;
    }

    public List<String> getListImage() {
        return this.listImage;
    }

    public long getRecordTime() {
        return this.recordTime;
    }

    public String getRecordTimeStr() {
        return this.recordTimeStr;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setListImage(List<String> listImage) {
        // Keeps the caller's list object itself, so later changes to that list are seen through
        // getListImage.
        this.listImage = listImage;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public void setRecordTimeStr(String recordTimeStr) {
        this.recordTimeStr = recordTimeStr;
    }
}
