/*
 * Holds a dealer's login, contact, location, network and plan data as it moves between Firestore
 * and the screens. Firestore writes the document id into the annotated id field and sets the rest
 * through the setters. The Parcel constructor and writeToParcel copy the fields in one shared
 * order, with planExpDate as a long and the two flags as bytes.
 */
package com.ixvelio.mysalesbuddy.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.firestore.DocumentId;
import com.google.firebase.firestore.IgnoreExtraProperties;

import java.util.Date;

/**
 * A dealer document of "dealers", mapped by Firestore through the no-arg constructor and
 * accessors. Parcelable, so it travels in Intent extras under "dealer".
 */
@IgnoreExtraProperties
public class Dealer extends BaseUser implements Parcelable {
    /**
     * Comes from the document id when Firestore maps the document. The screens pass it when they
     * load a dealer's users and enquiries.
     */
    @DocumentId
    private String id;
    private String name;
    private String tradeName;
    /**
     * Together with make, this code is how login finds the dealer again through
     * loadDealerByMakeAndCode; an executive's record carries the same pair.
     */
    private String code;
    private String make;
    private String principal;
    private String mobileNo;
    /**
     * Matched together with mobileNo by loadDealerByMobileandPin when a dealer logs in.
     */
    private String pin;
    private String email;
    private String enqMail;
    /**
     * Starts with the 2-letter state code, for example "MH - Maharashtra".
     */
    private String state;
    private String city;
    private String location;
    /**
     * Dealers of one network share this code.
     */
    private String parentCode;
    /**
     * Logins are refused once this date has passed.
     */
    private Date planExpDate;
    private boolean sendEnqToMail;
    private boolean paidPlan;

    // Default constructor for Firestore
    public Dealer() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Dealer(Parcel in) {
        // Adding a field means inserting its read here and its write in writeToParcel at the same
        // position; any mismatch shifts every later value.
        id = in.readString();
        name = in.readString();
        tradeName = in.readString();
        code = in.readString();
        make = in.readString();
        principal = in.readString();
        mobileNo = in.readString();
        pin = in.readString();
        email = in.readString();
        enqMail = in.readString();
        state = in.readString();
        city = in.readString();
        location = in.readString();
        parentCode = in.readString();
        // -1 marks a null planExpDate: writeToParcel writes -1 for null, and this line turns -1
        // back into null. A Date at the epoch is written as 0 and comes back as a non-null Date.
        long tmpPlanExpDate = in.readLong();
        planExpDate = tmpPlanExpDate != -1 ? new Date(tmpPlanExpDate) : null;
        // The two flags come back from single bytes, where any nonzero value means true.
        sendEnqToMail = in.readByte() != 0;
        paidPlan = in.readByte() != 0;
    }

    /**
     * Android calls this CREATOR to rebuild Dealer objects, singly or as arrays, when the "dealer"
     * extra is read.
     */
    public static final Creator<Dealer> CREATOR = new Creator<Dealer>() {
        @Override
        public Dealer createFromParcel(Parcel in) {
            return new Dealer(in);
        }

        @Override
        public Dealer[] newArray(int size) {
            return new Dealer[size];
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

    public String getTradeName() {
        return tradeName;
    }

    public void setTradeName(String tradeName) {
        this.tradeName = tradeName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEnqMail() {
        return enqMail;
    }

    public void setEnqMail(String enqMail) {
        this.enqMail = enqMail;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getParentCode() {
        return parentCode;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public Date getPlanExpDate() {
        return planExpDate;
    }

    public void setPlanExpDate(Date planExpDate) {
        this.planExpDate = planExpDate;
    }

    public boolean isSendEnqToMail() {
        return sendEnqToMail;
    }

    public void setSendEnqToMail(boolean sendEnqToMail) {
        this.sendEnqToMail = sendEnqToMail;
    }

    public boolean isPaidPlan() {
        return paidPlan;
    }

    public void setPaidPlan(boolean paidPlan) {
        this.paidPlan = paidPlan;
    }

    @Override
    public int describeContents() {
        // No file descriptors are part of the parcel, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(tradeName);
        dest.writeString(code);
        dest.writeString(make);
        dest.writeString(principal);
        dest.writeString(mobileNo);
        dest.writeString(pin);
        dest.writeString(email);
        dest.writeString(enqMail);
        dest.writeString(state);
        dest.writeString(city);
        dest.writeString(location);
        dest.writeString(parentCode);
        // getTime gives epoch milliseconds, and a null date is written as -1 so the reader can
        // restore it as null.
        dest.writeLong(planExpDate != null ? planExpDate.getTime() : -1);
        // Each flag goes out as one byte, 1 for true and 0 for false, in the same order the
        // constructor reads them.
        dest.writeByte((byte) (sendEnqToMail ? 1 : 0));
        dest.writeByte((byte) (paidPlan ? 1 : 0));
    }
}
