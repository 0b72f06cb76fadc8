package com.calrolio.zhitaixin.user.ui.host;

import android.graphics.drawable.Drawable;

/**
 * One bottom tab of the main screen, from the server's navigation list: its name, page URL,
 * visibility, mark (which fragment it shows) and its two icons.
 */
public class HostModel {
    private String name;
    private String url;
    private boolean show;
    private String mark;
    private Drawable imageNormal;
    private Drawable imageChecked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public Drawable getImageNormal() {
        return imageNormal;
    }

    public void setImageNormal(Drawable imageNormal) {
        this.imageNormal = imageNormal;
    }

    public Drawable getImageChecked() {
        return imageChecked;
    }

    public void setImageChecked(Drawable imageChecked) {
        this.imageChecked = imageChecked;
    }
}
