package com.ixvelio.mysalesbuddy.models;

import com.google.firebase.firestore.IgnoreExtraProperties;

import java.util.List;

/**
 * A reason of "enquiries_closure_reasons" with its remarks.
 */
@IgnoreExtraProperties
public class EnquiriesClosureReason {
    private String reason;
    private List<String> remarks;

    // Default constructor for Firestore
    public EnquiriesClosureReason() {
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public List<String> getRemarks() {
        return remarks;
    }

    public void setRemarks(List<String> remarks) {
        this.remarks = remarks;
    }

    /**
     * The closure reason dropdown shows the reason, which is also the text stored.
     */
    @Override
    public String toString() {
        return reason;
    }
}
