/*
 * Carries one executive between Firestore and the screens. Firestore fills it through the no-arg
 * constructor and the accessors. The Parcel constructor and writeToParcel move the same twelve
 * fields through an Intent in one fixed order. The id comes from the document's own id rather than
 * a stored field, and toString gives the text shown in dropdown lists.
 */
package com.ixvelio.mysalesbuddy.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.firestore.DocumentId;
import com.google.firebase.firestore.IgnoreExtraProperties;

/**
 * An executive document of "users", mapped by Firestore through the no-arg constructor and
 * accessors. Parcelable, so it travels in Intent extras under "user". It holds every field
 * of a users document, because CSIActivity writes a whole User back.
 */
@IgnoreExtraProperties
public class User extends BaseUser implements Parcelable {
    @DocumentId
    private String id;
    private String name;
    private String type;
    private String email;
    private String mobileNo;
    private String pin;
    /**
     * Boxed, with getActive/setActive, so the stored name is "active".
     */
    private Boolean active;
    private double rating;
    private long csiCalls;
    private String dealerId;
    private String dealerCode;
    private String make;

    // Default constructor for Firestore
    public User() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected User(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readString();
        email = in.readString();
        mobileNo = in.readString();
        pin = in.readString();
        // readValue with the Boolean class loader pairs with writeValue in writeToParcel, so a
        // null active survives the round trip; readBoolean could not carry null.
        active = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // rating and csiCalls are primitives, so they use the typed read calls and are 0 on a
        // fresh object when nothing sets them.
        rating = in.readDouble();
        csiCalls = in.readLong();
        dealerId = in.readString();
        dealerCode = in.readString();
        make = in.readString();
    }

    /**
     * Android looks up this public static CREATOR to rebuild a User from a Parcel or to make an
     * array of them. AccountScreensTest finds it by reflection the same way.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public long getCsiCalls() {
        return csiCalls;
    }

    public void setCsiCalls(long csiCalls) {
        this.csiCalls = csiCalls;
    }

    public String getDealerId() {
        return dealerId;
    }

    public void setDealerId(String dealerId) {
        this.dealerId = dealerId;
    }

    public String getDealerCode() {
        return dealerCode;
    }

    public void setDealerCode(String dealerCode) {
        this.dealerCode = dealerCode;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    /**
     * The executive dropdown shows the name.
     */
    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match the Parcel constructor field by field. Adding,
        // removing or moving a field on only one side shifts every later read onto the wrong
        // field.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(email);
        dest.writeString(mobileNo);
        dest.writeString(pin);
        // writeValue tags the value with its type, so null can be written as well as true or
        // false.
        dest.writeValue(active);
        dest.writeDouble(rating);
        dest.writeLong(csiCalls);
        dest.writeString(dealerId);
        dest.writeString(dealerCode);
        dest.writeString(make);
    }
}
