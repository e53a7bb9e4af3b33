package com.zenvovio.afmass.data.model;

/**
 * A home screen tile read from the database node "menu". The id is the tile's database key.
 */
public class Menu {

    private String id;
    private String title;

    public Menu() {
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
}
