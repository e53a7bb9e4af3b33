/*
 * Carries an exhibitor's profile, contact details and social links, and is passed between screens
 * as a Parcelable, as the exhibitor list does when a row is tapped. Every field is a string, so
 * the parcel is eleven strings written and read back in one fixed order, id first and
 * registrationId last. logo holds an address that the list loads as an image with Picasso, not a
 * resource id.
 */
package com.zenvovio.afmass.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Missing values hold the placeholder strings DataManager puts in, not null.
 */
public class Exhibitor implements Parcelable {

    private String id;
    private String name;
    private String profile;
    private String logo;
    private String mobile;
    private String email;
    private String website;
    private String facebook;
    private String twitter;
    private String chokoaCode;
    private String registrationId;

    /**
     * Empty constructor for filling the exhibitor through its setters.
     */
    public Exhibitor() {
    }

    /**
     * Reads the eleven strings in the same order writeToParcel writes them. A field added or moved
     * on one side only would leave every later field holding its neighbour's value.
     */
    protected Exhibitor(Parcel in) {
        id = in.readString();
        name = in.readString();
        profile = in.readString();
        logo = in.readString();
        mobile = in.readString();
        email = in.readString();
        website = in.readString();
        facebook = in.readString();
        twitter = in.readString();
        chokoaCode = in.readString();
        registrationId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings that are null here are written as null and read back as null by the parcel
        // constructor.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(profile);
        dest.writeString(logo);
        dest.writeString(mobile);
        dest.writeString(email);
        dest.writeString(website);
        dest.writeString(facebook);
        dest.writeString(twitter);
        dest.writeString(chokoaCode);
        dest.writeString(registrationId);
    }

    @Override
    public int describeContents() {
        // 0, since nothing in the parcel is a file descriptor.
        return 0;
    }

    /**
     * Android finds this by its name when the exhibitor is read from a Bundle, so its name and its
     * public static final modifiers must stay as they are.
     */
    public static final Creator<Exhibitor> CREATOR = new Creator<Exhibitor>() {
        @Override
        public Exhibitor createFromParcel(Parcel in) {
            return new Exhibitor(in);
        }

        @Override
        public Exhibitor[] newArray(int size) {
            return new Exhibitor[size];
        }
    };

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

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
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

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getChokoaCode() {
        return chokoaCode;
    }

    public void setChokoaCode(String chokoaCode) {
        this.chokoaCode = chokoaCode;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }
}
