package com.calrolio.zhitaixin.user.ui.hospital;

/**
 * One filter chip: a condition or room name and whether it applies.
 */
public class HospitalFilterModel {
    private int id;
    private String name;
    private boolean checked;

    public int getId() {
        return id;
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
