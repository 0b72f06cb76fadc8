/*
 * Stores one city's fields as plain getters and setters with no checks, so each setter stores
 * exactly what it is given and each string stays null until set.
 */
package com.calrolio.zhitaixin.user.ui.search;

/**
 * A city of the city picker: its name, code, pinyin and the code of its province (parentCode).
 */
public class CityModel {
    private String name;
    private String code;
    private String pinyin;
    private String parentCode;
    /**
     * Starts true, so a city keeps its divider unless setHasDivider(false) is called for it.
     */
    private boolean hasDivider = true;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getParentCode() {
        return parentCode;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public void setHasDivider(boolean hasDivider) {
        this.hasDivider = hasDivider;
    }
}
