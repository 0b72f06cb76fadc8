/*
 * Describes one section of search results: a componentType from the COMPONENT_ constants, either a
 * single data object or a list, an optional title with a needTitle flag, and showStatus and isAdd
 * flags. Values are read and written only through plain getters and setters, none of which
 * validates its input.
 */
package com.calrolio.zhitaixin.user.ui.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SearchBaseModel {
    public static final int COMPONENT_MODULE = 0;//组件
    public static final int COMPONENT_POST = 1;//帖子
    public static final int COMPONENT_MOMENT = 2;//话题
    public static final int COMPONENT_MERCHANT = 3;//商家
    public static final int COMPONENT_DOCTOR = 4;//医生
    public static final int COMPONENT_USER = 5;//用户
    public static final int COMPONENT_TOOL = 6;


    /**
     * Appends to the existing list; a null collection makes ArrayList.addAll throw.
     */
    public void addData(Collection data) {
        this.listData.addAll(data);
    }

    public int getComponentType() {
        return componentType;
    }

    public void setComponentType(int componentType) {
        this.componentType = componentType;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public List getListData() {
        return listData;
    }

    /**
     * Replaces the contents in place rather than the list itself, so a List obtained earlier from
     * getListData sees the new items.
     */
    public void setListData(Collection data) {
        this.listData.clear();
        this.listData.addAll(data);
    }

    public int getShowStatus() {
        return showStatus;
    }

    public void setShowStatus(int showStatus) {
        this.showStatus = showStatus;
    }

    /**
     * -1 marks a section whose type has not been set.
     */
    private int componentType = -1;

    private List listData = new ArrayList();

    private Object data;

    private int showStatus;

    public boolean isNeedTitle() {
        return needTitle;
    }

    public void setNeedTitle(boolean needTitle) {
        this.needTitle = needTitle;
    }

    private boolean needTitle = false;

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    private boolean isAdd = false;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String title;


}
