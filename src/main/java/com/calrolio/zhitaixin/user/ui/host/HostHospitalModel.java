package com.calrolio.zhitaixin.user.ui.host;

/**
 * The hospital card of the home feed (component type 10).
 */
public class HostHospitalModel {
    private int id;
    private String name;
    private String logo;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
