package com.zenvovio.afmass.data.model;

/**
 * A contact detail to open: a web address, a phone number or an email address.
 */
public class Link {

    public enum Type {
        URL, PHONE, EMAIL
    }

    private Type type;
    private String link;

    public Link(Type type, String link) {
        this.type = type;
        this.link = link;
    }

    public Type getType() {
        return type;
    }

    public String getLink() {
        return link;
    }
}
