/*
 * Carries one customer record between Firestore and the screens. Firestore writes the document id
 * into the annotated field and sets the rest through the setters. The Parcel constructor and
 * writeToParcel copy the same thirteen fields in one fixed order, with the ten strings first and
 * the three consents as single bytes.
 */
package com.ixvelio.mysalesbuddy.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.firestore.DocumentId;
import com.google.firebase.firestore.IgnoreExtraProperties;

/**
 * A customer document of "customers", mapped by Firestore through the no-arg constructor
 * and accessors. Parcelable, so it travels in Intent extras under "customer".
 */
@IgnoreExtraProperties
public class Customer implements Parcelable {
    /**
     * Filled from the document's id when Firestore maps the document, rather than from a stored
     * field.
     */
    @DocumentId
    private String id;
    private String name;
    private String mobileNo;
    private String locality;
    private String email;
    private String city;
    private String state;
    private String gender;
    private String dealerId;
    /**
     * The creating user's id, or "Dealer" for a dealer session.
     */
    private String createdBy;
    /**
     * The "is" getters give the stored names smsConsent, callConsent and
     * emailConsent.
     */
    private boolean smsConsent;
    private boolean callConsent;
    private boolean emailConsent;

    // Default constructor for Firestore
    public Customer() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Customer(Parcel in) {
        // A read out of step with writeToParcel shifts every later field, so a new field must go
        // in at the same position in both methods.
        id = in.readString();
        name = in.readString();
        mobileNo = in.readString();
        locality = in.readString();
        email = in.readString();
        city = in.readString();
        state = in.readString();
        gender = in.readString();
        dealerId = in.readString();
        createdBy = in.readString();
        // Each consent comes back from one byte: 0 means false and any other value true, matching
        // the 1 or 0 written below.
        smsConsent = in.readByte() != 0;
        callConsent = in.readByte() != 0;
        emailConsent = in.readByte() != 0;
    }

    /**
     * Android calls this CREATOR to rebuild Customer objects, singly or as arrays, when a parceled
     * extra is read.
     */
    public static final Creator<Customer> CREATOR = new Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel in) {
            return new Customer(in);
        }

        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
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

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDealerId() {
        return dealerId;
    }

    public void setDealerId(String dealerId) {
        this.dealerId = dealerId;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public boolean isSmsConsent() {
        return smsConsent;
    }

    public void setSmsConsent(boolean smsConsent) {
        this.smsConsent = smsConsent;
    }

    public boolean isCallConsent() {
        return callConsent;
    }

    public void setCallConsent(boolean callConsent) {
        this.callConsent = callConsent;
    }

    public boolean isEmailConsent() {
        return emailConsent;
    }

    public void setEmailConsent(boolean emailConsent) {
        this.emailConsent = emailConsent;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it as null, so unset fields survive the
        // trip.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(mobileNo);
        dest.writeString(locality);
        dest.writeString(email);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(gender);
        dest.writeString(dealerId);
        dest.writeString(createdBy);
        // Each consent goes out as one byte, 1 for true and 0 for false; for example, smsConsent
        // true with the others false writes 1, 0, 0.
        dest.writeByte((byte) (smsConsent ? 1 : 0));
        dest.writeByte((byte) (callConsent ? 1 : 0));
        dest.writeByte((byte) (emailConsent ? 1 : 0));
    }
}
