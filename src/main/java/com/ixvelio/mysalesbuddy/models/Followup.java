/*
 * Holds one follow-up record that is both a Firestore model and an Android Parcelable, so it can
 * be loaded from the database and passed between components in a Bundle or Intent. writeToParcel
 * writes the fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads
 * them back in exactly that order. Adding, removing or reordering a field means changing both
 * methods together. Dates and the nullable call duration use their own encodings so that null
 * survives the round trip.
 */
package com.ixvelio.mysalesbuddy.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.firestore.DocumentId;
import com.google.firebase.firestore.IgnoreExtraProperties;

import java.util.Date;

/**
 * Document fields with no matching property here are ignored silently on read.
 */
@IgnoreExtraProperties
public class Followup implements Parcelable {
    /**
     * Set from the document id on read and left out of the written fields.
     */
    @DocumentId
    private String id;
    private String enqId;
    private String custName;
    private String model;
    private String mobileNo;
    private String remark;
    private Date nextFollowupDate;
    private Date createdDate;
    private String retailInvNo;
    private String clsReason;
    private String clsRemark;
    private String makeLostTo;
    private String modelLostTo;
    private String enqStatus;
    private String createdBy;
    private String dealerId;
    /**
     * A boxed Long, so a missing duration stays null rather than becoming 0.
     */
    private Long callDuration;

    // Default constructor for Firestore
    public Followup() {
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them. Any mismatch makes each later
     * value land in the wrong field or be read as the wrong type.
     */
    protected Followup(Parcel in) {
        id = in.readString();
        enqId = in.readString();
        custName = in.readString();
        model = in.readString();
        mobileNo = in.readString();
        remark = in.readString();
        long tmpNextFollowupDate = in.readLong();
        // -1 is the null marker written by writeToParcel. A date of 1,000 ms is written as 1000
        // and read back as new Date(1000), while a null date is written as -1 and comes back null.
        nextFollowupDate = tmpNextFollowupDate != -1 ? new Date(tmpNextFollowupDate) : null;
        long tmpCreatedDate = in.readLong();
        createdDate = tmpCreatedDate != -1 ? new Date(tmpCreatedDate) : null;
        retailInvNo = in.readString();
        clsReason = in.readString();
        clsRemark = in.readString();
        makeLostTo = in.readString();
        modelLostTo = in.readString();
        enqStatus = in.readString();
        createdBy = in.readString();
        dealerId = in.readString();
        // readValue reads the type tag that writeValue stored, so a null duration comes back as
        // null and a value such as 120L comes back as a Long.
        callDuration = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Android looks up this public static field by name to rebuild Followup objects, and arrays of
     * them, from a parcel.
     */
    public static final Creator<Followup> CREATOR = new Creator<Followup>() {
        @Override
        public Followup createFromParcel(Parcel in) {
            return new Followup(in);
        }

        @Override
        public Followup[] newArray(int size) {
            return new Followup[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEnqId() {
        return enqId;
    }

    public void setEnqId(String enqId) {
        this.enqId = enqId;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Date getNextFollowupDate() {
        return nextFollowupDate;
    }

    public void setNextFollowupDate(Date nextFollowupDate) {
        this.nextFollowupDate = nextFollowupDate;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getRetailInvNo() {
        return retailInvNo;
    }

    public void setRetailInvNo(String retailInvNo) {
        this.retailInvNo = retailInvNo;
    }

    public String getClsReason() {
        return clsReason;
    }

    public void setClsReason(String clsReason) {
        this.clsReason = clsReason;
    }

    public String getClsRemark() {
        return clsRemark;
    }

    public void setClsRemark(String clsRemark) {
        this.clsRemark = clsRemark;
    }

    public String getMakeLostTo() {
        return makeLostTo;
    }

    public void setMakeLostTo(String makeLostTo) {
        this.makeLostTo = makeLostTo;
    }

    public String getModelLostTo() {
        return modelLostTo;
    }

    public void setModelLostTo(String modelLostTo) {
        this.modelLostTo = modelLostTo;
    }

    public String getEnqStatus() {
        return enqStatus;
    }

    public void setEnqStatus(String enqStatus) {
        this.enqStatus = enqStatus;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getDealerId() {
        return dealerId;
    }

    public void setDealerId(String dealerId) {
        this.dealerId = dealerId;
    }

    public Long getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(Long callDuration) {
        this.callDuration = callDuration;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and the matching readString returns null, so null strings need
        // no marker.
        dest.writeString(id);
        dest.writeString(enqId);
        dest.writeString(custName);
        dest.writeString(model);
        dest.writeString(mobileNo);
        dest.writeString(remark);
        // A parcel long cannot hold null, so a missing date is written as -1 instead of its epoch
        // milliseconds.
        dest.writeLong(nextFollowupDate != null ? nextFollowupDate.getTime() : -1);
        dest.writeLong(createdDate != null ? createdDate.getTime() : -1);
        dest.writeString(retailInvNo);
        dest.writeString(clsReason);
        dest.writeString(clsRemark);
        dest.writeString(makeLostTo);
        dest.writeString(modelLostTo);
        dest.writeString(enqStatus);
        dest.writeString(createdBy);
        dest.writeString(dealerId);
        // writeValue tags the value with its type, which lets a null Long be written where
        // writeLong could not take one.
        dest.writeValue(callDuration);
    }
}
