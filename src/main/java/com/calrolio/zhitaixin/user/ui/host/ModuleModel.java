package com.calrolio.zhitaixin.user.ui.host;

/**
 * An entry of the home feed's module, tool, banner and library rows: its name, picture, mark
 * (which screen it opens) and URL.
 */
public class ModuleModel {
    private int id;
    private String name;
    private String image;
    private String mark;
    private String url;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
