/*
 * Carries one song's fields as plain getters and setters with no checks or derived values, so each
 * setter stores exactly what it is given and a field never set reads as 0 or null.
 */
package com.calrolio.zhitaixin.user.ui.pregnanttools.music;

/**
 * One song of the prenatal music lists and of the MusicService play queue.
 */
public class MusicModel {
    /**
     * Stays 0 until setId is called; nothing here keeps ids unique within a list or queue.
     */
    private int id;
    private String title;
    private String url;
    private String imageUrl;
    private String category;
    /**
     * Stored as given; no setter here rejects a negative count.
     */
    private int browseCount;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCategory() {
        return category;
    }

    public int getBrowseCount() {
        return browseCount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setBrowseCount(int browseCount) {
        this.browseCount = browseCount;
    }
}
