/*
 * Holds one product with its prices, logo, code and the id of an exhibitor, and is passed between
 * screens as a Parcelable. All eight fields are strings, prices included, so they are shown as
 * given and are not parsed here. The parcel writes and reads them in one fixed order, id first and
 * exhibitorId last.
 */
package com.zenvovio.afmass.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Product implements Parcelable {

    private String id;
    private String name;
    private String logo;
    private String description;
    private String price;
    private String specialPrice;
    private String chokoaCode;
    private String exhibitorId;

    /**
     * Empty constructor for filling the product through its setters.
     */
    public Product() {
    }

    /**
     * Reads in the same order writeToParcel writes. Both sides must change together, or later
     * fields pick up the wrong values.
     */
    protected Product(Parcel in) {
        id = in.readString();
        name = in.readString();
        logo = in.readString();
        description = in.readString();
        price = in.readString();
        specialPrice = in.readString();
        chokoaCode = in.readString();
        exhibitorId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(logo);
        dest.writeString(description);
        dest.writeString(price);
        dest.writeString(specialPrice);
        dest.writeString(chokoaCode);
        dest.writeString(exhibitorId);
    }

    @Override
    public int describeContents() {
        // No file descriptors are parcelled, so 0.
        return 0;
    }

    /**
     * Android finds the creator by this exact field name when it rebuilds a Product from a parcel.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSpecialPrice() {
        return specialPrice;
    }

    public void setSpecialPrice(String specialPrice) {
        this.specialPrice = specialPrice;
    }

    public String getChokoaCode() {
        return chokoaCode;
    }

    public void setChokoaCode(String chokoaCode) {
        this.chokoaCode = chokoaCode;
    }

    public String getExhibitorId() {
        return exhibitorId;
    }

    public void setExhibitorId(String exhibitorId) {
        this.exhibitorId = exhibitorId;
    }
}
