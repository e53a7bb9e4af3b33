package com.zenvovio.afmass.data.model;

/**
 * A sponsorship package read from sponsorships/gold. The id is the database key.
 */
public class Sponsorship {

    private String id;
    private String name;
    private String amount;

    public Sponsorship() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
