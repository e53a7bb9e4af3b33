package com.zenvovio.afmass.data.model;

/**
 * A group of exhibitors. The logo is a drawable resource id, not a URL.
 */
public class Section {

    private String id;
    private String title;
    private int logo;

    public Section() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }
}
