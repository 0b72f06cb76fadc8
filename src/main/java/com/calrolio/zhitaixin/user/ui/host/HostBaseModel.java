package com.calrolio.zhitaixin.user.ui.host;

import java.util.List;

/**
 * One row of the home feed: its component type (which row kind), whether it is shown, its title,
 * page size, and its items (listData) or single item (data).
 */
public class HostBaseModel {
    private int componentType;
    private boolean show;
    private String title;
    private int pageSize;
    private List listData;
    private Object data;

    public int getComponentType() {
        return componentType;
    }

    public void setComponentType(int componentType) {
        this.componentType = componentType;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public List getListData() {
        return listData;
    }

    public void setListData(List listData) {
        this.listData = listData;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
