/*
 * Holds one entry of an enquiry's followups list: the remark text and the time it was made.
 * Firestore fills it through the no-arg constructor and the getter/setter pairs, and stored fields
 * it has no property for are ignored on read.
 */
package com.ixvelio.mysalesbuddy.models;

import com.google.firebase.firestore.IgnoreExtraProperties;

import java.util.Date;

/**
 * One entry of an enquiry's followups list.
 */
@IgnoreExtraProperties
public class Remark {
    private Date createdDate;
    private String remark;

    // Default constructor for Firestore
    public Remark() {
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
