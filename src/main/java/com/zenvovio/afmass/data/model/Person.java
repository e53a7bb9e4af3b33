package com.zenvovio.afmass.data.model;

/**
 * A participant found by a scanned "M" code. Missing values hold the placeholder strings
 * DataManager puts in, not null.
 */
public class Person {

    private String id;
    private String title;
    private String firstName;
    private String surname;
    private String mobile;
    private String email;
    private String country;
    private String role;

    public Person() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    /**
     * Title, first name and surname joined by spaces, e.g. "Dr Ann Lee".
     */
    public String getName() {
        return join(" ", title, firstName, surname);
    }

    /**
     * The contact note: role in the conference and country, e.g. "Speaker, Uganda". Never null.
     */
    public String getBio() {
        return join(", ", role, country);
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setRole(String role) {
        this.role = role;
    }

    private static String join(String separator, String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.trim().length() == 0) continue;
            if (builder.length() != 0) builder.append(separator);
            builder.append(part.trim());
        }
        return builder.toString();
    }
}
