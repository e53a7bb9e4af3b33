package com.zenvovio.afmass.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

/**
 * A gallery photo as stored under gallery. The id is the database key and is not written.
 */
public class Photo implements Parcelable {

    private String id;
    private String url;
    private String caption;

    public Photo() {
    }

    protected Photo(Parcel in) {
        id = in.readString();
        url = in.readString();
        caption = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(caption);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * The storage reference of the url; it has no setter and is not stored.
     */
    public StorageReference getReference() {
        return FirebaseStorage.getInstance().getReferenceFromUrl(url);
    }
}
