package com.zenvovio.afmass.data.model;

import com.zenvovio.afmass.internet.URLs;

/**
 * The signed-in participant, also written to users/<id> in the database.
 */
public class User {

    private String id;
    private String name;
    private String email;
    private String chokoaCode;
    private String role;
    private boolean checkedIn;

    public User() {
    }

    public String getId() {
        return id;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getChokoaCode() {
        return chokoaCode;
    }

    public void setChokoaCode(String chokoaCode) {
        this.chokoaCode = chokoaCode;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public boolean isCheckedIn() {
        return checkedIn;
    }

    public void setCheckedIn(boolean checkedIn) {
        this.checkedIn = checkedIn;
    }

    /**
     * Derived from the id as DataManager derives a speaker's avatar; it has no setter and is not
     * stored.
     */
    public String getAvatar() {
        return URLs.getSecondaryLogoURL(id);
    }
}
