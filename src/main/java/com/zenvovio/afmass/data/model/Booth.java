package com.zenvovio.afmass.data.model;

/**
 * A stand on the floor plan, read from the database node "floorplan".
 */
public class Booth {

    private String number;
    private String name;

    public Booth() {
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
