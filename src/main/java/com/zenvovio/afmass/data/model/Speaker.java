/*
 * Holds a speaker's profile, avatar address and social links, and is passed between screens as a
 * Parcelable, either alone or nested inside an Event. The parcel is eleven strings in one fixed
 * order, id first and registrationId last. Any field may be null, and Parcel writes and reads a
 * null string as null.
 */
package com.zenvovio.afmass.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Speaker implements Parcelable {

    private String id;
    private String name;
    private String company;
    private String designation;
    private String avatar;
    private String biography;
    private String facebook;
    private String twitter;
    private String instagram;
    private String linkedIn;
    private String registrationId;

    /**
     * Empty constructor for filling the speaker through its setters.
     */
    public Speaker() {
    }

    /**
     * Mirrors writeToParcel field for field. Event nests a Speaker in its own parcel, so changing
     * this order also changes how Events are unparcelled.
     */
    protected Speaker(Parcel in) {
        id = in.readString();
        name = in.readString();
        company = in.readString();
        designation = in.readString();
        avatar = in.readString();
        biography = in.readString();
        facebook = in.readString();
        twitter = in.readString();
        instagram = in.readString();
        linkedIn = in.readString();
        registrationId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order of the parcel constructor above.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(company);
        dest.writeString(designation);
        dest.writeString(avatar);
        dest.writeString(biography);
        dest.writeString(facebook);
        dest.writeString(twitter);
        dest.writeString(instagram);
        dest.writeString(linkedIn);
        dest.writeString(registrationId);
    }

    @Override
    public int describeContents() {
        // 0, as there are no file descriptors in the parcel.
        return 0;
    }

    /**
     * Android looks this up by name, including when Event reads its speaker with Speaker's class
     * loader, so it must stay public, static and named CREATOR.
     */
    public static final Creator<Speaker> CREATOR = new Creator<Speaker>() {
        @Override
        public Speaker createFromParcel(Parcel in) {
            return new Speaker(in);
        }

        @Override
        public Speaker[] newArray(int size) {
            return new Speaker[size];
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

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBiography() {
        return biography;
    }

    public void setBiography(String biography) {
        this.biography = biography;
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

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public String getLinkedIn() {
        return linkedIn;
    }

    public void setLinkedIn(String linkedIn) {
        this.linkedIn = linkedIn;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }
}
