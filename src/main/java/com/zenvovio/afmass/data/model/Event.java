/*
 * Holds one programme entry and lets it travel between screens inside an Intent or Bundle as a
 * Parcelable. The parcel constructor reads the fields in exactly the order writeToParcel writes
 * them: the seven strings, then the speaker, then the two ints. CREATOR is the hook Android uses
 * to rebuild an Event from a parcel.
 */
package com.zenvovio.afmass.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A programme entry, built by DataManager or read from the database. The speaker, when
 * present, carries only its id. Background and logo are resource ids; 0 means none.
 */
public class Event implements Parcelable {

    private String id;
    private String title;
    private String description;
    private String startTime;
    private String endTime;
    private String day;
    private String location;
    private Speaker speaker;
    private int background;
    private int logo;

    /**
     * Empty constructor for building an entry through its setters, as DataManager and database
     * mapping do.
     */
    public Event() {
    }

    /**
     * Must mirror writeToParcel field for field. Adding, dropping or reordering a field on one
     * side only shifts every later read onto the wrong value.
     */
    protected Event(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        day = in.readString();
        location = in.readString();
        // Speaker's class loader is passed so the nested parcel can be rebuilt as a Speaker. A
        // null speaker written by writeParcelable comes back as null.
        speaker = in.readParcelable(Speaker.class.getClassLoader());
        background = in.readInt();
        logo = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(day);
        dest.writeString(location);
        // The speaker is nested as its own parcel through Speaker's writeToParcel, so Speaker's
        // parcel format is part of Event's.
        dest.writeParcelable(speaker, flags);
        dest.writeInt(background);
        dest.writeInt(logo);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android looks this field up by name when unparcelling, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Speaker getSpeaker() {
        return speaker;
    }

    public void setSpeaker(Speaker speaker) {
        this.speaker = speaker;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }
}
